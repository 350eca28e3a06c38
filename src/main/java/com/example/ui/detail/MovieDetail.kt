/*
 * Shows the detail of one title. The caller's MediaItem appears at once, then a launched effect
 * replaces it with the merged detail from the bridge and fills in dubs, playability and request
 * status. activeMedia is the shared state: dub picks, the watchlist, share, rating and download
 * helpers all read it at event time, so a dub that loads another title updates every section. A
 * second effect, keyed on the active title's id, loads recommendations. The action area is a
 * spinner until loading ends, then either the coming-soon request row or the play and download
 * row. The download banner and the two sheets are drawn over the list in one Box and are switched
 * by boolean states.
 */
package com.example.ui.detail

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.AudioSelectionRepository
import com.example.data.DeviceUserManager
import com.example.data.RustBoxDownloadService
import com.example.data.RustBoxEntitlementManager
import com.example.data.RustBoxRepository
import com.example.data.TmdbToRustBoxBridge
import com.example.data.api.DubOption
import com.example.model.DownloadStatus
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack
import kotlinx.coroutines.launch

/**
 * A title's detail. It opens with what the caller had, then loads the full title through the
 * catalog bridge: seasons and episodes, dubs, cast and recommendations. A title the catalog cannot
 * play offers the coming-soon request instead of play and download.
 */
@Composable
fun MovieDetailScreen(
    media: MediaItem,
    onBackClick: () -> Unit,
    onPlayClick: (MediaItem, Episode?, String) -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    onActorClick: (String, String) -> Unit,
    onUpgradeClick: (String) -> Unit,
    onViewDownloadsClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on media.id, so a new title from the caller resets this to the caller's item. Within
    // one id, the bridge result and dub loads overwrite it.
    val activeMedia = remember(media.id) { mutableStateOf(media) }
    val dubOptions = remember(media.id) { mutableStateOf<List<DubOption>>(emptyList()) }
    val isLoading = remember(media.id) { mutableStateOf(true) }
    val isPlayable = remember(media.id) { mutableStateOf(true) }
    // The season choice goes back to the first season for each new title.
    val selectedSeasonIndex = remember(media.id) { mutableIntStateOf(0) }
    // States remembered without a key survive a change of media, so an open sheet, a shown banner
    // or the navigation flag carries over to the next title.
    val showEpisodeBottomSheet = remember { mutableStateOf(false) }
    val showRatingSheet = remember { mutableStateOf(false) }
    val isNavigatingToPlayer = remember { mutableStateOf(false) }
    val bannerDownloadCount = remember { mutableIntStateOf(0) }
    val showDownloadingBanner = remember { mutableStateOf(false) }
    val asyncRecommendations = remember(media.id) { mutableStateOf<List<MediaItem>>(emptyList()) }
    // These loading flags are not keyed. They are handed to RecommendationsLoader together with
    // the list every time it is built.
    val isLoadingRecommendations = remember { mutableStateOf(false) }
    val recommendationsError = remember { mutableStateOf(false) }
    val isRequested = remember(media.id) { mutableStateOf(false) }
    val requestCount = remember(media.id) { mutableIntStateOf(0) }
    val isSubmitting = remember { mutableStateOf(false) }
    // collectAsState makes the screen recompose whenever the selected language, the downloads or
    // the watchlist emit.
    val selectedDubLanguage = AudioSelectionRepository.selectedLanguage.collectAsState()
    val allDownloads = RustBoxRepository.downloads.collectAsState()
    val watchlist = RustBoxRepository.watchlist.collectAsState()
    // The permission result is ignored, so a download goes ahead whether or not notifications are
    // granted.
    val notifPermissionLauncher = rememberLauncherForActivityResult(
        remember { ActivityResultContracts.RequestPermission() }
    ) { }

    // Runs once per media id, in order: watchlist sync, merged fetch, content change, then request
    // status (only when unplayable). isLoading is cleared last, so the action row appears only
    // once playability is known.
    LaunchedEffect(media.id) {
        RustBoxRepository.syncWatchlistFromDevice(context)
        try {
            // If this throws, activeMedia, dubOptions and isPlayable keep their starting values:
            // the caller's item, no dubs, and playable. A failed load therefore still offers play
            // and download.
            val result = TmdbToRustBoxBridge.fetchMergedTitleDetail(context, media)
            activeMedia.value = result.mediaItem
            dubOptions.value = result.dubOptions
            isPlayable.value = result.isPlayableInRustBox
        } catch (_: Exception) {
            // The title as the caller had it stays on screen.
        }
        // Sits outside the try, so it also runs after a failed fetch, with the caller's item.
        AudioSelectionRepository.onContentChanged(activeMedia.value.id, activeMedia.value)
        if (!isPlayable.value) {
            try {
                // The status is looked up by subjectId, or by id when subjectId is blank. first is
                // the requested flag and second is the count. A failure leaves false and 0.
                val status = RustBoxRepository.getContentRequestStatus(activeMedia.value.subjectId.ifBlank { activeMedia.value.id })
                isRequested.value = status.first
                requestCount.intValue = status.second
            } catch (_: Exception) {
            }
        }
        isLoading.value = false
    }
    // Keyed on the active title's id rather than media.id. It runs on first show and again
    // whenever the bridge or a dub pick swaps in an item with a different id. A merged item with
    // the same id does not trigger a reload.
    LaunchedEffect(activeMedia.value.id) {
        RecommendationsLoader(isLoadingRecommendations, recommendationsError, activeMedia, asyncRecommendations).load()
    }
    // Keyed on Unit, so it is set up once while the screen stays composed; the result of
    // MovieDetailDisposable is what runs on disposal.
    DisposableEffect(Unit) {
        MovieDetailDisposable(isNavigatingToPlayer, activeMedia)
    }

    val current = activeMedia.value
    // A title counts as a movie only when it is typed MOVIE and has no seasons. A MOVIE that
    // carries seasons is shown as a series, with seasons and episodes.
    val isMovie = current.type == MediaType.MOVIE && current.seasons.isNullOrEmpty()
    val seasons = current.seasons.orEmpty()
    // An index past the end (for example 3 with two seasons) falls back to the first season. With
    // no seasons this is null and the episode list is empty.
    val currentSeason = seasons.getOrNull(selectedSeasonIndex.intValue) ?: seasons.firstOrNull()
    val episodes = currentSeason?.episodes.orEmpty()
    val isInList = current.id in watchlist.value
    // The movie's own download is the entry for this id with episode number 0; the first such
    // entry wins.
    val movieDownload = allDownloads.value.firstOrNull { it.mediaId == current.id && it.episodeNumber == 0 }
    val playEpisode: (MediaItem, Episode, String) -> Unit = remember(onPlayClick) {
        { item, ep, lang -> onPlayClick(item, ep, lang) }
    }
    // The season number is dropped, and the title is read from activeMedia at call time, so a dub
    // swap plays the swapped title.
    val playBySeason: (Episode, Int, String) -> Unit = remember(onPlayClick) {
        { ep, _, lang -> onPlayClick(activeMedia.value, ep, lang) }
    }
    // This is rebuilt on every recomposition and compares against the current season, falling back
    // to 1 when there is none. Only completed entries count.
    val episodeDownloaded: (Episode) -> Boolean = { ep ->
        allDownloads.value.any {
            it.mediaId == current.id && it.seasonNumber == (currentSeason?.seasonNumber ?: 1) &&
                it.episodeNumber == ep.episodeNumber && (it.isCompleted || it.status == DownloadStatus.COMPLETED)
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(charcoal)) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            // Each section has a stable key, so the list keeps its items in place while optional
            // sections appear after loading.
            item(key = "poster") { DetailPosterInfoOverlay(current, onBackClick) }
            item(key = "actions") {
                Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 10.dp)) {
                    if (isLoading.value) {
                        Box(modifier = Modifier.fillMaxWidth().height(42.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandPrimary)
                        }
                    } else if (!isPlayable.value) {
                        // isSubmitting is set before launching, and the row disables clicks while
                        // submitting or once requested, so repeated taps send one request. The id
                        // falls back as in the status query, and the kind is "movie" or "series"
                        // by isMovie.
                        ComingSoonRequestRow(isRequested.value, requestCount.intValue, isSubmitting.value) {
                            isSubmitting.value = true
                            scope.launch {
                                requestComingSoon(
                                    context, current.subjectId.ifBlank { current.id }, current.title, current.posterUrl,
                                    if (isMovie) "movie" else "series", isRequested, requestCount, isSubmitting
                                )
                            }
                        }
                    } else {
                        // Play uses the first episode of the current season, or null when there
                        // are no episodes, with the language read at the tap.
                        DetailActionRow(
                            onPlayMovie = {
                                isNavigatingToPlayer.value = true
                                onPlayClick(activeMedia.value, episodes.firstOrNull(), selectedDubLanguage.value)
                            },
                            onStartDownload = {
                                if (startMovieDownload(context, activeMedia.value, onUpgradeClick, notifPermissionLauncher::launch)) {
                                    // The banner shows a count of 1 only when startMovieDownload
                                    // queued something. The upgrade path returns false and shows
                                    // nothing.
                                    bannerDownloadCount.intValue = 1
                                    showDownloadingBanner.value = true
                                }
                            },
                            isInList = isInList,
                            isDownloaded = movieDownload != null && (movieDownload.isCompleted || movieDownload.status == DownloadStatus.COMPLETED),
                            isDownloading = movieDownload?.status == DownloadStatus.DOWNLOADING || movieDownload?.status == DownloadStatus.RESOLVING,
                            downloadProgress = movieDownload?.progress ?: 0f,
                            onToggleList = { toggleWatchlist(context, activeMedia) },
                            onAbortDownload = { movieDownload?.let { RustBoxRepository.removeDownload(it.id) } },
                            isMovie = isMovie
                        )
                    }
                }
            }
            item(key = "pills") {
                DetailQuickActionPills(
                    isMovie = isMovie,
                    onRateClick = { showRatingSheet.value = true },
                    onShareClick = { shareTitle(context, activeMedia) },
                    onDownloadsClick = onViewDownloadsClick,
                    onEpisodesClick = { showEpisodeBottomSheet.value = true }
                )
            }
            if (current.overview.isNotBlank()) {
                item(key = "overview") {
                    Text(
                        current.overview,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                        color = mutedGray,
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }
            // The audio row appears only when the bridge returned dubs. Each chip is built by
            // DubOptionItem and invoked with the row's item scope and its index.
            if (dubOptions.value.isNotEmpty()) {
                item(key = "dubs") {
                    Column {
                        Text("Audio", color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp))
                        val dubs = dubOptions.value
                        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(dubs.size) { index -> DubOptionItem(dubs, activeMedia, scope, selectedDubLanguage)(this, index) }
                        }
                    }
                }
            }
            // Seasons and episodes show only for series that have seasons, and the season chips
            // only when there is more than one season.
            if (!isMovie && seasons.isNotEmpty()) {
                if (seasons.size > 1) {
                    item(key = "seasons") {
                        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(seasons.size) { index ->
                                val selected = seasons[index] == currentSeason
                                Text(
                                    seasons[index].title,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(14.dp))
                                        .background(if (selected) brandPrimary else cardGray)
                                        .clickable { selectedSeasonIndex.intValue = index }
                                        .padding(horizontal = 12.dp, vertical = 5.dp),
                                    color = if (selected) pureBlack else brandWhite,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }
                item(key = "episodes") {
                    DetailEpisodeCarousel(
                        title = currentSeason?.title ?: "Episodes",
                        episodes = episodes,
                        selectedEpisodeNumber = episodes.firstOrNull()?.episodeNumber ?: 1,
                        onEpisodeClick = { ep ->
                            PlayEpisodeAction(playEpisode, ep, showEpisodeBottomSheet, isNavigatingToPlayer, activeMedia, selectedDubLanguage)()
                        },
                        onDownloadEpisodeClick = { ep ->
                            DownloadEpisodeAction(
                                episodeDownloaded(ep), playEpisode, ep, context, notifPermissionLauncher, onUpgradeClick,
                                showEpisodeBottomSheet, isNavigatingToPlayer, activeMedia, selectedDubLanguage,
                                bannerDownloadCount, showDownloadingBanner, currentSeason?.seasonNumber ?: 0
                            )()
                        },
                        onViewAllClick = { showEpisodeBottomSheet.value = true }
                    )
                }
            }
            if (current.cast.isNotEmpty()) {
                item(key = "cast") {
                    Column {
                        Text("Cast", color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 8.dp))
                        DetailCastRow(current.cast, onActorClick)
                    }
                }
            }
            // The section header always shows, whether or not recommendations exist.
            item(key = "for_you", content = MovieDetailSingletons.forYouHeader)
            val recommendations = asyncRecommendations.value
            // With no recommendations, loading takes precedence over the error and the error over
            // the empty text. So a retry that is under way shows the spinner.
            if (recommendations.isEmpty()) {
                item(key = "recommendations_state") {
                    Row(modifier = Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                        when {
                            isLoadingRecommendations.value -> CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandPrimary)
                            recommendationsError.value -> {
                                Text("Couldn't load recommendations", color = mutedGray, fontSize = 12.sp)
                                TextButton(
                                    onClick = { scope.launch { RecommendationsLoader(isLoadingRecommendations, recommendationsError, activeMedia, asyncRecommendations).load() } },
                                    content = MovieDetailSingletons.retryLabel
                                )
                            }
                            else -> Text("No recommendations yet", color = mutedGray, fontSize = 12.sp)
                        }
                    }
                }
            } else {
                // The posters form a grid of three per row. For example, 7 items give rows of 3, 3
                // and 1, and the last row gets 2 spacers so its poster keeps a third of the width.
                val rows = recommendations.chunked(3)
                items(rows.size, key = { "rec_row_$it" }) { index ->
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        rows[index].forEach { item -> RecommendationPoster(item, Modifier.weight(1f)) { onMediaClick(item) } }
                        repeat(3 - rows[index].size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }

        // The banner is drawn after the list in the same Box, so it sits over the list at the
        // bottom. Both of its buttons hide it.
        if (showDownloadingBanner.value) {
            DownloadingBanner(
                count = bannerDownloadCount.intValue,
                onViewDownloads = {
                    showDownloadingBanner.value = false
                    onViewDownloadsClick()
                },
                onDismiss = { showDownloadingBanner.value = false },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
        // The episode sheet lists the same season's episodes as the carousel, using playBySeason
        // so each row's season number is ignored.
        if (showEpisodeBottomSheet.value) {
            DetailSheet(
                onDismiss = { showEpisodeBottomSheet.value = false },
                handle = MovieDetailSingletons.episodesDragHandle,
                close = MovieDetailSingletons.episodesCloseIcon,
                title = currentSeason?.title ?: "Episodes"
            ) {
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        count = episodes.size,
                        key = EpisodeItemKey({ it.episodeNumber }, episodes),
                        contentType = EpisodeItemContentType(NullContentType, episodes)
                    ) { index ->
                        EpisodeRowItem(
                            episodes, playBySeason, activeMedia, selectedDubLanguage, currentSeason, context,
                            notifPermissionLauncher, onUpgradeClick, showEpisodeBottomSheet, isNavigatingToPlayer,
                            allDownloads, bannerDownloadCount, showDownloadingBanner
                        )(this, index)
                    }
                }
            }
        }
        if (showRatingSheet.value) {
            DetailSheet(
                onDismiss = { showRatingSheet.value = false },
                handle = MovieDetailSingletons.ratingDragHandle,
                close = MovieDetailSingletons.ratingCloseIcon,
                title = "Rate ${current.title}"
            ) {
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.Center) {
                    // Five buttons, one per star. A tap records that star count against the active
                    // title, thanks the user and closes the sheet.
                    for (stars in 1..5) {
                        IconButton(onClick = {
                            RecordRatingEvent(context, stars, activeMedia)()
                            Toast.makeText(context, "Thanks for rating!", Toast.LENGTH_SHORT).show()
                            showRatingSheet.value = false
                        }) {
                            Icon(Icons.Filled.Star, contentDescription = "$stars stars", modifier = Modifier.size(32.dp), tint = Color(0xFFF5A623))
                        }
                    }
                }
            }
        }
    }
}

/** Adds the title to My List or takes it off, on the device and in the repository, and records it. */
private fun toggleWatchlist(context: Context, activeMedia: MutableState<MediaItem>) {
    // The device manager's return value tells whether the title is now in the list. The repository
    // is toggled separately, and both the recorded event and the toast follow the device result.
    val item = activeMedia.value
    val added = DeviceUserManager.toggleWatchlist(context, item.id, item.title, item.posterUrl, item.rating, item.releaseYear)
    RustBoxRepository.toggleWatchlist(item.id)
    RecordWatchlistEvent(context, added, activeMedia)()
    Toast.makeText(context, if (added) "Added to My List" else "Removed from My List", Toast.LENGTH_SHORT).show()
}

/** Shares the title with the app's link through the system chooser, and records the share. */
private fun shareTitle(context: Context, activeMedia: MutableState<MediaItem>) {
    // The link comes from the device manager. The text names the title current at the time of the
    // tap.
    val shareUrl = DeviceUserManager.getReferralShareUrl(context)
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Watch ${activeMedia.value.title} on RustBox: $shareUrl")
    // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not an Activity.
    context.startActivity(Intent.createChooser(send, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    RecordShareEvent(context, shareUrl, activeMedia)()
}

/** Queues the movie as DownloadEpisodeAction queues an episode: the entitlement decides, or the upgrade prompt shows. */
private fun startMovieDownload(
    context: Context,
    media: MediaItem,
    onUpgradeClick: (String) -> Unit,
    requestNotifications: (String) -> Unit
): Boolean {
    // On Android 13 and later, notification permission is asked for if it is missing. The request
    // does not wait for an answer or stop the download.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
        androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) !=
        android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        requestNotifications(android.Manifest.permission.POST_NOTIFICATIONS)
    }
    // 480P is clamped by the entitlement manager, and the clamped quality is what is checked and
    // queued. If it cannot be downloaded, the upgrade prompt opens with "PRO" and nothing is
    // queued.
    val quality = RustBoxEntitlementManager.clampQuality("480P")
    if (!RustBoxEntitlementManager.canDownload(quality)) {
        onUpgradeClick("PRO")
        return false
    }
    // The entry is queued in the repository before the service is started, and true tells the
    // caller to show the banner.
    RustBoxRepository.startDownload(media, quality)
    RustBoxDownloadService.start(context)
    return true
}

/**
 * The button is disabled once the title is requested or while a request is being sent, and after
 * requesting it shows the count.
 */
@Composable
private fun ComingSoonRequestRow(isRequested: Boolean, requestCount: Int, isSubmitting: Boolean, onRequest: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
        Text("Coming soon", color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text("This title isn't available to play yet.", color = mutedGray, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .clip(RoundedCornerShape(21.dp))
                .background(if (isRequested) cardGray else brandPrimary)
                .clickable(enabled = !isRequested && !isSubmitting, onClick = onRequest),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = if (isRequested) "Requested ($requestCount)" else "Request this title",
                color = if (isRequested) brandWhite else pureBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * The image falls back to bannerUrl when posterUrl is blank, in a 2:3 box that is cropped to fill.
 */
@Composable
private fun RecommendationPoster(item: MediaItem, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier = modifier.clickable(onClick = onClick)) {
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(6.dp)).background(cardGray)) {
            AsyncImage(model = item.posterUrl.ifBlank { item.bannerUrl }, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Text(item.title, color = brandWhite, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * The text is singular only when the count is exactly 1; any other count, 0 included, uses the
 * plural.
 */
@Composable
private fun DownloadingBanner(count: Int, onViewDownloads: () -> Unit, onDismiss: () -> Unit, modifier: Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(12.dp)).background(cardGray).padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            if (count == 1) "1 download started" else "$count downloads started",
            modifier = Modifier.weight(1f),
            color = brandWhite,
            fontSize = 13.sp
        )
        TextButton(onClick = onViewDownloads) { MovieDetailSingletons.viewDownloadsLabel() }
        IconButton(onClick = onDismiss, content = MovieDetailSingletons.bannerDismissIcon)
    }
}

/** A panel over the screen's bottom with a drag handle, a title and a close button; a tap above closes it. */
@Composable
private fun DetailSheet(
    onDismiss: () -> Unit,
    handle: @Composable () -> Unit,
    close: @Composable () -> Unit,
    title: String,
    content: @Composable () -> Unit
) {
    // The dim backdrop closes the sheet on a tap. The panel's own empty click handler takes taps
    // inside it, so they do not reach the backdrop.
    Box(modifier = Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClick = onDismiss), contentAlignment = Alignment.BottomCenter) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(charcoal)
                .clickable(onClick = {})
                .padding(horizontal = 14.dp, vertical = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            handle()
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, modifier = Modifier.weight(1f), color = brandWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = onDismiss, content = close)
            }
            // The caller's content sits between the title row and a bottom spacer, inside the
            // panel's padding.
            content()
            Spacer(Modifier.height(12.dp))
        }
    }
}
