/*
 * Looks up the announcement at index i and passes it to WhatsAppAnnouncementBubble with two
 * remembered callbacks. The link callback ignores blank URLs and starts an ACTION_VIEW intent. The
 * share callback sends plain-text ACTION_SEND through a chooser. Both discard any exception from
 * startActivity, so a URL that no app can handle simply does nothing.
 */
package com.example.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.api.RustBoxApiClient

// Row content for the announcements list: renders one bubble with link-open and share actions.
class AnnouncementItemContent(
    private val items: List<RustBoxApiClient.AnnouncementItem>,
    private val context: android.content.Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // Remembered against context only, because this lambda reads no item data.
        val onLinkClick = remember(context) {
            { url: String ->
                if (url.isNotBlank()) {
                    try {
                        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                        context.startActivity(intent)
                    } catch (e: Exception) {}
                }
            }
        }
        // Also keyed on item because the lambda captures its title and content. Without that key,
        // a stale item could be shared.
        val onShareClick = remember(item, context) {
            {
                try {
                    val shareIntent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(android.content.Intent.EXTRA_SUBJECT, item.title)
                        putExtra(android.content.Intent.EXTRA_TEXT, "${item.title}\n\n${item.content}\n\nDownload RustBox: https://app.example")
                    }
                    context.startActivity(android.content.Intent.createChooser(shareIntent, "Share Announcement"))
                } catch (e: Exception) {}
            }
        }
        com.example.ui.profile.WhatsAppAnnouncementBubble(item, onLinkClick, onShareClick)
    }
}
