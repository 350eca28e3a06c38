/*
 * Draws one row of a lazy category list; the row at the selected index gets a dark background, a
 * cyan left bar and bold cyan text. The selected index is read from the shared UI state, not
 * stored here. Tapping another row asks the view model to select it, and the highlight follows
 * once that state changes. The same tap also scrolls the list held by rightListState back to its
 * first item.
 */
package com.example.ui.ranking

import android.view.HapticFeedbackConstants
import android.view.View

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CategoryItemContent(
    private val items: List<RankingCategory>,
    private val view: View,
    private val viewModel: RankingViewModel,
    private val coroutineScope: CoroutineScope,
    private val rightListState: LazyListState,
    private val uiState: State<RankingUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val categoryItem = items[i]
        // The row compares its index with the UI state's selectedIndex, and reading uiState.value
        // here lets recomposition pick up a new selection.
        val selected = i == uiState.value.selectedIndex
        val bgColor = if (selected) Color(0xFF141618) else Color.Transparent
        Box(modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 50.dp)
            .background(bgColor)
            .clickable {
                // Tapping the row that is already selected does nothing: no haptic, no reselect
                // and no scroll reset.
                if (!selected) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                    viewModel.selectCategory(i)
                    // scrollToItem suspends, so it runs in the given scope, and the right list
                    // starts at its top after each category change.
                    coroutineScope.launch { rightListState.scrollToItem(0) }
                }
            }
            .padding(horizontal = 0.dp, vertical = 6.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            if (selected) {
                // A 3 by 30 dp bar on the left edge, rounded only on its right corners, marks the
                // selected row.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(width = 3.dp, height = 30.dp)
                        .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 2.dp, bottomEnd = 2.dp, bottomStart = 0.dp))
                        .background(Color(0xFF00DFFC))
                )
            }
            // Labels longer than two lines end in an ellipsis, and the 12 dp start padding keeps
            // the text clear of the 3 dp bar.
            Text(
                text = categoryItem.label,
                color = if (selected) Color(0xFF00DFFC) else Color.White,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 6.dp)
            )
        }
    }
}
