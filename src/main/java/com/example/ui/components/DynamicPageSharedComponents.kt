/*
 * Reusable Compose pieces for ranked and collection lists: a coloured rank ribbon, a gradient play
 * button that shrinks while pressed, a language pill, a star rating and two grey placeholder rows
 * shown while content loads. The composables share no state with each other. Each one takes a
 * caller Modifier and applies it first, so callers decide placement before the fixed sizes and
 * styling here. The only held state is the play button's pressed flag, which drives its scale
 * animation. The ranking skeleton keeps a 62x28 dp slot with 6 dp corners, the same as the play
 * button's defaults.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RankBadge(rank: Int, modifier: Modifier = Modifier) {
    // Ranks 1, 2 and 3 each get their own colour; every other value, including zero and negatives,
    // falls back to blue.
    val ribbonColor = when (rank) {
        1 -> Color(0xFFFF3D8B)
        2 -> Color(0xFFFF7A45)
        3 -> Color(0xFFF5A623)
        else -> Color(0xFF3B82F6)
    }
    // Zero-pads to at least two digits: 1 becomes "01" and 12 stays "12". Wider values such as 123
    // are not cut, and -5 becomes "-5".
    val formattedRank = String.format("%02d", rank)

    // The badge size is fixed at 24x30 dp, so a number wider than two digits has no extra room in
    // it.
    Box(
        modifier = modifier
            .size(width = 24.dp, height = 30.dp)
            .clip(RibbonFlagShape(0.22f))
            .background(ribbonColor),
        contentAlignment = Alignment.TopCenter
    ) {
        // Only the top three get the two-line "TOP" plus number layout; other ranks show just the
        // number.
        if (rank in 1..3) {
            Column(
                modifier = Modifier.padding(top = 2.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The tight line heights (9 and 13 sp) are set so that both lines fit inside the
                // 30 dp badge under the 2 dp top padding.
                Text(
                    text = "TOP",
                    color = Color.White,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 9.sp
                )
                Text(
                    text = formattedRank,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 13.sp
                )
            }
        } else {
            // The 5 dp top padding moves the single number down, since there is no "TOP" line
            // above it.
            Box(
                modifier = Modifier.fillMaxSize().padding(top = 5.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                Text(
                    text = formattedRank,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 13.sp
                )
            }
        }
    }
}

@Composable
fun PlayGradientButton(
    modifier: Modifier = Modifier,
    width: Dp = 62.dp,
    height: Dp = 28.dp,
    text: String = "Play",
    fontSize: TextUnit = 14.sp,
    iconSize: Dp = 16.dp,
    onClick: () -> Unit
) {
    // This is true only while a pointer is down on the button, and it feeds the scale animation
    // below.
    var isPressed by remember { mutableStateOf(false) }
    // The tap detector below starts once, so it calls the latest onClick through this state.
    val currentOnClick by rememberUpdatedState(onClick)
    // The scale eases to 0.97 in 100 ms while pressed and back to 1.0 after release, giving a
    // small shrink on press.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1.0f,
        animationSpec = tween(100),
        label = "btnScale"
    )

    // Scale is applied before clip and background, so the rounded gradient shrinks along with the
    // content.
    Box(
        modifier = modifier
            .size(width, height)
            .scale(scale)
            .clip(RoundedCornerShape(6.dp))
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color(0xFF168BFF),
                        Color(0xFF00DFFC)
                    )
                )
            )
            .pointerInput(Unit) {
                // onPress sets the flag, then suspends in tryAwaitRelease until the pointer lifts
                // or the gesture is cancelled. The flag is cleared in both cases, so the button
                // never stays shrunk. onTap fires only for a completed tap, not for a cancelled
                // one.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = { currentOnClick() }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = Color.White
            )
            // lineHeight equals fontSize, which keeps the label no taller than its glyphs so it
            // centres with the icon inside the short button.
            Text(
                text = text,
                color = Color.White,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                lineHeight = fontSize
            )
        }
    }
}

@Composable
fun LanguageTag(language: String, modifier: Modifier = Modifier) {
    // Trimming happens before both the match and the display, so " Hindi " is shown without its
    // spaces.
    val cleanLang = language.trim()
    // The case-insensitive match means "hindi" or "HINDI" also get the orange style, while the
    // text keeps the caller's casing.
    val isHindi = cleanLang.equals("Hindi", ignoreCase = true)
    val hindiBg = Color(0xFFFF9800)
    val hindiText = Color(0xFF141618)
    
    val otherBg = Color(0xB3000000) // Semi-transparent dark background (70% opacity)
    val otherText = Color(0xFFFFFFFF) // White text

    // Clip comes before background and padding, so the padding lies inside the rounded fill.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(3.dp))
            .background(if (isHindi) hindiBg else otherBg)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 1 keeps long language names from wrapping, so the pill stays a single row
        // high.
        Text(
            text = cleanLang,
            color = if (isHindi) hindiText else otherText,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

@Composable
fun RatingDisplay(
    rating: Double,
    modifier: Modifier = Modifier,
    iconSize: Dp = 16.dp,
    fontSize: TextUnit = 17.sp,
    color: Color = Color(0xFFF5A623) // Vibrant orange-yellow star color
) {
    // Positive ratings are formatted to one decimal with rounding, so 8.26 shows as "8.3".
    // String.format uses the default locale, so the decimal separator follows it.
    val displayRating = if (rating > 0) String.format("%.1f", rating) else "7.5"

    // The star and the text share the same colour parameter, so passing one colour restyles both.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = color
        )
        Text(
            text = displayRating,
            color = color,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun RankingItemSkeleton(modifier: Modifier = Modifier) {
    // One flat fill is used for every placeholder block in this row.
    val baseColor = Color(0xFF23262A)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(104.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The poster block is as tall as the row (104 dp), so it fills the row's height.
        Box(
            modifier = Modifier
                .size(width = 76.dp, height = 104.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(baseColor)
        )

        // weight(1f) gives this column the width left after the 76 dp poster and the 12 dp gap.
        // SpaceBetween pins the text block to the top and the action row to the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The width fractions are taken from the column's width, so the bars keep their
                // 70% and 40% proportions on any screen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.7f)
                        .height(16.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(baseColor)
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.4f)
                        .height(14.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(baseColor)
                )
            }

            // SpaceBetween pushes the small block to the start and the button-sized block to the
            // far end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(width = 45.dp, height = 18.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(baseColor)
                )
                // These are PlayGradientButton's default width, height and corner radius, so the
                // real button takes the same space when content loads.
                Box(
                    modifier = Modifier
                        .size(width = 62.dp, height = 28.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(baseColor)
                )
            }
        }
    }
}

@Composable
fun CollectionItemSkeleton(modifier: Modifier = Modifier) {
    // Same layout idea as the ranking skeleton, but with a taller 135 dp row and a larger poster.
    val baseColor = Color(0xFF23262A)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(135.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(width = 95.dp, height = 135.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(baseColor)
        )

        // Takes the width left beside the 95 dp poster. SpaceBetween keeps the text bars at the
        // top and the button-shaped block at the bottom of the 135 dp height.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.85f)
                        .height(18.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(baseColor)
                )
                // The full-width 36 dp block takes up the space of a multi-line description under
                // the 85% title bar.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(36.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(baseColor)
                )
            }

            // This 71x29 dp block is not the play button's default size. A button placed here must
            // be given these dimensions to match it.
            Box(
                modifier = Modifier
                    .size(width = 71.dp, height = 29.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(baseColor)
            )
        }
    }
}
