/*
 * Draws one tile of the home categories row inside a lazy list, picking the tile by its position
 * in a fixed list. Each call looks up the item, then stacks layers in a 124×58 dp rounded box: an
 * optional network image, a tinted gradient scrim, the label at bottom left and an optional icon
 * at centre right. A tap passes the tile's four filter values plus a fixed source tag to the
 * callback the class holds.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/** Renders one category tile; tapping it opens the filter screen with the tile's values. */
internal class HomeCategoriesRowItem(
    private val items: List<CategoryTileItem>,
    private val onNavigateFilter: (
        category: String,
        genre: String,
        language: String,
        country: String,
        source: String,
    ) -> Unit,
) {
    /**
     * The lazy list calls this for each visible position; index must lie within items, or the
     * lookup below throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val label = item.label
        // Clip comes before background so the tint fills only the rounded shape, and the border
        // uses the same 12 dp radius so it follows the clipped edge.
        Box(
            modifier = Modifier
                .size(124.dp, 58.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(item.tintColor)
                .border(0.7.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
                .clickable {
                    // Tiles that keep their defaults send "All" for genre, language and country;
                    // the source is "ForYou" for every tile.
                    onNavigateFilter(
                        item.category, item.genre, item.language, item.country,
                        "ForYou",
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // A blank URL skips the image, so the tile shows only its tint colour under the scrim.
            if (item.bgUrl.isNotBlank()) {
                AsyncImage(
                    model = ImageRequest
                        .Builder(LocalContext.current)
                        .data(item.bgUrl)
                        .crossfade(200)
                        .build(),
                    contentDescription = label,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // Drawn after the image so it darkens it, from the tint at 45% alpha at the top to
            // black at 72% at the bottom, which keeps the white label readable.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                item.tintColor.copy(alpha = 0.45f),
                                Color.Black.copy(alpha = 0.72f),
                            ),
                        ),
                    ),
            )
            Text(
                text = label,
                color = Color.White,
                fontSize = 14.50f.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.SansSerif,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 10.dp, bottom = 8.dp),
            )
            // The icon sits at centre right while the label stays at bottom left, so both can show
            // on the same tile.
            if (item.isFilterIcon) {
                Icon(
                    imageVector = Icons.Default.FilterList,
                    contentDescription = "Filter",
                    tint = Color.White,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 10.dp)
                        .size(20.dp),
                )
            }
        }
    }
}
