/*
 * Card composables for poster rows, rankings, continue-watching rows and the hero banner. Two of
 * the cards also have plain-function overloads that take a Composer, a changed mask and a default
 * mask. Those overloads run through composeIn, which invokes the @Composable lambda directly in
 * the given composer. They then call the @Composable version, with each masked-off argument
 * replaced by that version's own default. Several cards fall back from banner to poster or the
 * reverse, and each draws its image cropped inside a clipped box whose cardGray background shows
 * while the image loads or when there is none.
 */
package com.example.ui.components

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.MediaItem
import com.example.model.MovieCardData
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.mutedGray
import com.example.ui.theme.premiumGold

/**
 * Runs [content] in [composer]. The lazy-list item classes that take the composer themselves (the
 * form the Compose compiler gives an item lambda) draw their cards through this.
 */
@Suppress("UNCHECKED_CAST")
fun Composer.composeIn(changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(this, changed or 1)
}

/**
 * The poster card of the home rows: the poster with its language, VIP, rank and play marks, the
 * watch progress when there is one, and the title under it. A landscape card shows the banner at
 * 16:9 of the card's width. [onRemove], when given, adds a remove button to the corner.
 */
@Composable
fun ExactMovieCard(
    data: MovieCardData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onRemove: (() -> Unit)? = null,
    cardWidth: Dp = 110.dp,
    cardHeight: Dp = 156.dp,
) {
    // A landscape card takes its height from its width at 16:9 and ignores cardHeight; the default
    // 110dp width gives 61.875dp. A portrait card uses cardHeight, 156dp by default.
    val imageHeight = if (data.isLandscape) cardWidth * 9f / 16f else cardHeight
    // The folder shape has a larger top-start corner than its other corners.
    val shape = if (data.isFolderShaped) RoundedCornerShape(topStart = 14.dp, topEnd = 4.dp, bottomStart = 6.dp, bottomEnd = 6.dp) else RoundedCornerShape(6.dp)
    Column(modifier.width(cardWidth).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().height(imageHeight).clip(shape).background(cardGray)) {
            // A landscape card prefers the banner and a portrait card prefers the poster, each
            // falling back to the other. If both are blank, only cardGray shows.
            AsyncImage(
                model = if (data.isLandscape) data.bannerUrl.ifBlank { data.posterUrl } else data.posterUrl.ifBlank { data.bannerUrl },
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // A blank language badge is dropped, so no empty tag is drawn.
            data.languageBadge?.takeIf { it.isNotBlank() }?.let {
                LanguageTag(it, Modifier.align(Alignment.TopStart).padding(4.dp))
            }
            // The VIP label and the remove button share the top-end corner, so the label is left
            // out whenever a remove action is given.
            if (data.hasVipBadge && onRemove == null) {
                Text(
                    text = "VIP",
                    color = Color.Black,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)
                        .clip(RoundedCornerShape(3.dp)).background(premiumGold).padding(horizontal = 4.dp, vertical = 1.dp)
                )
            }
            // Overlays later in this Box are drawn on top, so the progress bar and the remove
            // button cover the rank number where they overlap.
            data.rankWatermark?.let { rank ->
                Text(
                    text = rank.toString(),
                    color = brandWhite.copy(alpha = 0.9f),
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 4.dp)
                )
            }
            if (data.hasPlayButton) {
                Box(
                    Modifier.align(Alignment.Center).size(34.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(RustBoxIcons.play, contentDescription = "Play", tint = brandWhite, modifier = Modifier.size(16.dp))
                }
            }
            // A null fraction draws no bar. The value is passed to the indicator unchanged.
            data.progressFraction?.let { fraction ->
                LinearProgressIndicator(
                    progress = { fraction },
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(3.dp),
                    color = brandPrimary,
                    trackColor = Color.White.copy(alpha = 0.25f)
                )
            }
            // The remove button is drawn last, so it lies above every other overlay. clickable
            // comes after clip, so its touch area is the 22dp circle.
            if (onRemove != null) {
                Box(
                    Modifier.align(Alignment.TopEnd).padding(4.dp).size(22.dp).clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.6f)).clickable(onClick = onRemove),
                    contentAlignment = Alignment.Center
                ) {
                    // The content description includes the title, so each remove button is
                    // announced with its card's name.
                    Icon(RustBoxIcons.close, contentDescription = "Remove ${data.title}", tint = brandWhite, modifier = Modifier.size(12.dp))
                }
            }
        }
        Spacer(Modifier.height(5.dp))
        Text(
            text = data.title,
            color = brandWhite,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A missing or blank subtitle adds no line, so such cards are one line shorter than cards
        // that have one.
        data.subtitle?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = mutedGray, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * [ExactMovieCard] as the compiled item classes call it: a null modifier and each size whose bit is
 * set in [default] (bit 4 the width, bit 5 the height) take the card's own defaults.
 */
fun ExactMovieCard(
    data: MovieCardData,
    onClick: () -> Unit,
    modifier: Modifier?,
    onRemove: (() -> Unit)?,
    cardWidth: Float,
    cardHeight: Float,
    composer: Composer,
    changed: Int,
    default: Int,
) = composer.composeIn(changed) {
    // The width and height floats are read as dp values. For example, default 0 with 120f and 170f
    // gives 120x170dp, default 16 with 200f as the height gives 110x200dp, and default 48 gives
    // 110x156dp whatever floats are passed. A null modifier becomes Modifier.
    ExactMovieCard(
        data, onClick, modifier ?: Modifier, onRemove,
        if (default and 16 != 0) 110.dp else cardWidth.dp,
        if (default and 32 != 0) 156.dp else cardHeight.dp
    )
}

/** A ranked poster: the poster with the rank ribbon and rating, and the title under it. */
@Composable
fun RankingPosterCard(
    item: MediaItem,
    rank: Int,
    cardWidth: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.width(cardWidth).clickable(onClick = onClick)) {
        // The image height is the width divided by 0.705, so 100dp gives about 141.8dp and 110dp
        // about 156dp, close to MoviePosterCard's fixed box.
        Box(Modifier.fillMaxWidth().height(cardWidth / 0.705f).clip(RoundedCornerShape(6.dp)).background(cardGray)) {
            AsyncImage(model = item.posterUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The rank sits at the top-left and the rating at the bottom-right, so neither covers
            // the other.
            RankBadge(rank, Modifier.align(Alignment.TopStart).padding(start = 4.dp))
            RatingBadge(item.rating, Modifier.align(Alignment.BottomEnd).padding(4.dp))
        }
        Spacer(Modifier.height(5.dp))
        Text(item.title, color = brandWhite, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** [RankingPosterCard] as the compiled item classes call it; bit 4 of [default] leaves the modifier out. */
fun RankingPosterCard(
    item: MediaItem,
    rank: Int,
    cardWidth: Float,
    onClick: () -> Unit,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    default: Int,
) = composer.composeIn(changed) {
    // With bit 16 set, Modifier is used even when a modifier was passed. Otherwise a null modifier
    // also becomes Modifier.
    RankingPosterCard(item, rank, cardWidth.dp, onClick, if (default and 16 != 0) Modifier else modifier ?: Modifier)
}

/** A portrait poster with its quality badge and title; [rank] adds the rank ribbon. */
@Composable
fun MoviePosterCard(
    media: MediaItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    rank: Int? = null,
) {
    // The card's size is fixed at 110x156dp and does not depend on the media item.
    Column(modifier.width(110.dp).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().height(156.dp).clip(RoundedCornerShape(6.dp)).background(cardGray)) {
            AsyncImage(model = media.posterUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            rank?.let { RankBadge(it, Modifier.align(Alignment.TopStart).padding(start = 4.dp)) }
            // A blank quality draws no badge. A title that is only for VIP viewers gets the gold
            // badge.
            if (media.quality.isNotBlank()) {
                QualityBadge(media.quality, Modifier.align(Alignment.TopEnd).padding(4.dp), highlighted = media.isVipOnly)
            }
        }
        Spacer(Modifier.height(5.dp))
        Text(media.title, color = brandWhite, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A poster card shown from its title and quality alone, as the preview gallery draws it. */
@Composable
fun MoviePosterCard(title: String, quality: String, modifier: Modifier = Modifier, rank: Int? = null) {
    // The item uses the title as its id, every other field keeps its MediaItem default, and the
    // click does nothing.
    MoviePosterCard(MediaItem(id = title, title = title, quality = quality), {}, modifier, rank)
}

/**
 * A landscape card of a title being watched: the banner, a play mark, the watched part of its
 * length (from the minutes watched and the total) and the title.
 */
@Composable
fun ContinueWatchingCard(
    media: MediaItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val watched = media.watchProgressMinutes
    val total = media.totalMinutes
    // For example, 45 of 90 minutes gives 0.5, and 120 of 90 gives 1.0 after coerceIn. A total of
    // zero or a missing value gives no bar.
    val progress = if (watched != null && total != null && total > 0) (watched.toFloat() / total).coerceIn(0f, 1f) else null
    Column(modifier.width(200.dp).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().height(112.dp).clip(RoundedCornerShape(6.dp)).background(cardGray)) {
            AsyncImage(model = media.bannerUrl.ifBlank { media.posterUrl }, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(
                Modifier.align(Alignment.Center).size(34.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.55f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(RustBoxIcons.play, contentDescription = "Play", tint = brandWhite, modifier = Modifier.size(16.dp))
            }
            progress?.let {
                LinearProgressIndicator(
                    progress = { it },
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(3.dp),
                    color = brandPrimary,
                    trackColor = Color.White.copy(alpha = 0.25f)
                )
            }
        }
        Spacer(Modifier.height(5.dp))
        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text(media.title, color = brandWhite, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            // The minutes line needs only both values present, so a total of zero still shows, for
            // example "45m / 0m", with no bar.
            if (watched != null && total != null) {
                Text("${watched}m / ${total}m", color = mutedGray, fontSize = 10.sp)
            }
        }
    }
}

/** The big banner of a title with its play, My List and details actions. */
@Composable
fun HeroBanner(
    media: MediaItem,
    isInList: Boolean,
    onPlay: () -> Unit,
    onToggleList: () -> Unit,
    onInfo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier.fillMaxWidth().height(420.dp).background(cardGray)) {
        AsyncImage(model = media.bannerUrl.ifBlank { media.posterUrl }, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The gradient darkens the bottom to 85% black, behind the centred title, metadata and
        // actions.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)))))
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(media.title, color = brandWhite, fontSize = 24.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(6.dp))
            // Only present parts are joined. Year 2021, genres Drama and Crime, and blank quality
            // give "2021 • Drama". Year 0, no genres and "HD" give "HD". With none present the
            // line is empty.
            Text(
                listOfNotNull(media.releaseYear.takeIf { it > 0 }?.toString(), media.genres.firstOrNull(), media.quality.ifBlank { null }).joinToString(" • "),
                color = mutedGray,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The label and icon follow isInList. The change itself is left to onToggleList.
                HeroBannerAction(if (isInList) "In My List" else "My List", if (isInList) RustBoxIcons.check else RustBoxIcons.add, onToggleList)
                // clickable comes after clip, so the ripple keeps the pill's corners. padding
                // comes last, so the padded area is part of the touch target.
                Row(
                    Modifier.clip(RoundedCornerShape(6.dp)).background(brandPrimary).clickable(onClick = onPlay).padding(horizontal = 22.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(RustBoxIcons.play, contentDescription = null, tint = Color.Black, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Play", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                HeroBannerAction("Info", RustBoxIcons.alert, onInfo)
            }
        }
    }
}

/**
 * An icon over its label. The whole column, with its 6dp padding, is the touch target.
 */
@Composable
private fun HeroBannerAction(label: String, icon: androidx.compose.ui.graphics.vector.ImageVector, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick).padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = null, tint = brandWhite, modifier = Modifier.size(18.dp))
        Text(label, color = brandWhite, fontSize = 10.sp)
    }
}
