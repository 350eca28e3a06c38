/*
 * Renders the invite-friends screen from the state of an InviteViewModel, collected into `ui` so
 * that each emission recomposes the list. Three remembered flags open the how-it-works sheet, the
 * all-referrals sheet and the enter-code dialog. These are drawn after the main Box, so they sit
 * over the list. The hero card and the activity card both use the copy and share helpers at the
 * end of the file. They read `ui.code` and `ui.inviteLink` when clicked. A pull gesture calls
 * `vm.refresh()`, and so does a successful code entry in the dialog.
 */
package com.example.ui.referral

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.profile.EnterInviteCodeDialog

// ============================================================================
// Main Screen
// ============================================================================

/**
 * "Invite Friends" screen: a pull-to-refresh LazyColumn of keyed sections,
 * plus the how-it-works sheet, the all-referrals sheet and the enter-code dialog.
 */
@Composable
fun InviteFriendsScreen(
    onBackClick: () -> Unit,
    initiallyShowHowItWorks: Boolean = false,
    vm: InviteViewModel = viewModel(),
    bottomContentPadding: Dp = 80.dp,
) {
    // Collection pauses while the lifecycle is below STARTED, so the list only recomposes from new
    // emissions while the screen is visible.
    val ui by vm.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current

    // These flags live in plain `remember`, so they survive recomposition but reset when the
    // composition is recreated; `initiallyShowHowItWorks` is read only on the first composition.
    var showHowItWorks   by remember { mutableStateOf(initiallyShowHowItWorks) }
    var showEnterCode    by remember { mutableStateOf(false) }
    var showAllReferrals by remember { mutableStateOf(false) }

    // The Box fills the screen and hosts only the refresh container; the sheets and dialog below
    // are composed outside it.
    Box(modifier = Modifier.fillMaxSize().proBackground()) {
        PullToRefreshBox(
            isRefreshing = ui.isRefreshing,
            onRefresh    = { vm.refresh() },
            modifier     = Modifier.fillMaxSize(),
        ) {
            // `widthIn(max = 480.dp)` with TopCenter alignment keeps the column centred on wide
            // screens. The bottom padding adds 24dp to the caller's value; with the default 80dp,
            // the last item can scroll 104dp above the bottom edge.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .widthIn(max = 480.dp)
                    .align(Alignment.TopCenter),
                contentPadding = PaddingValues(
                    start  = 16.dp,
                    top    = 8.dp,
                    end    = 16.dp,
                    bottom = bottomContentPadding + 24.dp,
                ),
                // spacedBy gives uniform spacing between the keyed items.
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                // ── 1. Top app bar.
                item(key = "topbar", contentType = "topbar") {
                    // The top bar is a list item rather than a fixed bar, so it scrolls away with
                    // the content.
                    InviteTopBar(
                        onBackClick      = onBackClick,
                        onHowItWorksClick = { showHowItWorks = true },
                    )
                }

                // ── 1.5 PRO status line.
                item(key = "status", contentType = "status") {
                    ProStatusLine(
                        proActive       = ui.proActive,
                        proExpiryText   = ui.proExpiryFormatted,
                    )
                }

                // ── 2. HERO CARD.
                //    During loading, swap to a skeleton.
                item(key = "hero", contentType = "hero") {
                    // The fade runs for 250ms whenever `isLoading` flips, swapping the skeleton
                    // and the real card.
                    Crossfade(
                        targetState = ui.isLoading,
                        animationSpec = tween(250),
                        label = "heroCrossfade",
                    ) { loading ->
                        if (loading) {
                            HeroSkeleton()
                        } else {
                            // The lambdas read `ui` when they run, so a copy or share after a
                            // refresh uses the latest code and link.
                            HeroCard(
                                ui = ui,
                                onCopyCode = {
                                    copyInviteClipboard(
                                        context, "Referral Code",
                                        ui.code, haptics,
                                    )
                                },
                                onShareCode = {
                                    shareInviteText(context, ui.code, ui.inviteLink)
                                },
                                onCopyLink = {
                                    copyInviteClipboard(
                                        context, "Invite Link",
                                        ui.inviteLink, haptics,
                                    )
                                },
                            )
                        }
                    }
                }

                // ── 3. OFFER STRIP.
                item(key = "offer", contentType = "offer") {
                    OfferStrip(daysLeft = ui.offerDaysLeft)
                }

                // ── 4. SECTION HEADER + TIER CARDS.
                //    Each tier card is keyed by its id.
                item(key = "tiers_header", contentType = "header") {
                    SectionHeader(
                        title = "Unlock Pro",
                        trailing = "${ui.verifiedCount} verified",
                    )
                }

                // Each key is prefixed with "tier_" so it cannot collide with the fixed item keys.
                // Two tiers with the same id would give duplicate keys, which LazyColumn rejects
                // at runtime.
                items(
                    items = ui.tiers,
                    key   = { t: TierUi -> "tier_${t.id}" },
                    contentType = { _: TierUi -> "tier_card" },
                ) { tier: TierUi ->
                    TierCard(tier = tier)
                }

                // ── 5. COMPARE TABLE.
                item(key = "compare_table", contentType = "table") {
                    CompareTable()
                }

                // ── 6. REDEEM ANOTHER CODE — secondary action.
                item(key = "redeem", contentType = "redeem") {
                    RedeemRow(onClick = { showEnterCode = true })
                }

                // ── 7. REFERRAL ACTIVITY CARD.
                item(key = "activity", contentType = "activity") {
                    // The share button here sends the same text as the hero card's share action.
                    ReferralActivityCard(
                        referrals          = ui.referrals,
                        onViewAll          = { showAllReferrals = true },
                        onShareInviteClick = {
                            shareInviteText(context, ui.code, ui.inviteLink)
                        },
                    )
                }
            }
        }
    }

    // ── Bottom sheets.
    if (showHowItWorks) {
        HowItWorksBottomSheet(
            onDismiss = { showHowItWorks = false },
        )
    }
    // The sheet gets the same `ui.referrals` list as the activity card, so both show the same
    // data.
    if (showAllReferrals) {
        AllReferralsBottomSheet(
            referrals = ui.referrals,
            onDismiss = { showAllReferrals = false },
        )
    }
    // On success, the dialog closes before the refresh is requested, so the refreshed state
    // reaches the list without the dialog on top.
    if (showEnterCode) {
        EnterInviteCodeDialog(
            onDismiss = { showEnterCode = false },
            onSuccess = {
                showEnterCode = false
                vm.refresh()
            },
        )
    }
}

// ============================================================================
// Helpers
// ============================================================================

/**
 * Copies [text] to the clipboard with a long-press haptic; below Android 13
 * a toast confirms the copy. Blank text is ignored and errors are swallowed.
 */
private fun copyInviteClipboard(
    context: Context,
    label: String,
    text: String,
    haptics: HapticFeedback? = null,
) {
    // Blank input exits before the clipboard, haptic or toast code runs, so nothing happens at
    // all.
    if (text.isBlank()) return
    try {
        // A safe cast gives null if the service is not a ClipboardManager. The copy is then
        // skipped, but the haptic and the toast still fire.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // The label is prefixed into the clip's description; for example, "Invite Link" becomes
        // "RustBox Invite Link".
        val clip = ClipData.newPlainText("RustBox $label", text)
        cm?.setPrimaryClip(clip)
        haptics?.performHapticFeedback(HapticFeedbackType.LongPress)
        // From Android 13 (TIRAMISU) the system shows its own clipboard confirmation, so the toast
        // appears only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(context, "$label copied!", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
    }
}

/**
 * Builds a plain-text message from the code and link and opens a share chooser; the code and link
 * are inserted as given, even if empty.
 */
internal fun shareInviteText(context: Context, code: String, link: String) {
    // With code "X1" and link "L", the text ends "Use my code X1: L".
    val shareText = "Join me on RustBox and get Pro free! Use my code $code: $link"
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, shareText)
        type = "text/plain"
    }
    // Wrapping the intent in a chooser shows the app picker every time, even if the user has set a
    // default share target.
    context.startActivity(Intent.createChooser(sendIntent, "Share RustBox Invitation"))
}
