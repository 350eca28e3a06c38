/*
 * Draws one promotion as a rounded, tappable chip in a lazy list. All chips share one MutableState
 * that holds the selected name. Tapping a chip writes its name there. Because each chip reads that
 * state while composing, both the old and the new selection recompose with swapped colors.
 */
package com.example.ui.fight

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.pureBlack

class PromotionItem(
    private val items: List<String>,
    private val selectedPromotion: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val promo = items[index]
        // Matching is by string equality, so duplicate names in items highlight together.
        val isSelected = selectedPromotion.value == promo
        // Clip comes before background and clickable, so the fill and the touch feedback follow
        // the rounded shape.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(if (isSelected) brandPrimary else cardGray)
                .clickable { selectedPromotion.value = promo }
                .padding(horizontal = 14.dp, vertical = 6.dp)
        ) {
            Text(
                text = promo,
                color = if (isSelected) pureBlack else brandWhite,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}
