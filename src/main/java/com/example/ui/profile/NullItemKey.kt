package com.example.ui.profile

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/** Default key/content-type selector that yields no value for any item. */
object NullItemKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Null for every item, so no key or content type is supplied.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
