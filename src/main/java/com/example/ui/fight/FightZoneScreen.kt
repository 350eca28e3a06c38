/*
 * Builds a Compose screen for browsing combat-sports events and a reusable card that draws one
 * event as a row. FightZoneScreen loads a category feed once from RustBoxApiClient and turns its
 * MediaItem entries into FightMatch values. If the feed is empty or fails, it uses the built-in
 * sample list. The selected promotion chip and the loaded feed together decide the filtered list.
 * The screen lays out a header, a banner for a live sample match, a chip row and one lazy item per
 * filtered match, and passes clicks out as MediaItem values through onMediaClick.
 */
package com.example.ui.fight

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.example.data.api.RustBoxApiClient
import com.example.model.CastMember
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.player.PlayerIcons
import com.example.ui.theme.AppFontFamily
import com.example.ui.theme.BrandCyan
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.BrandWhite
import com.example.ui.theme.CardGray
import com.example.ui.theme.ElevatedSurface
import com.example.ui.theme.MutedGray
import com.example.ui.theme.PremiumGold
import com.example.ui.theme.PureBlack
import com.example.ui.theme.RustBoxBackground
import com.example.ui.theme.RustBoxGradient

// ─── WWE/UFC constants ──────────────────────────────────────────────────────────

val sampleFightMatches = listOf(
    FightMatch(
        id = "fight_wwe_1",
        title = "WWE WrestleMania 41 - Undisputed Championship",
        promotion = "WWE",
        fighters = "Cody Rhodes vs The Rock",
        statusText = "LIVE NOW",
        isLive = true,
        duration = "3h 45m",
        posterUrl = "https://images.unsplash.com/photo-1517438476312-10d79c377f59?w=600&q=80"
    ),
    FightMatch(
        id = "fight_ufc_1",
        title = "UFC 312: Heavyweight World Championship",
        promotion = "UFC",
        fighters = "Jon Jones vs Stipe Miocic",
        statusText = "Main Event Replay",
        isLive = false,
        duration = "2h 15m",
        posterUrl = "https://images.unsplash.com/photo-1549719386-74dfcbf7dbed?w=600&q=80"
    ),
    FightMatch(
        id = "fight_box_1",
        title = "Undisputed Super Middleweight Championship",
        promotion = "Boxing",
        fighters = "Canelo Alvarez vs Terence Crawford",
        statusText = "Full Fight Replay",
        isLive = false,
        duration = "1h 10m",
        posterUrl = "https://images.unsplash.com/photo-1509563268479-0f004cf3f58b?w=600&q=80"
    ),
    FightMatch(
        id = "fight_one_1",
        title = "ONE Fight Night 26: Superlek vs Haggerty",
        promotion = "Muay Thai",
        fighters = "Superlek Kiatmoo9 vs Jonathan Haggerty",
        statusText = "Full Event Replay",
        isLive = false,
        duration = "2h 30m",
        posterUrl = "https://images.unsplash.com/photo-1517838277536-f5f99be501cd?w=600&q=80"
    ),
    FightMatch(
        id = "fight_wwe_2",
        title = "WWE Royal Rumble 2026",
        promotion = "WWE",
        fighters = "30-Man Over-the-Top-Rope Royal Rumble Match",
        statusText = "Full PPV Replay",
        isLive = false,
        duration = "3h 10m",
        posterUrl = "https://images.unsplash.com/photo-1544367567-0f2fcb009e0b?w=600&q=80"
    ),
    FightMatch(
        id = "fight_ufc_2",
        title = "UFC Fight Night: Lightweight Contenders",
        promotion = "UFC",
        fighters = "Islam Makhachev vs Arman Tsarukyan",
        statusText = "Co-Main Replay",
        isLive = false,
        duration = "1h 45m",
        posterUrl = "https://images.unsplash.com/photo-1517438476312-10d79c377f59?w=600&q=80"
    )
)

/**
 * Holds three pieces of state: the chosen promotion, the fetched feed and a loading flag. A change
 * to the chosen promotion or the feed recomputes the filtered list and recomposes the card items.
 * The banner reads only the sample list, so neither the feed nor the chip selection changes what
 * it shows.
 */
@Composable
fun FightZoneScreen(
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Wrapped in remember so the chip list is built once and keeps the same identity across
    // recompositions, which keeps the chip row's per-index lookups stable.
    val promotions = remember { listOf("All", "WWE", "UFC", "Boxing", "Muay Thai", "ONE FC", "Combat Replays") }
    // Kept as a MutableState object, not only as a delegated var, because the object itself is
    // handed to the chip items. Whoever holds it can change the selection that the filter reads.
    val selectedPromotionState = remember { mutableStateOf("All") }
    val selectedPromotion by selectedPromotionState
    
    // An empty list means "use the samples", so an empty fetch result and a failed fetch lead to
    // the same screen.
    var dynamicFights by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on Unit, so the fetch starts once when the screen enters composition. It runs again
    // only if the screen leaves and re-enters composition. It is cancelled if the screen leaves
    // while the request is still running.
    LaunchedEffect(Unit) {
        isLoading = true
        try {
            // Fetch from RustBox API backend 'fightzone' category
            val fetched = RustBoxApiClient.fetchCategoryFeed("fightzone", 1, 40)
            // An empty response leaves any earlier list untouched, so the screen never swaps to an
            // empty feed.
            if (fetched.isNotEmpty()) {
                dynamicFights = fetched
            }
        } catch (e: Exception) {
            // Keep the sample matches when the feed cannot be loaded
        } finally {
            // Runs on success and on a caught exception alike, so the flag is cleared either way.
            isLoading = false
        }
    }

    // The fetched feed's titles, their first genre as the promotion, replace the samples once
    // there are any. The match on promotion ignores case, so "ufc" would still select the UFC
    // entries. A chip with no match of that promotion, such as "ONE FC" or "Combat Replays",
    // yields an empty list and no cards.
    val filteredFights = remember(selectedPromotion, dynamicFights) {
        // Fills FightMatch by position: id, title, promotion, then overview as the fighters line
        // and the release year as text for the status field. A feed item from 2024 running "1h
        // 10m" therefore shows "2024 · 1h 10m" on its card.
        val matches = dynamicFights.map {
            FightMatch(it.id, it.title, it.genres.firstOrNull() ?: "", it.overview, "${it.releaseYear}", duration = it.duration, posterUrl = it.posterUrl)
        }.ifEmpty { sampleFightMatches }
        // The "All" check is an exact, case-sensitive match on the chip label. Every other chip
        // goes through the case-insensitive filter.
        if (selectedPromotion == "All") matches
        else matches.filter { it.promotion.equals(selectedPromotion, ignoreCase = true) }
    }

    // The 90dp bottom content padding adds extra scroll room below the last card, so that card can
    // scroll up past the bottom edge.
    Box(modifier = modifier.fillMaxSize().background(RustBoxBackground)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 90.dp)
        ) {
            // Top Navigation Header
            item {
                // SpaceBetween pushes the brand block to the start and the search button to the
                // end. statusBarsPadding keeps the header below the system status bar.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Square brand badge with rounded corners, filled with the app gradient.
                        // The black icon gives contrast on that gradient.
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(RustBoxGradient),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Filled.FlashOn,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = PureBlack
                            )
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                        Column {
                            Text(
                                text = "RustBox Fight Zone",
                                color = BrandWhite,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Medium,
                                fontFamily = AppFontFamily
                            )
                            Text(
                                text = "WWE, UFC, Boxing & Combat Sports",
                                color = MutedGray,
                                fontSize = 11.sp,
                                fontFamily = AppFontFamily
                            )
                        }
                    }

                    // The button does nothing itself; it hands the tap straight to the caller's
                    // onSearchClick.
                    IconButton(onClick = onSearchClick) {
                        FightZoneScreenSingletons.searchIcon()
                    }
                }
            }

            // Highlighted Banner for Any Live Match
            item {
                // Searches only the sample list, never the fetched feed. With the shown samples it
                // finds "fight_wwe_1", the only entry with isLive = true. If no sample were live,
                // index 0 would be used instead, and it would throw only if the list were empty.
                val activeLive = sampleFightMatches.find { it.isLive } ?: sampleFightMatches[0]
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .clickable {
                            // Builds a MediaItem from the sample match on every tap. The year,
                            // rating, views and quality are fixed literals, not taken from the
                            // match. The promotion becomes the first genre, with "Combat" added
                            // after it. The fighters line fills the overview and is also wrapped
                            // as a single cast entry.
                            onMediaClick(
                                MediaItem(
                                    id = activeLive.id,
                                    title = activeLive.title,
                                    overview = activeLive.fighters,
                                    posterUrl = activeLive.posterUrl,
                                    bannerUrl = activeLive.posterUrl,
                                    type = MediaType.MOVIE,
                                    releaseYear = 2026,
                                    rating = 9.2,
                                    views = "5K",
                                    duration = activeLive.duration,
                                    quality = "1080p",
                                    genres = listOf(activeLive.promotion, "Combat"),
                                    cast = listOf(CastMember(activeLive.fighters, "", ""))
                                )
                            )
                        },
                    shape = RoundedCornerShape(16.dp),
                    color = CardGray
                ) {
                    // The image, the shading layer and the text stack in this order inside one
                    // 190dp box, so later children draw on top of earlier ones.
                    Box(modifier = Modifier.fillMaxWidth().height(190.dp)) {
                        AsyncImage(
                            model = activeLive.posterUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        // Shades from fully transparent at the top to 85% black at the bottom. The
                        // white title and gold fighters line at the bottom stay readable over any
                        // poster.
                        Box(
                            modifier = Modifier.fillMaxSize().background(
                                Brush.verticalGradient(listOf(Color.Transparent, PureBlack.copy(0.85f)))
                            )
                        )
                        // This row is pinned to the top of the banner by default Box alignment.
                        // The bottom text column uses explicit BottomStart alignment, so the two
                        // never overlap.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The label is fixed text, so it reads "LIVE NOW" whether the match
                            // came from the isLive search or from the index-0 fallback.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(Color(0xFFE53935))
                                    .padding(horizontal = 8.dp, vertical = 3.dp)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Icon(PlayerIcons.LiveDot, contentDescription = null, modifier = Modifier.size(8.dp), tint = Color.White)
                                    Text("LIVE NOW", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                                }
                            }
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(PureBlack.copy(alpha = 0.7f))
                                    .padding(horizontal = 8.dp, vertical = 3.dp)
                            ) {
                                // Shows the promotion string exactly as stored, for example "WWE"
                                // for the first sample.
                                Text(activeLive.promotion, color = BrandPrimary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(14.dp)
                        ) {
                            Text(activeLive.title, color = BrandWhite, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                            Text(activeLive.fighters, color = PremiumGold, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }

            // Promotion Carousel
            item {
                // A horizontal lazy row nested inside a lazy column item. It scrolls sideways on
                // its own while the outer list scrolls vertically.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Uses the count-based items overload. The two helper objects are passed in
                    // the key and contentType positions, and each chip is drawn by invoking
                    // PromotionItem with the item scope and index. The MutableState itself is
                    // passed, not its current value.
                    items(promotions.size, PromotionKeyAtIndex({ it }, promotions), PromotionContentTypeAtIndex(NoPromotionKey, promotions)) {
                        PromotionItem(promotions, selectedPromotionState)(this, it)
                    }
                }
            }

            // Dynamic Fight Card Listings
            items(filteredFights.size, KeyAtIndex({ it.id }, filteredFights), ContentTypeAtIndex(NoKey, filteredFights)) {
                // Each card's key comes from the match id through the key selector. Lazy list keys
                // must be unique, so two fetched items with the same id would make the list throw.
                // The sample ids are all distinct.
                FightMatchItem(filteredFights, onMediaClick)(this, it)
            }
        }
    }
}

/**
 * Draws one match as a tappable row: a thumbnail on the left with a play glyph, and three text
 * lines on the right. The card reports only that it was tapped; building any MediaItem is left to
 * the caller of onClick.
 */
@Composable
fun FightMatchCard(match: FightMatch, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The padding comes before clickable in the modifier chain. The 16dp side margins and 5dp gaps
    // are therefore outside the touch area and the Surface shape.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 5.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = CardGray
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fixed 90 by 75 dp thumbnail. ContentScale.Crop fills it without stretching, so
            // posters of any aspect ratio are trimmed rather than letterboxed.
            Box(modifier = Modifier.size(width = 90.dp, height = 75.dp).clip(RoundedCornerShape(8.dp))) {
                AsyncImage(model = match.posterUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                // A dark circle at 60% black behind the play icon keeps the icon visible on light
                // or busy posters.
                Box(modifier = Modifier.size(28.dp).clip(CircleShape).background(PureBlack.copy(0.6f)).align(Alignment.Center), contentAlignment = Alignment.Center) {
                    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp), tint = BrandPrimary)
                }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all width left after the thumbnail and spacer. Long
            // titles and fighter lines are cut to one line with an ellipsis instead of pushing the
            // row wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(match.title, color = BrandWhite, fontSize = 13.5.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(2.dp))
                Text(match.fighters, color = PremiumGold, fontSize = 11.5.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(ElevatedSurface).padding(horizontal = 6.dp, vertical = 2.dp)) {
                        Text(match.promotion, color = BrandCyan, fontSize = 9.5.sp, fontWeight = FontWeight.Medium)
                    }
                    Spacer(Modifier.width(6.dp))
                    // Joins status and duration with a middle dot. The second sample renders as
                    // "Main Event Replay · 2h 15m".
                    Text("${match.statusText} · ${match.duration}", color = MutedGray, fontSize = 10.sp)
                }
            }
        }
    }
}
