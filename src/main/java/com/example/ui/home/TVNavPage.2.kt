/*
 * Renders one 310dp-tall page of the home hero pager. It picks its slide from the page index
 * modulo the slide list, and it also previews the slide that comes next. The layers stack in
 * declaration order inside one Box: the cropped backdrop, a darkening gradient, right-aligned
 * title text, and then a bottom row of two cards. Taps are not handled here. They go to
 * openHeroSlide, playHeroSlide or openNextHeroSlide, along with the caller's callbacks, the items
 * list and both State holders. This composable never reads those states' values, so changes to
 * them do not recompose it.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.charcoal

// Body of one hero pager page: the backdrop with its cursive titles, and two widget
// cards for the current slide and the one after it.
@Composable
internal fun PagerScope.HeroSlidePage(
    slides: List<HeroSlideData>,
    onSlideClick: (HeroSlideData) -> Unit,
    items: List<HeroSlideData>,
    state: State<Any?>,
    state1: State<Any?>,
    onPlayClick: (HeroSlideData) -> Unit,
    page: Int
) {
    // The pager page index wraps around the slide list
    val data = slides[page % slides.size]

    // Every layer below fills or aligns to this fixed-height Box. Callers must pass a non-empty
    // slides list, because the remainder by slides.size throws ArithmeticException when the size
    // is zero.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(310.dp)
    ) {
        // Crop scales the backdrop to cover the whole box and trims whatever overflows, so the
        // image is never letterboxed.
        AsyncImage(
            model = data.backdropUrl,
            contentDescription = data.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // This layer is drawn after the image, so it darkens it. It is fully transparent for the
        // first 60 pixels, then passes through a dark tint at about 40% alpha and reaches solid
        // charcoal at the bottom edge, where the cards sit.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color(0x660F1116), charcoal),
                        startY = 60f
                    )
                )
        )

        // The 20dp top padding is part of the centered box, so the titles sit about 10dp below the
        // vertical middle. The end padding keeps them 20dp from the right edge.
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(top = 20.dp, end = 20.dp),
            horizontalAlignment = Alignment.End
        ) {
            // This first line is smaller and lighter, so the larger second line reads as the main
            // title.
            Text(
                text = data.cursiveTitle1,
                color = brandWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.Light,
                letterSpacing = 1.sp
            )
            Text(
                text = data.cursiveTitle2,
                color = brandWhite,
                fontSize = 26.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // Weights 1.3 and 1 split the width that is left after the padding and the 10dp gap. On a
        // 360dp-wide screen that leaves 322dp, which gives the current card 182dp and the next
        // card 140dp. In each card, clickable comes before padding, so the padded area is part of
        // the touch target. Clip also comes before background, so the fill is rounded.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Card for the current slide
            Row(
                modifier = Modifier
                    .weight(1.3f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xD91E232F))
                    .clickable { openHeroSlide(onSlideClick, data, items, state, state1) }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Weight 1 gives this group all the width except the 32dp play button. A long
                // title therefore ellipsizes instead of pushing the button off the card, and
                // SpaceBetween keeps the button at the end.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // At 44dp tall, the poster exactly fills the card's content height: 56dp minus
                    // 6dp of padding at the top and at the bottom.
                    AsyncImage(
                        model = data.widgetPoster,
                        contentDescription = null,
                        modifier = Modifier
                            .size(36.dp, 44.dp)
                            .clip(RoundedCornerShape(4.dp)),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(8.dp))
                    Column {
                        // Only the title is capped at one line with an ellipsis; the subtitle
                        // below has no line limit.
                        Text(
                            text = data.widgetTitle,
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Normal,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = data.widgetSubtitle,
                            color = Color(0xFF94A3B8),
                            fontSize = 9.sp
                        )
                    }
                }
                // Applying size, then clip, then background produces a 32dp brand-colored circle.
                // Its onClick is handled separately from the card's clickable, so a tap on it goes
                // to playHeroSlide rather than openHeroSlide.
                IconButton(
                    onClick = { playHeroSlide(onPlayClick, data, items, state, state1) },
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(brandPrimary)
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }

            // Card for the following slide
            val nextData = slides[(page + 1) % slides.size]
            // With three slides, page 5 shows slide 2 in the first card and slide 0 here, so the
            // last slide previews the first. With a single slide, both cards show the same entry.
            // This card is more transparent, at about 70% alpha versus about 85% for the first
            // card. It has no play button, so a tap anywhere on it goes to openNextHeroSlide.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xB31E232F))
                    .clickable { openNextHeroSlide(onSlideClick, nextData, items, state, state1) }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The poster uses the same size as in the current card, so both cards line up at
                // the same height.
                AsyncImage(
                    model = nextData.widgetPoster,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp, 44.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(6.dp))
                Column {
                    // This title truncates the same way as the current card's title. It gets this
                    // card's weighted width minus the poster and the 6dp spacer.
                    Text(
                        text = nextData.widgetTitle,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = nextData.widgetSubtitle,
                        color = Color(0xFF94A3B8),
                        fontSize = 9.sp
                    )
                }
            }
        }
    }
}
