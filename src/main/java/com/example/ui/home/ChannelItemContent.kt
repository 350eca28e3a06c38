/*
 * Draws one card in a horizontal list of live channels, picked by index from a list fixed at
 * construction. Calling the instance with an item scope and an index reads that channel and builds
 * a 140dp wide rounded Surface. The Surface holds a round play badge beside the channel's name and
 * quality. Tapping the card passes that same channel object to onChannelClick, which is the only
 * way the card reports anything back to its caller.
 */
package com.example.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.api.LiveChannel
import com.example.ui.theme.brandPrimary

// 频道列表中的单个频道卡片，点击时回调 onChannelClick
class ChannelItemContent(
    private val items: List<LiveChannel>,
    private val onChannelClick: (LiveChannel) -> Unit
) {
    /**
     * Declared as an operator invoke, so a caller can write content(scope, index) instead of
     * naming a method.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie in 0 until items.size; any other value makes items[index] throw
        // IndexOutOfBoundsException before anything is drawn.
        val channel = items[index]
        // The click lambda captures the channel read above, so a tap reports exactly the item
        // shown at this index in this composition.
        Surface(
            modifier = Modifier.width(140.dp)
                .clickable(onClick = {
                    onChannelClick(channel)
                }),
            shape = RoundedCornerShape(12.dp),
            color = CardBg,
            border = BorderStroke(0.8.dp, CardBorder)
        ) {
            // The 10dp padding sits inside the 140dp width, leaving 120dp for the 24dp badge, the
            // 10dp gap and the text column.
            Row(
                modifier = Modifier.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // 播放图标
                Box(
                    modifier = Modifier.size(24.dp)
                        .background(brandPrimary.copy(0.15f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // contentDescription is null, so accessibility services treat the icon as
                    // decorative; the name text next to it carries the meaning.
                    Icon(
                        Icons.Outlined.PlayArrow,
                        null,
                        tint = brandPrimary,
                        modifier = Modifier.size(12.dp)
                    )
                }
                // 频道名
                Column {
                    Text(channel.name, fontSize = 12.sp, color = Color.White, fontWeight = FontWeight.Bold)
                    Text(channel.quality, fontSize = 9.sp, color = brandPrimary, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
