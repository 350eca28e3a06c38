/*
 * Draws one entry of a lazy tab row. A list position is mapped through items to an index into
 * topTabs, and that tab's label is styled by whether its index equals the shared selected-category
 * state. A click hands the tab's index, label, coroutine scope, selection state and list state to
 * a TabClickAction that is remembered per tab. Only the selected tab gets a white underline bar
 * below its text.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

class HomeTabItem(
    private val items: List<Int>,
    private val topTabs: List<String>,
    private val coroutineScope: CoroutineScope,
    private val tabListState: LazyListState,
    private val selectedCategoryIndexDelegate: MutableIntState
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items holds indices into topTabs, so index is a lazy-list position and realIdx is the
        // tab shown there; with items = [2, 0], index 0 shows topTabs[2]. Either lookup throws if
        // out of range.
        val realIdx = items[index]
        val tab = topTabs[realIdx]
        // Reading the state's value here makes the item recompose when the selection changes, so
        // text style and underline follow it.
        val isSelected = realIdx == selectedCategoryIndexDelegate.value

        val shadowAmount = Shadow(
            color = Color.Black.copy(alpha = 0.65f),
            offset = Offset(0f, 1f),
            blurRadius = 4f
        )

        Column(
            modifier = Modifier
                .clickable(
                    onClick = remember(realIdx, tab, coroutineScope, tabListState) {
                        TabClickAction(
                            realIdx,
                            tab,
                            coroutineScope,
                            selectedCategoryIndexDelegate,
                            tabListState
                        )
                    }
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = tab,
                color = if (isSelected) Color.White else Color.White.copy(alpha = 0.6f),
                fontSize = if (isSelected) 17.sp else 15.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                fontFamily = FontFamily.SansSerif,
                style = TextStyle(shadow = shadowAmount)
            )

            // The selected tab adds a 2dp gap and a 20dp by 2.5dp rounded bar, which makes its
            // column taller than the others.
            if (isSelected) {
                Spacer(modifier = Modifier.height(2.dp))
                Box(
                    modifier = Modifier
                        .width(20.dp)
                        .height(2.5.dp)
                        .clip(RoundedCornerShape(1.5.dp))
                        .background(Color.White)
                )
            }
        }
    }
}
