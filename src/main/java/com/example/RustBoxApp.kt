/*
 * Runs the whole app UI from one back stack of Screen values held in Compose state. navigateTo
 * pushes a screen, goBack pops one or finishes the activity, and selectTab rebuilds the stack as
 * Home plus a tab. RustBoxApp draws whichever screen is current and routes every screen's
 * callbacks back into those three. Its effects react to delivered Intents, lifecycle stops, the
 * version check and the blocked flag, and the Intent and version effects wait until the splash has
 * handed over. deepLinkScreen turns link paths into screens, and the bottom bar and the download
 * dialogs sit around the current screen. Every change in this file leaves currentScreen equal to
 * the last entry of backStack, and any new navigation path must keep that true.
 */
package com.example

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.DeviceUserManager
import com.example.data.RustBoxDownloadManager
import com.example.data.api.RustBoxApiClient
import com.example.data.RustBoxNotificationManager
import com.example.data.RustBoxRepository
import com.example.model.MediaItem
import com.example.ui.blocked.BlockedScreen
import com.example.ui.components.RustBoxIcons
import com.example.ui.player.RustBoxPlayerManager
import com.example.ui.splash.SplashScreen
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Opens [screen] on top of the back stack. Opening the screen that is already showing does nothing,
 * so a double tap does not stack two copies.
 */
fun navigateTo(backStack: SnapshotStateList<Screen>, currentScreen: MutableState<Screen>, screen: Screen) {
    // The check uses == against the current screen only. Reopening a screen that sits further down
    // the stack still pushes a second entry.
    if (currentScreen.value == screen) return
    // The entry is added before currentScreen is set, so the last entry and the shown screen agree
    // by the time the state is read.
    backStack.add(screen)
    currentScreen.value = screen
}

/**
 * The app: a back stack of [Screen]s starting at the splash, the screen on top of it, the bottom bar on
 * the top-level screens and the download dialogs. [intentTrigger] changes on every delivered Intent, so
 * an Intent equal to the previous one is still handled.
 */
@Composable
fun RustBoxApp(latestIntent: Intent?, intentTrigger: Long) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both states start at Splash. They are separate states, so every change below updates both of
    // them.
    val backStack = remember { mutableStateListOf<Screen>(Screen.Splash) }
    val currentScreen = remember { mutableStateOf<Screen>(Screen.Splash) }
    // This value is read once per composition, and every branch below renders from it.
    val screen = currentScreen.value

    val navigate: (Screen) -> Unit = { navigateTo(backStack, currentScreen, it) }
    // Example: the stack [Home, MovieDetail, Player] becomes [Home, MovieDetail], and MovieDetail
    // shows. With a single entry left, the activity finishes if the context is a
    // ComponentActivity; otherwise nothing happens.
    val goBack: () -> Unit = {
        if (backStack.size > 1) {
            backStack.removeAt(backStack.lastIndex)
            currentScreen.value = backStack.last()
        } else {
            (context as? ComponentActivity)?.finish()
        }
    }
    // A bottom-bar tab replaces the stack above Home, so back from a tab returns to Home.
    val selectTab: (Screen) -> Unit = { tab ->
        backStack.retainAll { it == Screen.Home }
        if (backStack.isEmpty()) backStack.add(Screen.Home)
        if (tab != Screen.Home) backStack.add(tab)
        currentScreen.value = tab
    }
    // openMedia pushes the detail screen at once. openMergedMedia runs navigateToMergedDetail in
    // the composition's coroutine scope and hands it backStack and currentScreen, so that call
    // changes the stack itself.
    val openMedia: (MediaItem) -> Unit = { media -> navigate(Screen.MovieDetail(media)) }
    val openMergedMedia: (MediaItem) -> Unit = { media ->
        scope.launch { navigateToMergedDetail(context, media, backStack, currentScreen) }
    }

    // On the splash, back is not intercepted and goes to the activity's default handling.
    BackHandler(enabled = screen != Screen.Splash) { goBack() }

    // The flag that lets MainActivity take the volume keys is set for each screen while it shows.
    DisposableEffect(screen) {
        // The flag is rewritten on every screen change, so it is true only while a Player screen
        // is current.
        MainActivity.isPlayerScreenVisible = screen is Screen.Player
        // A DisposableEffect block must end with its dispose result; that result comes from
        // CurrentScreenPlayerDisposable.
        CurrentScreenPlayerDisposable(currentScreen)
    }

    // Watch progress is saved when the app goes to the background.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the owner, so a new lifecycle owner gets its own observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // Only ON_STOP triggers a save; all other lifecycle events are ignored.
                RustBoxPlayerManager.persistCurrentWatchHistory()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Notification launches name what to open: a screen, a title, or a link; once the splash has
    // handed over, so a launch from a notification is not lost behind it.
    LaunchedEffect(intentTrigger) {
        // Keyed on intentTrigger, the effect restarts for each delivery, and a null Intent ends it
        // without doing anything.
        val intent = latestIntent ?: return@LaunchedEffect
        // This suspends until the current screen is no longer Splash. If the splash has already
        // finished, first returns at once.
        snapshotFlow { currentScreen.value }.first { it != Screen.Splash }
        // An unknown or missing open_screen value matches no branch. The retry, media and link
        // extras are checked after this in order, so one Intent can push more than one screen.
        when (intent.getStringExtra("open_screen")) {
            "downloads" -> selectTab(Screen.Downloads)
            "announcements" -> navigate(Screen.Profile("NOTIFICATIONS"))
            "invite" -> navigate(Screen.Profile("INVITE"))
        }
        // The download is retried first, then the Downloads tab is selected, which drops
        // everything above Home.
        intent.getStringExtra(RustBoxNotificationManager.EXTRA_ACTION_RETRY_DL)?.let { downloadId ->
            RustBoxDownloadManager.retryDownload(downloadId)
            selectTab(Screen.Downloads)
        }
        // The local repository is tried before the network. If both return null, nothing opens.
        intent.getStringExtra(RustBoxNotificationManager.EXTRA_MEDIA_ID)?.let { mediaId ->
            (RustBoxRepository.getMediaById(mediaId) ?: RustBoxApiClient.fetchTitleDetail(mediaId))?.let(openMedia)
        }
        intent.getStringExtra("deep_link_url")?.takeIf { intent.getStringExtra("open_screen") == null }?.let { url ->
            deepLinkScreen(url)?.let(navigate)
                ?: try {
                    // FLAG_ACTIVITY_NEW_TASK lets the link open from a non-activity context. Only
                    // ActivityNotFoundException is caught here; any other exception propagates.
                    context.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: android.content.ActivityNotFoundException) {
                    // No app takes the link: the app stays on the screen it shows.
                }
        }
    }
    // Once Home first shows, the app asks whether this version must be updated.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once while RustBoxApp stays composed, so the check
        // happens only on the first arrival at Home. A null result, or one with neither flag set,
        // shows nothing.
        snapshotFlow { currentScreen.value }.first { it == Screen.Home }
        RustBoxApiClient.checkAppVersion()
            ?.takeIf { it.updateRequired || it.forceUpdateEnabled }
            ?.let { navigate(Screen.MandatoryUpdate(it)) }
    }

    // A device the service has blocked sees only the blocked screen.
    val isBlocked by DeviceUserManager.isBlockedFlow.collectAsState()
    // The check runs once on first composition. The UI switches only when isBlockedFlow reports
    // true.
    LaunchedEffect(Unit) { DeviceUserManager.isDeviceBlocked(context) }
    // The early return skips the whole UI, including the download dialogs. The BackHandler and the
    // effects declared above stay active.
    if (isBlocked) {
        BlockedScreen()
        return
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives the current screen all the height the bottom bar leaves.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (screen) {
                    is Screen.Splash -> {
                        // Finishing the splash replaces the whole stack with Home, so back from
                        // Home finishes the activity.
                        SplashScreen(onSplashFinished = {
                            backStack.clear()
                            backStack.add(Screen.Home)
                            currentScreen.value = Screen.Home
                        })
                    }

                    is Screen.Home -> {
                        com.example.ui.home.HomeScreen(onMediaClick = openMedia, onNavigate = navigate, onPlayClick = openMergedMedia, modifier = Modifier.fillMaxSize())
                    }

                    is Screen.Sports -> {
                        // A live channel opens by its id alone.
                        com.example.ui.home.SportsScreen(onChannelClick = { navigate(Screen.LiveTv(it.id)) }, modifier = Modifier.fillMaxSize())
                    }

                    is Screen.Music -> {
                        com.example.ui.home.MusicNavPage(onMediaClick = openMedia, onSearchClick = { navigate(Screen.Search) }, modifier = Modifier.fillMaxSize())
                    }

                    is Screen.LiveTvChannels -> {
                        com.example.ui.home.TVChannelNavPage(onChannelClick = { navigate(Screen.LiveTv(it.id)) }, modifier = Modifier.fillMaxSize())
                    }

                    is Screen.Search -> {
                        com.example.ui.search.SearchScreen(
                            onBack = goBack,
                            onMediaClick = openMedia,
                            onPlayClick = openMergedMedia,
                            onPersonClick = { navigate(Screen.Celebrity(it.name, it.avatarUrl)) },
                            onCollectionClick = { navigate(Screen.Collection(it)) }
                        )
                    }

                    is Screen.MovieDetail -> {
                        // Play pushes a Player with the chosen episode and audio language. Upgrade
                        // and view-downloads go through selectTab, so they drop the detail screen
                        // from the stack.
                        com.example.ui.detail.MovieDetailScreen(screen.media, onBackClick = goBack, onPlayClick = { media, episode, language -> navigate(Screen.Player(media, episode, initialAudioLanguage = language)) }, onMediaClick = openMedia, onActorClick = { name, avatar -> navigate(Screen.Celebrity(name, avatar)) }, onUpgradeClick = { selectTab(Screen.Profile("MAIN")) }, onViewDownloadsClick = { selectTab(Screen.Downloads) })
                    }

                    is Screen.Celebrity -> {
                        com.example.ui.detail.CelebrityDetailScreen(screen.actorName, screen.actorAvatar, onBackClick = goBack, onMediaClick = openMergedMedia, onCelebrityClick = { name, avatar -> navigate(Screen.Celebrity(name, avatar)) })
                    }

                    is Screen.Collection -> {
                        com.example.ui.collection.CollectionScreen(screen.collectionId, onBackClick = goBack, onMediaClick = openMedia, onPlayClick = openMergedMedia)
                    }

                    is Screen.Ranking -> {
                        com.example.ui.ranking.RankingScreen(screen.type, screen.categoryId, onBackClick = goBack, onPlayClick = openMergedMedia, onMediaClick = openMedia)
                    }

                    is Screen.Filter -> {
                        // Example: [Home, Filter(s0)] becomes [Home] after goBack, then [Home,
                        // Filter(saved)], then [Home, Filter(saved), MovieDetail]. Back from the
                        // detail then returns to the filter with its saved state.
                        com.example.ui.filter.FilterScreen(screen.category, screen.genre, screen.language, screen.country, screen.sort, screen.savedState, onBackClick = goBack, onMediaClick = { media, saved -> goBack(); navigate(screen.copy(savedState = saved)); openMedia(media) })
                    }

                    is Screen.Player -> {
                        com.example.ui.player.PlayerScreen(
                            screen.media, screen.episode, screen.localPlaybackUri, screen.fromWatchHistory, screen.initialAudioLanguage,
                            onBack = goBack,
                            onMediaClick = openMedia,
                            onCastClick = { name, avatar -> navigate(Screen.Celebrity(name, avatar.orEmpty())) },
                            onNavigateToInvite = { navigate(Screen.Profile("INVITE")) },
                            onUpgradeClick = { selectTab(Screen.Profile("MAIN")) }
                        )
                    }

                    is Screen.LiveTv -> {
                        com.example.ui.player.LiveTvPlayerScreen(screen.channelId, onBack = goBack)
                    }

                    is Screen.Downloads -> {
                        // Offline items open a player screen built by offlinePlayerScreen rather
                        // than a plain Screen.Player.
                        com.example.ui.download.DownloadScreen(
                            onPlayOfflineClick = { item -> navigate(com.example.ui.download.offlinePlayerScreen(item)) },
                            onMediaClick = openMedia,
                            onBrowseClick = { selectTab(Screen.Home) },
                            modifier = Modifier.fillMaxSize()
                        )
                    }

                    is Screen.Profile -> {
                        // Each sub-screen is pushed as its own Profile entry, so back leaves one
                        // level at a time. Resuming from Profile marks the player as started from
                        // watch history.
                        com.example.ui.profile.ProfileScreen(
                            subScreen = screen.subScreen,
                            onOpenSubScreen = { navigate(Screen.Profile(it)) },
                            onBack = goBack,
                            onResumeMedia = { media -> navigate(Screen.Player(media, fromWatchHistory = true)) },
                            onPlayMedia = openMergedMedia,
                            onMediaClick = openMedia
                        )
                    }

                    is Screen.Community -> {
                        com.example.ui.profile.CommunityScreen(onBack = goBack)
                    }

                    is Screen.MandatoryUpdate -> {
                        // onLater is goBack, so this update screen can be left the same way as any
                        // pushed screen.
                        com.example.ui.update.MandatoryUpdateScreen(screen.updateInfo, onLater = goBack)
                    }

                    is Screen.FightZone -> {
                        com.example.ui.fight.FightZoneScreen(onMediaClick = openMedia, onSearchClick = { navigate(Screen.Search) })
                    }

                    is Screen.NovelHub -> {
                        com.example.ui.novel.NovelHubScreen(onBack = goBack)
                    }

                    is Screen.AiScanner -> {
                        com.example.ui.ai.AiScannerScreen(onBack = goBack)
                    }

                    is Screen.ShortTv -> {
                        // No short-video screen exists: the title it names plays in the player.
                        LaunchedEffect(screen) {
                            // The id resolves only from the local repository. The ShortTv entry is
                            // popped before the player is pushed, so back from the player skips
                            // it. If no media is found, only the pop happens.
                            val media = screen.initialMediaId?.let { com.example.data.RustBoxRepository.getMediaById(it) }
                            goBack()
                            media?.let { navigate(Screen.Player(it)) }
                        }
                    }
                }
            }
            // The bar shows only on Home, Downloads and Profile("MAIN"); Profile sub-screens hide
            // it.
            if (screen == Screen.Home || screen == Screen.Downloads || screen == Screen.Profile("MAIN")) {
                RustBoxBottomNavBar(screen, selectTab)
            }
        }

        // Mini and floating player over the other screens.
        if (screen !is Screen.Player && screen != Screen.Splash) {
            // The floating flag chooses between the floating window and the bottom mini bar.
            val floating by RustBoxPlayerManager.isInAppFloatingActive.collectAsState()
            // Expanding pushes a Player with the current media and episode, or does nothing when
            // no media is loaded. The trailing Unit keeps the lambda's type () -> Unit.
            val expandPlayer = { RustBoxPlayerManager.currentMedia.value?.let { navigate(Screen.Player(it, RustBoxPlayerManager.currentEpisode.value)) }; Unit }
            if (floating) {
                com.example.ui.player.FloatingVideoMiniPlayer(onExpandPlayer = expandPlayer)
            } else {
                // The 60.dp bottom padding equals the bottom bar's height, so on the tab screens
                // the mini bar sits above the bar.
                com.example.ui.player.MiniPlayerBar(expandPlayer, Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 60.dp))
            }
        }
    }

    // The dialogs are drawn after the Box, on top of every screen including the splash, but not
    // while the device is blocked.
    BackgroundDownloadDialogs()
}

/**
 * The in-app screen a notification's link names by its last path segments (such as
 * rustbox://fightzone or https://app.example/shorttv/ID), or null for a link to open outside.
 */
internal fun deepLinkScreen(url: String): Screen? {
    val segments = android.net.Uri.parse(url).let { listOfNotNull(it.host) + it.pathSegments }
    // Keywords match case-insensitively, while an extracted id keeps its case. A link with neither
    // host nor path gives null.
    return when (segments.lastOrNull()?.lowercase()) {
        "fightzone" -> Screen.FightZone
        "novels" -> Screen.NovelHub
        "ai-scanner" -> Screen.AiScanner
        "sports" -> Screen.Sports
        "shorttv" -> Screen.ShortTv()
        else -> if (segments.getOrNull(segments.size - 2)?.lowercase() == "shorttv") Screen.ShortTv(segments.last()) else null
    }
}

/**
 * The bar of the top-level screens: Home, Downloads and Me. The selected tab is drawn in the brand
 * colour.
 */
@Composable
fun RustBoxBottomNavBar(currentScreen: Screen, onSelect: (Screen) -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(charcoal).navigationBarsPadding().height(60.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        BottomNavItem("Home", RustBoxIcons.home, currentScreen == Screen.Home) { onSelect(Screen.Home) }
        BottomNavItem("Downloads", RustBoxIcons.downloads, currentScreen == Screen.Downloads) { onSelect(Screen.Downloads) }
        // Me is marked selected on any Profile screen, and tapping it always opens the MAIN
        // sub-screen.
        BottomNavItem("Me", RustBoxIcons.profile, currentScreen is Screen.Profile) { onSelect(Screen.Profile("MAIN")) }
    }
}

@Composable
private fun BottomNavItem(label: String, icon: androidx.compose.ui.graphics.vector.ImageVector, selected: Boolean, onClick: () -> Unit) {
    // Both the icon and the label take this tint.
    val color = if (selected) brandPrimary else mutedGray
    Column(
        Modifier.clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(22.dp))
        Text(label, color = color, fontSize = 11.sp)
    }
}

/**
 * The first download asks before downloads may run in the background; "Continue" starts the parked
 * downloads. Without notification permission, a note says once that progress won't show in the status
 * bar.
 */
@Composable
private fun BackgroundDownloadDialogs() {
    val context = LocalContext.current
    // Every parked request is kept in this list, and the dialog stays up while the list is not
    // empty.
    val pending by RustBoxDownloadManager.pendingDownloadRequest.collectAsState()
    var showNotificationNote by remember { mutableStateOf(false) }

    // Dismissing the dialog or tapping "Not now" clears the parked requests without starting any.
    // "Continue" clears them first, then starts each one directly.
    pending.takeIf { it.isNotEmpty() }?.let { requests ->
        AlertDialog(
            onDismissRequest = { RustBoxDownloadManager.clearPendingDownloadRequest() },
            containerColor = charcoal,
            title = MainActivitySingletons.backgroundDownloadsTitle,
            text = MainActivitySingletons.allowDownloadsText,
            confirmButton = {
                TextButton(onClick = {
                    RustBoxDownloadManager.markBackgroundExplanationSeen(context)
                    RustBoxDownloadManager.clearPendingDownloadRequest()
                    requests.forEach { request -> RustBoxDownloadManager.startDownloadDirect(
                        context, request.media, request.quality, request.episodeTitle, request.episode, request.seasonNumber
                    ) }
                    if (!RustBoxNotificationManager.hasNotificationPermission(context) &&
                        !RustBoxDownloadManager.hasSeenNotificationImpact(context)
                    ) {
                        // The note is raised only when notification permission is missing and the
                        // note has not been seen before.
                        showNotificationNote = true
                    }
                }, content = MainActivitySingletons.continueButton)
            },
            dismissButton = {
                TextButton(
                    onClick = { RustBoxDownloadManager.clearPendingDownloadRequest() },
                    content = MainActivitySingletons.notNowButton
                )
            }
        )
    }

    if (showNotificationNote) {
        // close marks the note as seen, so it shows once even if it is dismissed by tapping
        // outside.
        val close = {
            RustBoxDownloadManager.markNotificationImpactSeen(context)
            showNotificationNote = false
        }
        // "Open settings" closes the note first, then opens this app's own notification settings
        // page.
        AlertDialog(
            onDismissRequest = close,
            containerColor = charcoal,
            title = MainActivitySingletons.notificationPermissionTitle,
            text = MainActivitySingletons.withoutPermissionText,
            confirmButton = {
                TextButton(onClick = {
                    close()
                    context.startActivity(
                        Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
                    )
                }, content = MainActivitySingletons.openSettingsButton)
            },
            dismissButton = { TextButton(onClick = close, content = MainActivitySingletons.gotItButton) }
        )
    }
}
