/*
 * Builds the composable for each entry in a lazy list of filter option labels. Each entry draws
 * its label and an underline bar that show whether the option matches the current category. Only
 * selectedCategoryDelegate decides selection; the genre and language holders are just passed on to
 * the click action. Because the category value is read inside the item, each item recomposes when
 * the category changes.
 */
package com.example.ui.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.example.ui.theme.MutedGray

@Composable
internal fun rememberFilterOptionItemContent(
    items: List<String>,
    selectedCategoryDelegate: MutableState<String>,
    selectedGenreDelegate: MutableState<String>,
    selectedLanguageDelegate: MutableState<String>,
): @Composable LazyItemScope.(index: Int) -> Unit {
    return { index ->
        val option = items[index]
        val isSelected = selectedCategoryDelegate.value == option
        // Keyed on the option and all three holders, so the click action is rebuilt only when one
        // of them changes, not on every recomposition.
        val onClick = remember(selectedCategoryDelegate, option, selectedGenreDelegate, selectedLanguageDelegate) {
            CategoryResetAction(option, selectedCategoryDelegate, selectedGenreDelegate, selectedLanguageDelegate)
        }

        // Clipping before clickable keeps the press ripple inside the rounded corners, and padding
        // after it keeps the padded area clickable.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onClick)
                .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = option,
                color = if (isSelected) Color.White else MutedGray,
                fontSize = 15.5.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
            Spacer(modifier = Modifier.height(5.dp))
            // The bar keeps its 3 dp height when unselected and only its width drops to 0 dp, so
            // the label sits at the same height either way.
            Box(
                modifier = Modifier
                    .width(if (isSelected) 28.dp else 0.dp)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (isSelected) AccentMint else Color.Transparent)
            )
        }
    }
}
