/*
 * Small building blocks for the home screen: badges, a section header, a loading placeholder and a
 * promotion banner. Each keeps no state of its own and takes its placement from the caller's
 * modifier. The only moving part is the placeholder's pulse, driven by an infinite transition that
 * runs as long as the box is composed.
 */
package com.example.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import com.example.ui.theme.cardGray
import com.example.ui.theme.mutedGray
import com.example.ui.theme.premiumGold

/** A small label of a quality or tier; [highlighted] draws it in gold. */
@Composable
fun QualityBadge(text: String, modifier: Modifier = Modifier, highlighted: Boolean = false) {
    // Highlighted badges use black text on gold; all others use white text on a translucent black.
    // clip comes before background, so the fill is rounded, and padding comes last, so it sits
    // inside the fill.
    Text(
        text = text,
        color = if (highlighted) Color.Black else brandWhite,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = modifier
            .clip(RoundedCornerShape(3.dp))
            .background(if (highlighted) premiumGold else Color.Black.copy(alpha = 0.6f))
            .padding(horizontal = 5.dp, vertical = 2.dp)
    )
}

/** A star and the rating to one decimal; a title without a rating (0 or less) shows "New". */
@Composable
fun RatingBadge(rating: Double, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so its alignment and padding act outside the badge's
    // rounded fill.
    Row(
        modifier.clip(RoundedCornerShape(3.dp)).background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(RustBoxIcons.star, contentDescription = null, tint = premiumGold, modifier = Modifier.size(RustBoxIconSizes.Badge))
        Spacer(Modifier.width(2.dp))
        // %.1f rounds to one decimal using the default locale, so 8.46 gives "8.5" and some
        // locales write a comma. A rating of zero or below shows "New".
        Text(if (rating > 0) String.format("%.1f", rating) else "New", color = brandWhite, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** A section title with its "See all" action. */
@Composable
fun SectionHeader(title: String, onSeeAll: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title only the width the action leaves, so a long title ends in an
        // ellipsis instead of pushing "See all" off the row.
        Text(title, color = brandWhite, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        // clickable comes before padding, so the 4dp padding is part of the touch area.
        Row(Modifier.clickable(onClick = onSeeAll).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("See all", color = mutedGray, fontSize = 12.sp)
            Icon(RustBoxIcons.chevronRight, contentDescription = null, tint = mutedGray, modifier = Modifier.size(RustBoxIconSizes.SectionAction))
        }
    }
}

/** A placeholder block that pulses while its content loads; the caller's modifier gives its size. */
@Composable
fun ShimmerBox(modifier: Modifier = Modifier) {
    // Alpha runs from 0.35 to 0.8 in 800ms and back again, a full pulse every 1.6s. Reading it
    // with by makes the box recompose on each frame of the animation.
    val alpha by rememberInfiniteTransition(label = "shimmer").animateFloat(
        initialValue = 0.35f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "shimmerAlpha"
    )
    Box(modifier.clip(RoundedCornerShape(4.dp)).background(cardGray.copy(alpha = alpha)))
}

/** A wide promotion card: image, title, subtitle and a call-to-action button. */
@Composable
fun RustBoxPromoBanner(
    title: String,
    subtitle: String,
    ctaText: String = "",
    imageUrl: String = "",
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The card is fixed at 96dp high. clickable comes after clip, so the ripple stays inside the
    // rounded corners.
    Box(
        modifier.fillMaxWidth().height(96.dp).clip(RoundedCornerShape(10.dp)).background(cardGray).clickable(onClick = onClick)
    ) {
        // The image is drawn only when a URL is given. Otherwise the cardGray background shows.
        if (imageUrl.isNotBlank()) {
            AsyncImage(model = imageUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().fillMaxHeight(), contentScale = ContentScale.Crop)
        }
        // The gradient runs from 80% black on the left to clear, over the image and under the
        // text, so the text stays readable on any picture.
        Box(Modifier.fillMaxWidth().fillMaxHeight().background(Brush.horizontalGradient(listOf(Color.Black.copy(alpha = 0.8f), Color.Transparent))))
        Row(
            Modifier.fillMaxWidth().fillMaxHeight().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                Text(subtitle, color = mutedGray, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // The call-to-action pill is drawn only for non-blank text. It has no click of its
            // own; the whole card handles taps.
            if (ctaText.isNotBlank()) {
                Text(
                    ctaText,
                    color = Color.Black,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(brandPrimary).padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }
    }
}
