/*
 * Renders one watch-history tile for a lazy list: a 120dp-wide column with a poster thumbnail, a
 * progress badge in its corner and a one-line title. Calling the instance with an index draws that
 * entry from items. A tap matches the entry's mediaId against the current allMedia list and hands
 * the found MediaItem to onPlayMedia.
 */
package com.example.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.WatchHistoryEntry
import com.example.model.MediaItem
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary

class MeMainScreenItemContent(
    private val items: List<WatchHistoryEntry>,
    private val allMedia: State<List<MediaItem>>,
    private val onPlayMedia: (MediaItem) -> Unit
) {
    @Composable
    operator fun invoke(indexScope: LazyItemScope, index: Int) {
        // index must lie within items, so the lazy list's item count has to be items.size.
        val item = items[index]
        Column(
            modifier = Modifier
                .width(120.dp)
                .clickable {
                    // allMedia.value is read when the tap happens, not during composition, so the
                    // lookup sees the latest list; with duplicate ids the first match wins, and
                    // with no match the tap does nothing.
                    val mediaToPlay = allMedia.value.find { it.id == item.mediaId }
                    if (mediaToPlay != null) onPlayMedia(mediaToPlay)
                }
        ) {
            // 120 by 68 dp is close to 16:9 (120 / 16 * 9 = 67.5); the dark background shows
            // wherever the image has not drawn.
            Box(
                modifier = Modifier
                    .size(120.dp, 68.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xFF1E2430))
            ) {
                // Crop fills the box without distortion and trims the overflow, and the parent's
                // clip rounds the image corners.
                AsyncImage(
                    model = item.posterUrl,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Progress indicator overlay
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .background(Color(0xCC000000), RoundedCornerShape(topStart = 4.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp)
                ) {
                    // Only the top-start corner is rounded, so the badge sits flush against the
                    // thumbnail's bottom and right edges.
                    Text(
                        text = item.progressText,
                        color = brandPrimary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(4.dp))
            // maxLines = 1 with softWrap off keeps long titles on one line, cut with an ellipsis.
            Text(
                text = item.title,
                color = Color(0xFFD6DBE2),
                fontSize = 11.sp,
                fontFamily = appFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
        }
    }
}
