/*
 * Routes the Me tab's string sub-screen names to their pages and draws the main Me page along with
 * shared row and bar helpers. meSubScreenName turns a MeSubScreen into the upper snake-case name
 * that ProfileScreen receives, and meSubScreensByName maps those names back, so open in any page
 * and the routing here agree on one spelling. MeMainScreen reads the user, tier, config and watch
 * history, re-reads the history on each resume, and offers rows that open the other pages or the
 * invite code dialog. MeMenuRow, MeSwitchRow and MeTopBar are also used by the other profile pages
 * shown here.
 */
package com.example.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.AppConfigManager
import com.example.data.DeviceUserManager
import com.example.data.RustBoxEntitlementManager
import com.example.data.RustBoxRepository
import com.example.model.MediaItem
import com.example.ui.components.RustBoxIcons
import com.example.ui.feedback.FeedbackDialog
import com.example.ui.referral.InviteFriendsScreen
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandGold
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.cardGray
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack
import com.example.ui.wallet.WalletScreen

/** The name Screen.Profile carries for a sub-screen: Main is "MAIN", WatchHistory is "WATCH_HISTORY". */
internal fun meSubScreenName(subScreen: MeSubScreen): String =
    subScreen.toString().replace(Regex("(?<=[a-z])(?=[A-Z])"), "_").uppercase()

/**
 * Keys are made by meSubScreenName itself, so they match whatever open produces. When toString
 * gives the simple name, TvDownload becomes Tv_Download and then TV_DOWNLOAD, and AboutUs becomes
 * ABOUT_US. A MeSubScreen left out of this list has no entry and falls back to Main in
 * ProfileScreen. If two values ever produced the same name, associateBy would keep the later one.
 */
private val meSubScreensByName = listOf(
    MeSubScreen.Main, MeSubScreen.Notifications, MeSubScreen.Messages, MeSubScreen.WatchHistory,
    MeSubScreen.MyList, MeSubScreen.PrivacyPolicy, MeSubScreen.UserAgreement, MeSubScreen.Settings,
    MeSubScreen.Community, MeSubScreen.Feedback, MeSubScreen.PrivacySettings, MeSubScreen.WatchOptions,
    MeSubScreen.TvDownload, MeSubScreen.AboutUs
).associateBy(::meSubScreenName)

/**
 * The Me tab and the pages it opens. [subScreen] names a [MeSubScreen] ("MAIN", "WATCH_HISTORY", …),
 * or one of the pages beside them: "INVITE" (invite friends), "WALLET" (rewards and membership) and
 * "MOVIE_REQUESTS". An unknown name shows the main page. Watch history hands its titles to
 * [onResumeMedia], an available movie request to [onPlayMedia], My List to [onMediaClick].
 */
@Composable
fun ProfileScreen(
    subScreen: String,
    onOpenSubScreen: (String) -> Unit,
    onBack: () -> Unit,
    onResumeMedia: (MediaItem) -> Unit,
    onPlayMedia: (MediaItem) -> Unit,
    onMediaClick: (MediaItem) -> Unit,
) {
    // Wraps onOpenSubScreen so the pages below can name a MeSubScreen; the value is turned into
    // the same string this function later routes on.
    val open: (MeSubScreen) -> Unit = { onOpenSubScreen(meSubScreenName(it)) }
    // The three extra pages are matched as literal strings before the map lookup, since they have
    // no MeSubScreen value. Any other string that is not a key, including an empty one, shows the
    // main page.
    when (subScreen) {
        "INVITE" -> InviteFriendsScreen(onBackClick = onBack, bottomContentPadding = 0.dp)
        "WALLET" -> WalletScreen(onBack = onBack)
        "MOVIE_REQUESTS" -> MovieRequestsScreen(onBack = onBack, onPlayMedia = onPlayMedia)
        else -> when (meSubScreensByName[subScreen] ?: MeSubScreen.Main) {
            // The main page gets both callbacks: open for MeSubScreen pages, and onOpenSubScreen
            // for the literal WALLET, INVITE and MOVIE_REQUESTS names. Its onPlayMedia parameter
            // receives onResumeMedia.
            MeSubScreen.Main -> MeMainScreen(open, onOpenSubScreen, onResumeMedia)
            // Notifications and Messages use the same announcements screen under two titles.
            MeSubScreen.Notifications -> AnnouncementsScreen("Notifications", onBack)
            MeSubScreen.Messages -> AnnouncementsScreen("Messages", onBack)
            MeSubScreen.WatchHistory -> WatchHistoryScreen(onBack, onResumeMedia)
            MeSubScreen.MyList -> MyListScreen(onBack, onMediaClick)
            MeSubScreen.PrivacyPolicy -> PrivacyPolicyScreen(onBack)
            MeSubScreen.UserAgreement -> UserAgreementScreen(onBack)
            MeSubScreen.Settings -> SettingsScreen(onBack, open)
            MeSubScreen.Community -> CommunityScreen(onBack)
            // Feedback has no page of its own. The main page stays drawn underneath with the
            // dialog over it, and dismissing the dialog calls onBack.
            MeSubScreen.Feedback -> {
                MeMainScreen(open, onOpenSubScreen, onResumeMedia)
                FeedbackDialog(onDismiss = onBack)
            }
            MeSubScreen.PrivacySettings -> PrivacySettingsScreen(onBack, open)
            MeSubScreen.WatchOptions -> WatchOptionsScreen(onBack)
            MeSubScreen.TvDownload -> TvDownloadScreen(onBack)
            MeSubScreen.AboutUs -> AboutUsScreen(onBack, open)
        }
    }
}

/**
 * The Me page: the device user and membership tier, the invite banner, recent watch history and
 * the menu of sub-screens. History and tier are read again each time the page resumes.
 */
@Composable
private fun MeMainScreen(
    open: (MeSubScreen) -> Unit,
    onOpenSubScreen: (String) -> Unit,
    onPlayMedia: (MediaItem) -> Unit,
) {
    val context = LocalContext.current
    // Passed on as the State object rather than its value, so the history row builder receives the
    // holder itself.
    val allMedia = RustBoxRepository.mediaList.collectAsState()
    val tier by RustBoxEntitlementManager.tier.collectAsState()
    val config by AppConfigManager.currentConfig.collectAsState()
    // The name and device id are read once when the page enters composition. A change made
    // elsewhere shows only after the page is recreated.
    val userName = remember { DeviceUserManager.getUserName(context) }
    val deviceId = remember { DeviceUserManager.getDeviceId(context) }
    // Seeded with the stored history at first composition, then replaced on every ON_RESUME by the
    // observer below, so titles watched on another screen appear when the user returns.
    val history = remember { mutableStateOf(DeviceUserManager.getWatchHistory(context)) }
    var showInviteCode by remember { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the old effect is disposed and a new
    // observer is added to the new owner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) history.value = DeviceUserManager.getWatchHistory(context)
        }
        // A lifecycle registry brings a newly added observer up to its current state. If the owner
        // is already resumed, the observer gets ON_RESUME at once and the history is read a second
        // time.
        lifecycleOwner.lifecycle.addObserver(observer)
        // This value is the effect's dispose result; it is given the owner and the observer
        // registered above.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    val membership = config.membership
    // The tier is upper-cased before matching, so free or Premium also match. Any other value,
    // including an empty string, falls through to the VIP texts. The plan card still shows the raw
    // tier string unchanged.
    val (planTitle, planSubtitle) = when (tier.uppercase()) {
        "FREE" -> membership.freeTitle to membership.freeSubtitle
        "PREMIUM" -> membership.premiumTitle to membership.premiumSubtitle
        else -> membership.vipTitle to membership.vipSubtitle
    }

    // Each item has a fixed key, so when the invite banner appears or disappears, the user, plan,
    // history and menu items keep their identity and state.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(pureBlack),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item(key = "user") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(56.dp).clip(CircleShape).background(cardGray),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(RustBoxIcons.profile, contentDescription = null, tint = brandPrimary, modifier = Modifier.size(28.dp))
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the name column the leftover width, which pushes the two icon
                // buttons to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(userName, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
                    Text("ID: $deviceId", color = mutedGray, fontSize = 12.sp, fontFamily = appFontFamily)
                }
                IconButton(onClick = { open(MeSubScreen.Notifications) }) {
                    Icon(RustBoxIcons.announcements, contentDescription = "Notifications", tint = Color.White)
                }
                IconButton(onClick = { open(MeSubScreen.Settings) }) {
                    Icon(RustBoxIcons.settings, contentDescription = "Settings", tint = Color.White)
                }
            }
        }
        item(key = "plan") {
            // Clip then background gives a rounded card. clickable comes before padding, so taps
            // on the 14 dp padding also open WALLET.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardGray)
                    .clickable { onOpenSubScreen("WALLET") }.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(RustBoxIcons.crown, contentDescription = null, tint = brandGold, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(planTitle, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
                    Text(planSubtitle, color = mutedGray, fontSize = 12.sp, fontFamily = appFontFamily)
                }
                Text(tier, color = brandGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The invite banner and its key exist only while bannerEnabled is true in the current
        // config.
        if (config.banners.bannerEnabled) {
            item(key = "invite") {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(brandPrimary.copy(alpha = 0.15f))
                        .clickable { onOpenSubScreen("INVITE") }.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(RustBoxIcons.trophy, contentDescription = null, tint = brandPrimary, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(config.banners.promoText, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
                        Text(config.banners.promoSubtext, color = mutedGray, fontSize = 12.sp, fontFamily = appFontFamily)
                    }
                    Text(config.banners.buttonText, color = brandPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        item(key = "history") {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Watch History", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily, modifier = Modifier.weight(1f))
                    Text("See all", color = brandPrimary, fontSize = 13.sp, modifier = Modifier.clickable { open(MeSubScreen.WatchHistory) }.padding(4.dp))
                }
                Spacer(Modifier.height(8.dp))
                // An empty history shows a hint instead of an empty horizontal list.
                if (history.value.isEmpty()) {
                    Text("Titles you watch show up here.", color = mutedGray, fontSize = 12.sp)
                } else {
                    val items = history.value
                    val itemContent = MeMainScreenItemContent(items, allMedia, onPlayMedia)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // No key is given, so entries are identified by their position in the
                        // history list.
                        items(items.size) { index ->
                            itemContent(this, index)
                        }
                    }
                }
            }
        }
        item(key = "menu") {
            Column(Modifier.clip(RoundedCornerShape(12.dp)).background(cardGray)) {
                MeMenuRow(RustBoxIcons.heart, "My List") { open(MeSubScreen.MyList) }
                MeMenuRow(RustBoxIcons.film, "Request Movie or Series") { onOpenSubScreen("MOVIE_REQUESTS") }
                // The invite code dialog is local state, not a sub-screen name, so opening it
                // leaves subScreen unchanged.
                MeMenuRow(RustBoxIcons.redeemCode, "Enter Invite Code") { showInviteCode = true }
                MeMenuRow(RustBoxIcons.user, "Community") { open(MeSubScreen.Community) }
                MeMenuRow(RustBoxIcons.send, "Messages") { open(MeSubScreen.Messages) }
                MeMenuRow(RustBoxIcons.alert, "Feedback") { open(MeSubScreen.Feedback) }
                MeMenuRow(RustBoxIcons.tv, "TV Download") { open(MeSubScreen.TvDownload) }
                MeMenuRow(RustBoxIcons.sparkles, "About Us") { open(MeSubScreen.AboutUs) }
            }
        }
    }

    // onSuccess does nothing here, so showInviteCode goes back to false only when the dialog calls
    // onDismiss.
    if (showInviteCode) {
        EnterInviteCodeDialog(
            onDismiss = { showInviteCode = false },
            onSuccess = {}
        )
    }
}

/** One row of a menu card: icon, label and a chevron. */
@Composable
internal fun MeMenuRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clickable is applied before padding, so the whole padded row is the touch target. The
    // label's weight pushes the chevron to the end.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = brandPrimary, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(label, color = Color.White, fontSize = 14.sp, fontFamily = appFontFamily, modifier = Modifier.weight(1f))
        Icon(RustBoxIcons.chevronRight, contentDescription = null, tint = mutedGray, modifier = Modifier.size(18.dp))
    }
}

/** A settings row with a switch; the whole row toggles it. */
@Composable
internal fun MeSwitchRow(label: String, description: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The row and the Switch both call onCheckedChange: the row passes the negation of checked,
    // and the Switch passes its new value. The row holds no state, so the caller must feed the new
    // value back in as checked or the switch will not move.
    Row(
        Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }.padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(label, color = Color.White, fontSize = 14.sp, fontFamily = appFontFamily)
            Text(description, color = mutedGray, fontSize = 12.sp, fontFamily = appFontFamily)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = brandPrimary)
        )
    }
}

/** The bar above each sub-screen: its back icon, title and actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MeTopBar(
    title: String,
    onBack: () -> Unit,
    backIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // backIcon becomes the IconButton's content, so the button supplies the click and touch area
    // around whatever icon is passed. actions defaults to an empty row.
    TopAppBar(
        title = { Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily) },
        navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = pureBlack)
    )
}
