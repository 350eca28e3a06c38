/*
 * Adapts a per-item contentType lambda into an index-based function by passing items[index]
 * through.
 */
package com.example.ui.profile

class AnnouncementItemContentTypeWrapper(
    private val contentType: (item: com.example.data.api.RustBoxApiClient.AnnouncementItem) -> Any?,
    private val items: List<com.example.data.api.RustBoxApiClient.AnnouncementItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
