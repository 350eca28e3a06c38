/*
 * Draws one result tab of a lazy row by index. The tab is read from items and compared with the
 * selection held in the shared MutableState. It is shown as a centered column, holding a label and
 * an indicator, that fills the row's height. Clicking runs a remembered select action that holds
 * the same state, so the selection is read from and written through one shared holder.
 */
package com.example.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SearchTabItemContent(
    private val items: Array<SearchTab>,
    private val selectedResultTab: MutableState<SearchTab?>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val tab = items[index]
        val isSelected = searchScreenSelectedTab(selectedResultTab) == tab
        // Remembered per state holder and tab ordinal, so the click lambda survives recomposition
        // and is rebuilt only when this slot shows another tab.
        val onSelect = remember(selectedResultTab, tab.ordinal) {
            SearchTabSelectAction(tab = tab, selectedResultTab = selectedResultTab)
        }
        Column(
            modifier = Modifier
                .clickable(onClick = onSelect)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = tab.displayName,
                color = if (isSelected) Color.White else Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Selected tab gets an underline; others keep the same height with a spacer.
            if (isSelected) {
                Box(
                    modifier = Modifier
                        .width(28.dp)
                        .height(2.dp)
                        .background(Color.White)
                )
            } else {
                Spacer(modifier = Modifier.height(2.dp))
            }
        }
    }
}
