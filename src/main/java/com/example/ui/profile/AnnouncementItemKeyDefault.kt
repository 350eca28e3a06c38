/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.example.ui.profile

object AnnouncementItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
