/*
 * Renders one row of a lazy channel list. It looks up the channel at the given index and marks the
 * row selected when that channel's id matches the playing channel. Clicking the row runs a
 * remembered SelectChannelAction, which writes the channel into the shared activeChannel state.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ChannelListItemContent(
    private val items: List<LiveChannelItem>,
    private val currentPlayingChannel: LiveChannelItem,
    private val activeChannel: MutableState<LiveChannelItem>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        val isSelected = (currentPlayingChannel.id == channel.id)
        // Keyed on the channel, so the same action survives recomposition and is rebuilt only when
        // this row's channel changes.
        val selectChannel = remember(channel) {
            SelectChannelAction(channel, activeChannel)
        }
        ChannelListItem(
            channel = channel,
            isSelected = isSelected,
            onClick = selectChannel
        )
        // Faint white separator (ARGB 0x1AFFFFFF) between channel rows
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 14.dp),
            thickness = 0.5.dp,
            color = Color(0x1AFFFFFF)
        )
    }
}
