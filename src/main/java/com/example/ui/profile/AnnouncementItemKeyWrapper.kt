/*
 * Turns a per-item key lambda into an index lookup. An out-of-range index throws from the list
 * access.
 */
package com.example.ui.profile

class AnnouncementItemKeyWrapper(
    private val key: (item: com.example.data.api.RustBoxApiClient.AnnouncementItem) -> Any,
    private val items: List<com.example.data.api.RustBoxApiClient.AnnouncementItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
