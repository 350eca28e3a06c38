/*
 * Builds the item lambda for a lazy list of category chips. Tapping a chip writes its category
 * into the shared MutableState, and every chip compares its own category with that state to pick
 * its fill and border.
 */
package com.example.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.brandPrimary

/**
 * Selection uses string equality, so duplicate category strings highlight together. The list's
 * item count must not exceed categories.size. remember(category) keeps one click lambda per
 * category across recompositions.
 */
@Composable
internal fun CricketNavPageCategoryItem(
    categories: List<String>,
    selectedCategory: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val category = categories[index]
    val isSelected = selectedCategory.value == category
    Surface(
        modifier = Modifier.clickable(onClick = remember(category) { { selectedCategory.value = category } }),
        shape = RoundedCornerShape(16.dp),
        color = if (isSelected) brandPrimary else CardBg,
        border = BorderStroke(1.dp, if (isSelected) brandPrimary else CardBorder)
    ) {
        CricketNavPageCategoryContent(isSelected = isSelected, category = category)
    }
}
