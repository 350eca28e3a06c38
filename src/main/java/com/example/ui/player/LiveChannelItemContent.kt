/*
 * Draws one full-width channel card in a lazy list. Tapping the card writes the item into the
 * shared selection state, which recomposes every card that reads it, so the highlight moves to the
 * tapped card.
 */
package com.example.ui.player

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.home.LiveChannelItem
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.deepTeal

@Composable
internal fun LazyItemScope.LiveChannelItemContent(
        item: LiveChannelItem,
        selectedChannel: MutableState<LiveChannelItem>
) {
    // Selection compares ids rather than whole items, so a different instance with the same id
    // still shows as selected.
    val isSelected = item.id == selectedChannel.value.id
    val cardColor = if (isSelected) deepTeal.copy(alpha = 0.5f) else CardBg
    val border = if (isSelected) BorderStroke(1.dp, brandPrimary) else BorderStroke(1.dp, CardBorder)

    Surface(
            modifier = Modifier.fillMaxWidth().clickable { selectedChannel.value = item },
            shape = RoundedCornerShape(12.dp),
            color = cardColor,
            border = border,
            content = ChannelCardContent(isSelected, item)
    )
}
