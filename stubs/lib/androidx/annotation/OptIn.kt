/*
 * Stand-in for androidx.annotation.OptIn (annotation-experimental, on Google's Maven only): marks a
 * use of an API that asks to be opted into.
 */
package androidx.annotation

import kotlin.reflect.KClass

@Retention(AnnotationRetention.SOURCE)
annotation class OptIn(vararg val markerClass: KClass<out Annotation>)
