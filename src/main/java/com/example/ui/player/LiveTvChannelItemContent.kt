/*
 * Draws one tappable channel card for a lazy list and highlights it when its id matches the shared
 * selected channel. Both MutableState objects come from the caller, so the selection and drawer
 * flag stay shared with other code. Tapping a card writes to both states.
 */
package com.example.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.home.LiveChannelItem
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.DeepTeal

internal class LiveTvChannelItemContent(
    private val items: List<LiveChannelItem>,
    private val selectedChannelState: MutableState<LiveChannelItem>,
    private val showChannelDrawerState: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val channel = items[index]
        // Cards are matched by id, not by object equality. A different instance with the same id
        // still counts as selected.
        val isSelected = channel.id == selectedChannelState.value.id
        // The click lambda is remembered per channel, so the same instance is reused across
        // recompositions until the channel changes.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) DeepTeal else CardBg)
                .border(1.dp, if (isSelected) BrandPrimary else CardBorder, RoundedCornerShape(10.dp))
                .clickable(onClick = remember(channel) {
                    {
                        // Select the tapped channel and close the drawer
                        selectedChannelState.value = channel
                        // A tap selects the channel and closes the drawer in the same click.
                        showChannelDrawerState.value = false
                    }
                })
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(channel.name, color = if (isSelected) BrandPrimary else Color.White, fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal)
                // The country line uses one fixed grey whether or not the card is selected.
                Text(channel.country, color = Color(0xFF8E9BAE), fontSize = 10.sp)
            }
        }
    }
}
