/*
 * Draws one row of a selectable option list, showing the option at the given index as text. When
 * the option equals the selected one, the row gets a soft background, semibold mint text and a
 * check icon. Tapping the row passes its string to onSelect. The selected value is fixed at
 * construction, so the highlight moves only when a new instance is built with the new value.
 */
package com.example.ui.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.brandPrimarySoft

class SelectOptionItemContent(
    private val items: List<String>,
    private val selectedOption: String,
    private val onSelect: (String) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val opt = items[index]
        // Selection is plain string equality, so duplicate option strings would both appear
        // selected.
        val isSelected = opt == selectedOption
        // Clip comes before background and clickable so the fill and touch ripple follow the
        // rounded corners; padding comes last so the padded area is also clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) brandPrimarySoft else Color.Transparent)
                .clickable(onClick = { onSelect(opt) })
                .padding(horizontal = 10.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = opt,
                fontSize = 14.5.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                color = if (isSelected) AccentMint else Color.White
            )
            if (isSelected) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = AccentMint
                )
            }
        }
    }
}
