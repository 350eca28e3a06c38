/*
 * Renders a football screen as one Compose function, built on two fixed sample lists, a channel
 * list read once from the local database, and a single shared player. The selected match is the
 * central state. The hero player, the scoreboard card and the highlighted match card all read it,
 * and tapping a match card or a highlight card writes it. A LaunchedEffect keyed on the selected
 * stream URL then points the player at the new source. One ExoPlayer is built once, passed to both
 * the inline and the full-screen player views, and released when the page leaves composition, at
 * which point the orientation is also put back to portrait. Channel cards never touch the local
 * player; they pass the tapped LiveChannel to the caller's callback.
 */
package com.example.ui.home

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.example.data.RustBoxLocalDatabase
import com.example.data.api.LiveChannel
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.charcoal
import com.example.ui.theme.darkBorderDefault
import com.example.ui.theme.darkLive
import com.example.ui.theme.darkSurface1
import com.example.ui.theme.darkSurface2
import com.example.ui.theme.elevatedSurface
import com.example.ui.theme.mutedGray

// Premium Red & Dark Styling Constants
private val LiveRed = darkLive
/**
 * CardBg, CardBorder and TextGray are internal rather than private, so other files in this module
 * may reference them; here they are plain aliases of theme colours.
 */
internal val CardBg = darkSurface1
internal val CardBorder = darkBorderDefault
internal val TextGray = mutedGray
private val PillBg = darkSurface2

/**
 * Match data for the horizontal match row and the initial selection. Only a matchStatus of exactly
 * "LIVE" gets the red live styling; any other status is printed as text. Null scores make the
 * scoreboard show "VS" and hide the per-row score numbers. This list must not be empty, because
 * the selection state is seeded with first().
 */
val SAMPLE_FOOTBALL_MATCHES = listOf(
    FootballMatch(
        id = "fb_1",
        league = "Serie A",
        homeTeam = "Monza",
        awayTeam = "Cagliari",
        homeLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/2/2e/AC_Monza_logo.svg/200px-AC_Monza_logo.svg.png",
        awayLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/6/61/Cagliari_Calcio_1920.svg/200px-Cagliari_Calcio_1920.svg.png",
        homeScore = "1",
        awayScore = "1",
        matchStatus = "LIVE",
        timeInfo = "64'",
        streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8",
        stadium = "Brianteo Stadium"
    ),
    FootballMatch(
        id = "fb_2",
        league = "Carabao Cup",
        homeTeam = "Tottenham",
        awayTeam = "Coventry City",
        homeLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/b/b4/Tottenham_Hotspur.svg/200px-Tottenham_Hotspur.svg.png",
        awayLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/9/94/Coventry_City_FC_logo.svg/200px-Coventry_City_FC_logo.svg.png",
        homeScore = null,
        awayScore = null,
        matchStatus = "Upcoming",
        timeInfo = "00:32:57",
        streamUrl = "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8",
        stadium = "Tottenham Hotspur Stadium"
    ),
    FootballMatch(
        id = "fb_3",
        league = "La Liga",
        homeTeam = "Real Madrid",
        awayTeam = "Barcelona",
        homeLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/5/56/Real_Madrid_CF.svg/200px-Real_Madrid_CF.svg.png",
        awayLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/4/47/FC_Barcelona_%28crest%29.svg/200px-FC_Barcelona_%28crest%29.svg.png",
        homeScore = null,
        awayScore = null,
        matchStatus = "Upcoming",
        timeInfo = "Tomorrow 20:00",
        streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8",
        stadium = "Santiago Bernabéu"
    ),
    FootballMatch(
        id = "fb_4",
        league = "Premier League",
        homeTeam = "Manchester City",
        awayTeam = "Liverpool",
        homeLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/e/eb/Manchester_City_FC_badge.svg/200px-Manchester_City_FC_badge.svg.png",
        awayLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/0/0c/Liverpool_FC.svg/200px-Liverpool_FC.svg.png",
        homeScore = "2",
        awayScore = "1",
        matchStatus = "FT",
        timeInfo = "FT",
        streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8",
        stadium = "Etihad Stadium"
    )
)

/**
 * Highlight entries listed in the replays section; tapping one copies its title, duration and
 * stream URL into the selected match rather than selecting a match of its own.
 */
val SAMPLE_HIGHLIGHTS = listOf(
    FootballHighlight(
        title = "Arsenal vs Chelsea | Extended Highlights & All Goals",
        duration = "12:45",
        league = "Premier League",
        thumbnail = "https://i.ytimg.com/vi/q4Zc3i6Mv7Y/hqdefault.jpg",
        date = "Yesterday",
        streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8"
    ),
    FootballHighlight(
        title = "Bayern Munich vs Real Madrid | UCL Semi-Final Thriller",
        duration = "15:20",
        league = "Champions League",
        thumbnail = "https://i.ytimg.com/vi/a_6Fw7P1n1U/hqdefault.jpg",
        date = "2 days ago",
        streamUrl = "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8"
    ),
    FootballHighlight(
        title = "PSG vs Inter Milan | Epic Penalty Shootout Highlights",
        duration = "10:14",
        league = "Club World Cup",
        thumbnail = "https://i.ytimg.com/vi/Zz0w-O5Wf7U/hqdefault.jpg",
        date = "3 days ago",
        streamUrl = "https://d36r8jifhgsk5j.cloudfront.net/Willow_TV.m3u8"
    ),
    FootballHighlight(
        title = "Barcelona vs Atletico Madrid | 5-Goal Spectacular",
        duration = "11:30",
        league = "La Liga",
        thumbnail = "https://i.ytimg.com/vi/7_s8U0hR_8w/hqdefault.jpg",
        date = "4 days ago",
        streamUrl = "https://mumbai-edge.smartplaytv.in/DDSportsHD/index.m3u8"
    )
)

/**
 * onChannelClick is the only way a channel choice leaves this screen. The caller's modifier is
 * applied only to the scrolling layout; the full-screen player uses its own fillMaxSize modifier
 * instead.
 */
@Composable
fun FootballNavPage(
    onChannelClick: (LiveChannel) -> Unit = {},
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The context serves twice: as the ExoPlayer builder's context, and, after the cast below, as
    // the Activity whose requested orientation is changed.
    val context = LocalContext.current
    // The safe cast yields null when the composition's context is not an Activity itself. Every
    // orientation call then becomes a no-op through ?., and toggling full screen only flips the
    // layout flag.
    val activity = context as? Activity

    // remember without keys keeps the selection only while this composable stays in composition.
    // first() throws NoSuchElementException if the sample list is ever emptied.
    var selectedMatch by remember { mutableStateOf(SAMPLE_FOOTBALL_MATCHES.first()) }
    var selectedTab by remember { mutableStateOf("All") }
    // Chooses between the full-screen branch and the scrolling layout; toggleFullScreen keeps it
    // in step with the requested orientation.
    var isFullScreen by remember { mutableStateOf(false) }

    // Shared fetched football channels from RustBoxLocalDatabase (swipeable)
    val fetchedChannels = remember { RustBoxLocalDatabase.getFootballChannels() }

    // Initialize shared ExoPlayer
    val player = remember {
        // Built inside remember so recompositions reuse one instance; its first media item comes
        // from whichever match is selected at that moment.
        ExoPlayer.Builder(context).build().apply {
            // With playWhenReady set, playback starts as soon as prepare() has buffered enough,
            // with no separate play() call.
            playWhenReady = true
            setMediaItem(MediaItem.fromUri(selectedMatch.streamUrl))
            prepare()
        }
    }

    // Keyed on the URL string, not the match, so it relaunches only when the URL text changes. For
    // example, tapping the Real Madrid card while Monza is selected changes the scoreboard, but
    // both entries carry the same URL string, so the player keeps its current stream. It also runs
    // once on first composition and sets the same item the builder already set.
    LaunchedEffect(selectedMatch.streamUrl) {
        player.setMediaItem(MediaItem.fromUri(selectedMatch.streamUrl))
        player.prepare()
        // setMediaItem replaces the current item. Calling prepare() again lets a player that has
        // fallen into the idle or error state load it, and play() resumes if playback had been
        // paused.
        player.play()
    }

    // The Unit key means onDispose runs only when the whole page leaves composition, not on every
    // match change.
    DisposableEffect(Unit) {
        onDispose {
            // After release the player cannot be used again; that is consistent here because the
            // remembered instance is discarded together with the composition.
            player.release()
            // Forces portrait even if the page is left while in full screen, so the next screen
            // does not inherit the landscape request.
            activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    // Toggle full-screen orientation
    fun toggleFullScreen() {
        // Each call flips both the activity's orientation request and the flag. Sensor landscape
        // allows either landscape direction, and leaving full screen always returns to fixed
        // portrait rather than to the orientation that was active before.
        if (!isFullScreen) {
            activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            isFullScreen = true
        } else {
            activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isFullScreen = false
        }
    }

    // Early return: in full screen only the player is composed and the LazyColumn is skipped
    // entirely. Because the same remembered player object is passed in, playback is not rebuilt
    // when switching views.
    if (isFullScreen) {
        // The full-screen title leaves out the league, unlike the inline title; for the first
        // sample it reads "Monza vs Cagliari".
        val titleStr = "${selectedMatch.homeTeam} vs ${selectedMatch.awayTeam}"
        CricketLiveStreamPlayer(
            player = player,
            streamUrl = selectedMatch.streamUrl,
            title = titleStr,
            isFullScreen = true,
            onToggleFullScreen = { toggleFullScreen() },
            modifier = Modifier.fillMaxSize()
        )
        return
    }

    // The 90dp bottom content padding adds scrollable space after the last highlight card; every
    // section is a single item, so the list holds five items.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(charcoal),
        contentPadding = PaddingValues(bottom = 90.dp)
    ) {
        // --- 1. HERO LIVE PLAYER ---
        item {
            // For the first sample this yields "Monza vs Cagliari (Serie A)"; the text changes
            // whenever a match or highlight card is tapped.
            val titleStr = "${selectedMatch.homeTeam} vs ${selectedMatch.awayTeam} (${selectedMatch.league})"
            CricketLiveStreamPlayer(
                player = player,
                streamUrl = selectedMatch.streamUrl,
                title = titleStr,
                isFullScreen = false,
                onToggleFullScreen = { toggleFullScreen() },
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
            )
        }

        // --- 2. MATCH SCOREBOARD HEADER ---
        item {
            // The scoreboard reads only selectedMatch, so it recomposes whenever a match card or
            // highlight card replaces the selection.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                shape = RoundedCornerShape(14.dp),
                color = CardBg,
                border = BorderStroke(0.8.dp, CardBorder)
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    // Match Status Ribbon
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Exact, case-sensitive comparison: "LIVE" gets the red dot and label,
                            // while any other value, including a differently cased "Live", falls
                            // to the plain status branch.
                            if (selectedMatch.matchStatus == "LIVE") {
                                // Red Dot
                                Box(
                                    modifier = Modifier
                                        .size(7.dp)
                                        .clip(CircleShape)
                                        .background(LiveRed)
                                )
                                Text(
                                    text = "LIVE",
                                    color = LiveRed,
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.Normal
                                )
                                // For a live match this shows the minute marker, e.g. "• 64'" for
                                // the Monza sample.
                                Text(
                                    text = "• ${selectedMatch.timeInfo}",
                                    color = brandWhite,
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            } else {
                                // Prints the raw status followed by timeInfo, e.g. "Upcoming" and
                                // "• 00:32:57" for the Tottenham sample, or "FT" and "• FT" for
                                // the Manchester City sample, since both of its fields hold "FT".
                                Text(
                                    text = selectedMatch.matchStatus,
                                    color = brandPrimary,
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                Text(
                                    text = "• ${selectedMatch.timeInfo}",
                                    color = mutedGray,
                                    fontSize = 11.5.sp
                                )
                            }
                        }

                        // The league sits at the far end of the status ribbon because the outer
                        // row uses SpaceBetween.
                        Text(
                            text = selectedMatch.league,
                            color = brandPrimary,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // Teams Scoreboard Row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Home Team
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            AsyncImage(
                                model = selectedMatch.homeLogo,
                                contentDescription = selectedMatch.homeTeam,
                                modifier = Modifier.size(42.dp),
                                contentScale = ContentScale.Fit
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(
                                text = selectedMatch.homeTeam,
                                color = brandWhite,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }

                        // Score Center
                        Column(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Both scores must be present; the Monza sample shows "1 - 1", while
                            // the Tottenham sample, with null scores, shows "VS". A match with
                            // only one score would also show "VS".
                            if (selectedMatch.homeScore != null && selectedMatch.awayScore != null) {
                                Text(
                                    text = "${selectedMatch.homeScore} - ${selectedMatch.awayScore}",
                                    color = brandWhite,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            } else {
                                Text(
                                    text = "VS",
                                    color = brandPrimary,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                            // The stadium line is shown under either the score or "VS", trimmed to
                            // one line so long names cannot push the team columns apart.
                            Text(
                                text = selectedMatch.stadium,
                                color = mutedGray,
                                fontSize = 9.5.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }

                        // Away Team
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            AsyncImage(
                                model = selectedMatch.awayLogo,
                                contentDescription = selectedMatch.awayTeam,
                                modifier = Modifier.size(42.dp),
                                contentScale = ContentScale.Fit
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(
                                text = selectedMatch.awayTeam,
                                color = brandWhite,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }

        // --- 3. LIVE & UPCOMING FOOTBALL MATCHES ROW ---
        item {
            // Section header; the team columns below it are weighted 1f each, so home and away
            // share the width left over by the fixed-padding score column.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Live & Upcoming Matches",
                    color = brandWhite,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = "All >",
                    color = brandPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal
                )
            }

            LazyRow(
                contentPadding = PaddingValues(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cards are built from the fixed sample list in list order, and no key is given,
                // so items are identified by position.
                items(SAMPLE_FOOTBALL_MATCHES) { match ->
                    val isSelectedMatch = selectedMatch.id == match.id
                    // Selection is matched by id. A highlight tap copies the current match and
                    // keeps its id, so the original match card stays outlined while the player
                    // runs the highlight stream.
                    val cardBorderColor = if (isSelectedMatch) brandPrimary else CardBorder

                    // The selected card gets a thicker 1.2dp brand-coloured border; all others
                    // keep the default 0.8dp border.
                    Surface(
                        modifier = Modifier
                            .width(240.dp)
                            .clickable {
                                // Replacing the selection recomposes the scoreboard and hero
                                // title, and, when the new URL string differs, relaunches the
                                // player effect.
                                selectedMatch = match
                            },
                        shape = RoundedCornerShape(12.dp),
                        color = CardBg,
                        border = BorderStroke(if (isSelectedMatch) 1.2.dp else 0.8.dp, cardBorderColor)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            // Status and League
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = match.league,
                                    color = brandPrimary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.SemiBold
                                )

                                // Live matches show a tinted "● LIVE" pill in this corner; every
                                // other status shows its timeInfo text instead, so "Upcoming" and
                                // "FT" themselves never appear on the cards.
                                if (match.matchStatus == "LIVE") {
                                    Surface(
                                        color = LiveRed.copy(alpha = 0.15f),
                                        shape = RoundedCornerShape(4.dp)
                                    ) {
                                        Text(
                                            text = "● LIVE",
                                            color = LiveRed,
                                            fontSize = 9.sp,
                                            fontWeight = FontWeight.Bold,
                                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp)
                                        )
                                    }
                                } else {
                                    Text(
                                        text = match.timeInfo,
                                        color = mutedGray,
                                        fontSize = 10.sp
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(10.dp))

                            // Teams
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Home
                                Row(
                                    modifier = Modifier.weight(1f),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    AsyncImage(
                                        model = match.homeLogo,
                                        contentDescription = match.homeTeam,
                                        modifier = Modifier.size(24.dp),
                                        contentScale = ContentScale.Fit
                                    )
                                    Text(
                                        text = match.homeTeam,
                                        color = brandWhite,
                                        fontSize = 11.5.sp,
                                        fontWeight = FontWeight.Medium,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }

                                // Scores
                                if (match.homeScore != null && match.awayScore != null) {
                                    // Scores are split across two rows, with the home score on the
                                    // home row and the away score on the away row. Each appears
                                    // only when both are non-null, so the two rows stay
                                    // consistent.
                                    Text(
                                        text = match.homeScore,
                                        color = brandWhite,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(6.dp))

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Away
                                Row(
                                    modifier = Modifier.weight(1f),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    AsyncImage(
                                        model = match.awayLogo,
                                        contentDescription = match.awayTeam,
                                        modifier = Modifier.size(24.dp),
                                        contentScale = ContentScale.Fit
                                    )
                                    Text(
                                        text = match.awayTeam,
                                        color = brandWhite,
                                        fontSize = 11.5.sp,
                                        fontWeight = FontWeight.Medium,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }

                                // The same two-score condition as the home row, so a card never
                                // shows one score without the other.
                                if (match.homeScore != null && match.awayScore != null) {
                                    Text(
                                        text = match.awayScore,
                                        color = brandWhite,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // --- 4. LIVE FOOTBALL CHANNELS (SHARED LIST) ---
        item {
            // Channel section; unlike the matches above, its list comes from the local database
            // and tapping a card goes out to the caller.
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Live Football Channels",
                    color = brandWhite,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // The count is simply the size of the list read once at first composition, e.g. "0
                // Online" with an empty row beneath when the database returns nothing.
                Text(
                    text = "${fetchedChannels.size} Online",
                    color = brandPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
            }

            LazyRow(
                contentPadding = PaddingValues(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A tap only forwards the channel to onChannelClick; the selected match and the
                // shared player are left untouched.
                items(fetchedChannels) { channel ->
                    Surface(
                        modifier = Modifier
                            .width(132.dp)
                            .clickable { onChannelClick(channel) },
                        shape = RoundedCornerShape(10.dp),
                        color = CardBg,
                        border = BorderStroke(0.8.dp, CardBorder)
                    ) {
                        Column(
                            modifier = Modifier.padding(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Channel Logo
                            Box(
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(CircleShape)
                                    .background(elevatedSurface),
                                contentAlignment = Alignment.Center
                            ) {
                                // The logo fills the 44dp circular box minus 4dp padding, and the
                                // circle clip trims square images to round.
                                AsyncImage(
                                    model = channel.logoUrl,
                                    contentDescription = channel.name,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(4.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }

                            Spacer(modifier = Modifier.height(6.dp))

                            // Channel names are centred and cut to one line with an ellipsis,
                            // since each card is a fixed 132dp wide.
                            Text(
                                text = channel.name,
                                color = brandWhite,
                                fontSize = 10.5.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )

                            Spacer(modifier = Modifier.height(4.dp))

                            // Live Indicator pill
                            Surface(
                                color = LiveRed.copy(alpha = 0.12f),
                                shape = RoundedCornerShape(4.dp)
                            ) {
                                // Every channel card shows this pill unconditionally; nothing
                                // about the channel is checked before drawing it.
                                Text(
                                    text = "LIVE",
                                    color = LiveRed,
                                    fontSize = 8.5.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 0.5.dp)
                                )
                            }
                        }
                    }
                }
            }
        }

        // --- 5. MATCH HIGHLIGHTS & REPLAYS ---
        item {
            // Highlights sit in a plain Column inside a single lazy item, so all cards are
            // composed together whenever this item is on screen, not lazily one by one.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "Match Highlights & Replays",
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                color = brandWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )

            // List of highlights
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The tap copies the current selection and replaces only homeTeam, timeInfo and
                // streamUrl; the league, logos, scores, status and stadium of the current match
                // remain. For example, with Monza selected, tapping the first highlight shows
                // "LIVE • 12:45", the highlight title in the home-team slot, and still "1 - 1".
                // Repeated taps copy from the already altered selection.
                SAMPLE_HIGHLIGHTS.forEach { highlight ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Clicking highlight card resets player feed directly
                                selectedMatch = selectedMatch.copy(
                                    homeTeam = highlight.title,
                                    timeInfo = highlight.duration,
                                    streamUrl = highlight.streamUrl
                                )
                            },
                        shape = RoundedCornerShape(12.dp),
                        color = CardBg,
                        border = BorderStroke(0.8.dp, CardBorder)
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Thumbnail with Duration tag
                            Box(
                                modifier = Modifier
                                    .size(width = 100.dp, height = 62.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(elevatedSurface)
                            ) {
                                // Crop fills the whole 100 by 62 dp thumbnail box, trimming the
                                // image edges rather than leaving bars.
                                AsyncImage(
                                    model = highlight.thumbnail,
                                    contentDescription = highlight.title,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )

                                // Placed after the image in the same Box, so the duration badge
                                // draws on top of the thumbnail and is pinned to its bottom-end
                                // corner, inset by 4dp.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(4.dp)
                                        .background(
                                            color = Color(0xCC000000),
                                            shape = RoundedCornerShape(4.dp)
                                        )
                                        .padding(horizontal = 4.dp, vertical = 1.dp)
                                ) {
                                    // The same duration string is also what a tap copies into the
                                    // selected match's timeInfo.
                                    Text(
                                        text = highlight.duration,
                                        color = brandWhite,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.width(12.dp))

                            // Title and metadata
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Titles may wrap to two lines before being cut with an ellipsis;
                                // the weighted column takes all width left after the thumbnail and
                                // spacer.
                                Text(
                                    text = highlight.title,
                                    color = brandWhite,
                                    fontSize = 12.5.sp,
                                    fontWeight = FontWeight.Medium,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis
                                )

                                Spacer(modifier = Modifier.height(4.dp))

                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // League and relative date line, e.g. "Premier League" and "•
                                    // Yesterday" for the first highlight.
                                    Text(
                                        text = highlight.league,
                                        color = brandPrimary,
                                        fontSize = 10.5.sp,
                                        fontWeight = FontWeight.Normal
                                    )
                                    Text(
                                        text = "• ${highlight.date}",
                                        color = mutedGray,
                                        fontSize = 10.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
