/*
 * Stand-in for androidx.media3.common.util.UnstableApi (Media3 is not on Maven Central): a plain
 * marker annotation.
 */
package androidx.media3.common.util

annotation class UnstableApi
