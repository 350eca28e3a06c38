/*
 * Draws one row of a lazy channel list. Given an index, it looks up that channel and lays out a
 * cropped, rounded avatar, then a middle column with the name, a member count next to a person
 * icon and a single line of tags, then a trailing icon button. The button's click handler and its
 * content are built from the same item, by JoinToggleAction and JoinIcon.
 */
package com.example.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import com.example.ui.theme.appFontFamily

/**
 * Keeps the whole list and a Context. Rows read the list by position, so the indices the caller
 * passes must match this list.
 */
internal class CommunityChannelItemContent(
    private val items: List<ChannelItem>,
    private val context: Context
) {
    /**
     * Called as the content of a lazy item. index must be in 0 until items.size, or items[index]
     * throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AsyncImage(
                model = item.avatarUrl,
                contentDescription = item.name,
                modifier = Modifier.size(46.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(10.dp))

            // weight(1f) gives this column the width left over after the 46dp avatar, the 10dp
            // spacer and the icon button. The button keeps its own size, and the text takes the
            // rest.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.name,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily
                )
                Spacer(Modifier.height(2.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(
                        Icons.Default.Person,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Color(0xFF8E95A5)
                    )
                    Spacer(Modifier.width(3.dp))
                    Text(
                        text = item.members,
                        color = Color(0xFF8E95A5),
                        fontSize = 11.sp,
                        fontFamily = appFontFamily
                    )
                }
                Spacer(Modifier.height(2.dp))
                // With one line and an ellipsis, a long tags string adds at most one line to the
                // row.
                Text(
                    text = item.tags,
                    color = Color(0xFF6B7280),
                    fontSize = 11.sp,
                    fontFamily = appFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // Keyed on item and context, so the same action object survives recomposition and is
            // rebuilt only when one of them changes. This gives onClick a stable reference.
            val channelItemClickAction = remember(item, context) { JoinToggleAction(item, context) }
            IconButton(onClick = channelItemClickAction) {
                // JoinIcon(item) builds an object, and the trailing () invokes it to emit the
                // button's content.
                JoinIcon(item)()
            }
        }
    }

}
