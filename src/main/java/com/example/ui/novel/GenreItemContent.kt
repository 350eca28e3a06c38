/*
 * Renders one genre chip of a lazy list by its index and both reads and writes a shared
 * selected-genre state. The chip compares its genre with that state to pick its colors. A click
 * stores the genre in the state through a remembered action, so the chips recompose with the new
 * highlight.
 */
package com.example.ui.novel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.BrandWhite
import com.example.ui.theme.CardGray
import com.example.ui.theme.PureBlack

class GenreItemContent(private val items: List<Any?>, private val selectedGenre: MutableState<String>) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a String, or the cast throws.
        val genre = items[index] as String
        // Uses exact string equality: when the selection is "Drama", only the chip that reads
        // "Drama" gets the primary background and black text.
        val isSelected = selectedGenre.value == genre
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(if (isSelected) BrandPrimary else CardGray)
                .clickable(onClick = remember(genre) { SelectGenreAction(genre, selectedGenre) })
                .padding(horizontal = 14.dp, vertical = 6.dp)
        ) {
            Text(
                text = genre,
                color = if (isSelected) PureBlack else BrandWhite,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}
