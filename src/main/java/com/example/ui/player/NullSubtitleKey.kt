/*
 * Maps every item, null or not, to null.
 */
package com.example.ui.player

private object NullSubtitleKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
