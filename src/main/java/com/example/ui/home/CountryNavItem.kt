/*
 * Draws one tappable country row inside a lazy list, followed by a thin divider. The instance
 * holds the whole country list and three state holders that are shared with its caller. `invoke`
 * picks the item at the given index, shows its code in a small badge and its name beside it, and
 * highlights the name when it matches the current selection. A tap writes all three shared states
 * at once, so every composable that reads them recomposes.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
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

import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.ElevatedSurface

/**
 * One row of the country picker list. Tapping it selects the country,
 * clears the search query and closes the bottom sheet.
 */
class CountryNavItem(
    private val items: List<CountryItem>,
    private val selectedCountry: MutableState<CountryItem>,
    private val showCountryBottomSheet: MutableState<Boolean>,
    private val countrySearchQuery: MutableState<String>
) {
    /**
     * The operator lets a caller use the instance like a composable function from inside a lazy
     * items block; an index outside `items` throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on the item, so the same click lambda is reused across recompositions and rebuilt
        // only when this index maps to a different country.
        val onClick = remember(item) {
            {
                selectedCountry.value = item
                countrySearchQuery.value = ""
                showCountryBottomSheet.value = false
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(ElevatedSurface)
                    .padding(horizontal = 7.dp, vertical = 3.dp)
            ) {
                Text(
                    text = item.code,
                    color = BrandPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            Spacer(modifier = Modifier.width(14.dp))
            // Selection is matched by name rather than by object equality, so an equal-named copy
            // counts as selected and any duplicate names would all highlight.
            val isSelected = selectedCountry.value.name == item.name
            Text(
                text = item.name,
                color = if (isSelected) BrandPrimary else Color.White,
                fontSize = 14.sp,
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
            )
        }
        // White with an alpha of 0x14 out of 0xFF, giving a faint line against the row background.
        val cl = Color(0x14FFFFFF)
        val t = 0.5.dp
        // Emitted after the `Row`, so every row gets a divider, including the last one; the 18dp
        // inset matches the row's horizontal padding.
        HorizontalDivider(modifier = Modifier.padding(horizontal = 18.dp), thickness = t, color = cl)
    }
}
