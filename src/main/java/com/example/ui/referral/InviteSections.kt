/*
 * Draws the invite-friends screen as a set of stateless composables: each one only shows the
 * values it is given and hands every tap back through the callbacks it receives, so copying,
 * sharing, opening or dismissing the sheets and navigation all happen in the caller. Most colours,
 * shapes, spacing and font sizes come from InviteTokens. proBackground and inviteCard share the
 * screen backdrop and the card look. The hero card, tier cards, comparison table and referral list
 * all read from UI models built elsewhere, and the comparison rows are a fixed list defined here.
 */
package com.example.ui.referral

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.appFontFamily

/** One side of a comparison line: included, not included, or a value. */
sealed class Cell {
    /**
     * Check and Cross carry no data, so each is a single object; CompareCell draws Check with its
     * column's tint and always draws Cross in grey.
     */
    data object Check : Cell()
    data object Cross : Cell()
    /**
     * Value is drawn as bold text in the column's tint, so a cell can show a level such as a
     * quality or a count instead of a tick or cross.
     */
    data class Value(val text: String) : Cell()
}

/** The free plan against Pro, as the entitlement code grants them. */
private val compareRows = listOf(
    FeatureRow(Icons.Filled.HighQuality, "Max quality", Cell.Value("480p"), Cell.Value("4K")),
    FeatureRow(Icons.Filled.Download, "Daily downloads", Cell.Value("3"), Cell.Value("Unlimited"), hasQuestionBadge = true),
    FeatureRow(Icons.Filled.Tv, "Full HD & 4K streams", Cell.Cross, Cell.Check),
)

/**
 * Fills the receiver with a top-to-bottom gradient through three theme colours; it is internal so
 * the screen that hosts these sections can put it behind them.
 */
internal fun Modifier.proBackground(): Modifier =
    background(Brush.verticalGradient(listOf(InviteTokens.BgTop, InviteTokens.BgMid, InviteTokens.BgBottom)))

/**
 * The clip comes before the background so the fill follows the rounded card shape; if background
 * came first its corners would stay square. The border is then drawn on the same shape.
 */
private fun Modifier.inviteCard(): Modifier =
    clip(InviteTokens.ShapeCard).background(InviteTokens.SurfaceCard).border(1.dp, InviteTokens.BorderCard, InviteTokens.ShapeCard)

@Composable
internal fun InviteTopBar(onBackClick: () -> Unit, onHowItWorksClick: () -> Unit) {
    // The title takes the leftover width, which pushes the help button to the far end of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }
        // The text style carries a gradient brush, and the explicit size, weight and font given
        // here are merged over that style.
        Text(
            "Invite Friends",
            style = TextStyle(brush = InviteTokens.GoldTextBrush),
            fontSize = InviteTokens.FontTitle,
            fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily,
            modifier = Modifier.weight(1f)
        )
        IconButton(onClick = onHowItWorksClick) {
            Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = "How it works", tint = Color.White)
        }
    }
}

@Composable
internal fun ProStatusLine(proActive: Boolean, proExpiryText: String) {
    // The branches are tried in order, so an active plan with a non-blank expiry text gets the
    // longer line. An active plan with a blank expiry shows just "PRO active", and an inactive
    // plan shows the free line whatever the expiry text holds.
    val text = when {
        proActive && proExpiryText.isNotBlank() -> "PRO active · $proExpiryText"
        proActive -> "PRO active"
        else -> "Free plan · verified friends unlock Pro"
    }
    // The line is gold while Pro is active and lavender on the free plan.
    Text(text, color = if (proActive) InviteTokens.GoldMid else InviteTokens.LavenderCheck, fontSize = InviteTokens.FontCaption, fontFamily = appFontFamily)
}

@Composable
internal fun HeroSkeleton() {
    // An empty card with a fixed height of 220 dp and the shared card look; it holds no content.
    Box(Modifier.fillMaxWidth().height(220.dp).inviteCard())
}

/** The invite code and link with copy and share, and the invited, verified and earned counts. */
@Composable
internal fun HeroCard(ui: InviteUiState, onCopyCode: () -> Unit, onShareCode: () -> Unit, onCopyLink: () -> Unit) {
    // Builds the card style by hand instead of calling inviteCard because its border takes a brush
    // instead of the plain card border colour; it also adds padding and centres its children.
    Column(
        Modifier.fillMaxWidth().clip(InviteTokens.ShapeCard).background(InviteTokens.SurfaceCard)
            .border(1.dp, InviteTokens.HeroBorderBrush, InviteTokens.ShapeCard).padding(InviteTokens.Space20),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Your invite code", color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontCaption, fontFamily = appFontFamily)
        Spacer(Modifier.height(InviteTokens.Space8))
        // The code is drawn at a fixed 30 sp with wide letter spacing and the gold gradient brush.
        Text(
            ui.code,
            style = TextStyle(brush = InviteTokens.GoldTextBrush),
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 3.sp,
            fontFamily = appFontFamily
        )
        Spacer(Modifier.height(InviteTokens.Space12))
        Row(horizontalArrangement = Arrangement.spacedBy(InviteTokens.Space12)) {
            PillButton("Copy code", Icons.Filled.ContentCopy, gold = false, onClick = onCopyCode)
            PillButton("Share", Icons.Filled.Share, gold = true, onClick = onShareCode)
        }
        Spacer(Modifier.height(InviteTokens.Space12))
        // The whole tile is one touch target for copying the link. Clipping before clickable keeps
        // the ripple inside the tile shape, and padding after clickable makes the padding part of
        // the touch area.
        Row(
            Modifier.fillMaxWidth().clip(InviteTokens.ShapeTile).background(InviteTokens.SurfaceTileUnselected)
                .clickable(onClick = onCopyLink).padding(InviteTokens.Space12),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The link takes the spare width and is cut to one line with an ellipsis, so a long
            // link never pushes the copy icon off the tile.
            Text(ui.inviteLink, color = Color.White, fontSize = InviteTokens.FontSmall, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(InviteTokens.Space8))
            Icon(Icons.Filled.ContentCopy, contentDescription = "Copy link", tint = InviteTokens.Cyan, modifier = Modifier.size(16.dp))
        }
        Spacer(Modifier.height(InviteTokens.Space16))
        // SpaceEvenly gives the three counts equal gaps; each number is turned into text with a
        // string template.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            HeroStat("${ui.totalInvited}", "Invited")
            HeroStat("${ui.verifiedCount}", "Verified")
            HeroStat("${ui.earnedProDays}", "Pro days")
        }
    }
}

@Composable
private fun HeroStat(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = Color.White, fontSize = InviteTokens.FontSection, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
        Text(label, color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontSmall, fontFamily = appFontFamily)
    }
}

@Composable
private fun PillButton(label: String, icon: androidx.compose.ui.graphics.vector.ImageVector, gold: Boolean, onClick: () -> Unit) {
    // The gold variant is filled with the gold brush and has no border; the other variant has only
    // a border and no fill. clickable comes after the clip so the ripple follows the pill shape.
    Row(
        Modifier.clip(InviteTokens.ShapePill)
            .then(if (gold) Modifier.background(InviteTokens.GoldBrush) else Modifier.border(1.dp, InviteTokens.BorderCard, InviteTokens.ShapePill))
            .clickable(onClick = onClick).padding(horizontal = InviteTokens.Space16, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Dark brown on gold and white on the outlined pill. The icon has no content description
        // because the label beside it already names the action.
        val color = if (gold) InviteTokens.DarkBrownText else Color.White
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(label, color = color, fontSize = InviteTokens.FontBody, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
    }
}

/** The days the invite offer still runs; nothing when no offer is known. */
@Composable
internal fun OfferStrip(daysLeft: Int?) {
    // A null value returns before anything is emitted, so the strip takes no space at all. Any
    // number, including 0, is shown as given, for example "0 days left".
    if (daysLeft == null) return
    Row(
        Modifier.fillMaxWidth().clip(InviteTokens.ShapeTile).background(InviteTokens.CyanGradient).padding(InviteTokens.Space12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Limited-time offer", color = Color.Black, fontSize = InviteTokens.FontBody, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("$daysLeft days left", color = Color.Black, fontSize = InviteTokens.FontCaption, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun SectionHeader(title: String, trailing: String) {
    // The title takes the spare width, so the trailing text always sits against the end of the
    // row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = Color.White, fontSize = InviteTokens.FontSection, fontWeight = FontWeight.Bold, fontFamily = appFontFamily, modifier = Modifier.weight(1f))
        Text(trailing, color = InviteTokens.GoldMid, fontSize = InviteTokens.FontCaption, fontFamily = appFontFamily)
    }
}

/** A reward tier: friends needed, Pro days earned, and progress towards it. */
@Composable
internal fun TierCard(tier: TierUi) {
    // Achieved tiers get the selected fill and border; in-progress and locked tiers look the same
    // apart from the marker chosen below.
    val achieved = tier.status == TierStatus.Achieved
    Column(
        Modifier.fillMaxWidth().clip(InviteTokens.ShapeTier)
            .background(if (achieved) InviteTokens.SurfaceTileSelected else InviteTokens.SurfaceTileUnselected)
            .then(
                if (achieved) Modifier.border(1.dp, InviteTokens.SelectedTileBorder, InviteTokens.ShapeTier)
                else Modifier.border(1.dp, InviteTokens.UnselectedTileBorder, InviteTokens.ShapeTier)
            )
            .padding(InviteTokens.Space16)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("${tier.rewardDays} days Pro", color = Color.White, fontSize = InviteTokens.FontBody, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
                Text("Invite ${tier.requiredFriends} verified friends", color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontCaption, fontFamily = appFontFamily)
            }
            // Only an in-progress tier shows a number, its remaining count, for example "2 to go";
            // achieved and locked tiers show an icon.
            when (tier.status) {
                TierStatus.Achieved -> Icon(Icons.Filled.Check, contentDescription = "Achieved", tint = InviteTokens.GoldMid)
                TierStatus.InProgress -> Text("${tier.remaining} to go", color = InviteTokens.Cyan, fontSize = InviteTokens.FontCaption, fontWeight = FontWeight.Bold)
                TierStatus.Locked -> Icon(Icons.Filled.Lock, contentDescription = "Locked", tint = InviteTokens.GreyCross)
            }
        }
        Spacer(Modifier.height(InviteTokens.Space8))
        // The indicator takes its value as a lambda, so tier.progress is read when the bar is
        // drawn. It is a fraction of the whole bar, so 0.6 fills three fifths.
        LinearProgressIndicator(
            progress = { tier.progress },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(InviteTokens.ShapePill),
            color = InviteTokens.GoldMid,
            trackColor = InviteTokens.BorderCard
        )
        Spacer(Modifier.height(4.dp))
        // Shows the raw counts, for example "3 / 5"; nothing here caps verified at
        // requiredFriends.
        Text("${tier.verified} / ${tier.requiredFriends}", color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontSmall)
    }
}

@Composable
internal fun CompareTable() {
    // The header and every row use the same weights, 1.6 : 1 : 1, so the columns line up. The
    // feature column gets 1.6 of 3.6 parts, about 44% of the width, and each plan column about
    // 28%.
    Column(Modifier.fillMaxWidth().inviteCard()) {
        Row(Modifier.fillMaxWidth().padding(InviteTokens.Space12), verticalAlignment = Alignment.CenterVertically) {
            Text("Feature", color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontCaption, modifier = Modifier.weight(1.6f))
            Text("Free", color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontCaption, modifier = Modifier.weight(1f))
            Text("Pro", color = InviteTokens.GoldMid, fontSize = InviteTokens.FontCaption, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        }
        // A divider is drawn before each row, so one line separates the header from the first row
        // and none follows the last row.
        for (row in compareRows) {
            HorizontalDivider(color = InviteTokens.BorderCard)
            Row(Modifier.fillMaxWidth().padding(InviteTokens.Space12), verticalAlignment = Alignment.CenterVertically) {
                Row(Modifier.weight(1.6f), verticalAlignment = Alignment.CenterVertically) {
                    Icon(row.icon, contentDescription = null, tint = InviteTokens.LavenderCheck, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(row.label, color = Color.White, fontSize = InviteTokens.FontCaption)
                    // A row with the badge flag gets a small grey " ?" after its label; the badge
                    // is text only and has no click handler.
                    if (row.hasQuestionBadge) Text(" ?", color = InviteTokens.GreyCross, fontSize = InviteTokens.FontSmall)
                }
                // Each plan cell is tinted with its column's background, so the free and Pro
                // columns read as bands down the table.
                Box(Modifier.weight(1f).background(InviteTokens.FreeCol)) { CompareCell(row.free, InviteTokens.LavenderCheck) }
                Box(Modifier.weight(1f).background(InviteTokens.ProCol)) { CompareCell(row.pro, InviteTokens.CreamGoldCheck) }
            }
        }
    }
}

@Composable
private fun CompareCell(cell: Cell, tint: Color) {
    when (cell) {
        // A Check cell takes the tint of its column, lavender for free and cream gold for Pro,
        // while a Cross cell ignores the tint.
        Cell.Check -> Icon(Icons.Filled.Check, contentDescription = "Included", tint = tint, modifier = Modifier.size(16.dp))
        Cell.Cross -> Icon(Icons.Filled.Close, contentDescription = "Not included", tint = InviteTokens.GreyCross, modifier = Modifier.size(16.dp))
        is Cell.Value -> Text(cell.text, color = tint, fontSize = InviteTokens.FontCaption, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun RedeemRow(onClick: () -> Unit) {
    // inviteCard comes before clickable so the ripple stays inside the rounded card, and padding
    // comes after so the whole padded row responds to taps.
    Row(
        Modifier.fillMaxWidth().inviteCard().clickable(onClick = onClick).padding(InviteTokens.Space16),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.Redeem, contentDescription = null, tint = InviteTokens.GoldMid)
        Spacer(Modifier.width(InviteTokens.Space12))
        Text("Have a code? Redeem it", color = Color.White, fontSize = InviteTokens.FontBody, fontFamily = appFontFamily, modifier = Modifier.weight(1f))
        Text("Redeem", color = InviteTokens.Cyan, fontSize = InviteTokens.FontCaption, fontWeight = FontWeight.Bold)
    }
}

/** The latest referrals, or an invitation to share when there are none. */
@Composable
internal fun ReferralActivityCard(referrals: List<ReferralUi>, onViewAll: () -> Unit, onShareInviteClick: () -> Unit) {
    // The background is clipped to the activity shape first, so the fill has rounded corners.
    Column(Modifier.fillMaxWidth().clip(InviteTokens.ShapeActivity).background(InviteTokens.SurfaceCard).padding(InviteTokens.Space16)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Referral activity", color = Color.White, fontSize = InviteTokens.FontSection, fontWeight = FontWeight.Bold, fontFamily = appFontFamily, modifier = Modifier.weight(1f))
            // "View all" only appears when there is at least one referral, so onViewAll is never
            // reachable on an empty list.
            if (referrals.isNotEmpty()) {
                Text("View all", color = InviteTokens.Cyan, fontSize = InviteTokens.FontCaption, modifier = Modifier.clickable(onClick = onViewAll).padding(4.dp))
            }
        }
        Spacer(Modifier.height(InviteTokens.Space8))
        // An empty list swaps the rows for a prompt and a Share pill, which calls
        // onShareInviteClick.
        if (referrals.isEmpty()) {
            Text("No referrals yet. Share your code to get started.", color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontCaption, fontFamily = appFontFamily)
            Spacer(Modifier.height(InviteTokens.Space12))
            PillButton("Share invite", Icons.Filled.Share, gold = true, onClick = onShareInviteClick)
        } else {
            // Shows the first three entries in the order the caller gave them. isLast is tested
            // against the shortened list, so with five referrals rows 0, 1 and 2 show, dividers
            // follow rows 0 and 1, and no divider sits under the third row.
            val latest = referrals.take(3)
            latest.forEachIndexed { index, referral -> ReferralItemRow(referral, isLast = index == latest.lastIndex) }
        }
    }
}

@Composable
internal fun ReferralItemRow(referral: ReferralUi, isLast: Boolean) {
    Column {
        Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // An 8 dp dot: gold for a verified referral, grey for a pending one.
            Box(Modifier.size(8.dp).clip(CircleShape).background(if (referral.verified) InviteTokens.GoldMid else InviteTokens.GreyCross))
            Spacer(Modifier.width(InviteTokens.Space12))
            Column(Modifier.weight(1f)) {
                // The friend is labelled only by the referral id, for example "Friend #12"; no
                // name is shown.
                Text("Friend #${referral.id}", color = Color.White, fontSize = InviteTokens.FontBody, fontFamily = appFontFamily)
                Text(referral.dateLabel, color = InviteTokens.LavenderCheck, fontSize = InviteTokens.FontSmall, fontFamily = appFontFamily)
            }
            Text(
                if (referral.verified) "Verified" else "Pending",
                color = if (referral.verified) InviteTokens.GoldMid else InviteTokens.LavenderCheck,
                fontSize = InviteTokens.FontCaption,
                fontWeight = FontWeight.Bold
            )
        }
        // The caller decides which row is last, so the list ends without a trailing divider.
        if (!isLast) HorizontalDivider(color = InviteTokens.BorderCard)
    }
}

/** The steps from a shared code to earned Pro days, with the tier targets of the view model. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HowItWorksBottomSheet(onDismiss: () -> Unit) {
    // The sheet stays on screen for as long as it is composed; onDismiss only reports a swipe-down
    // or a tap outside, and the caller has to stop composing the sheet to close it.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = InviteTokens.BgMid) {
        Column(Modifier.fillMaxWidth().padding(InviteTokens.Space20), verticalArrangement = Arrangement.spacedBy(InviteTokens.Space12)) {
            Text("How it works", color = Color.White, fontSize = InviteTokens.FontTitle, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
            HowItWorksStep("1", "Share your invite code or link with friends.")
            HowItWorksStep("2", "Your friend installs RustBox and enters your code.")
            HowItWorksStep("3", "Once your friend has watched for 10 minutes, the invite is verified.")
            // The friend counts and day amounts are fixed text and are not read from the tier
            // data, so this step has to be edited whenever the tiers change.
            HowItWorksStep("4", "5 verified friends unlock 60 days of Pro, 10 unlock 120 days and 25 unlock 365 days.")
            Spacer(Modifier.height(InviteTokens.Space16))
        }
    }
}

@Composable
private fun HowItWorksStep(number: String, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The step number sits centred in a 28 dp gold circle.
        Box(Modifier.size(28.dp).clip(CircleShape).background(InviteTokens.GoldBrush), contentAlignment = Alignment.Center) {
            Text(number, color = InviteTokens.DarkBrownText, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(InviteTokens.Space12))
        Text(text, color = Color.White, fontSize = InviteTokens.FontBody, fontFamily = appFontFamily)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AllReferralsBottomSheet(referrals: List<ReferralUi>, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = InviteTokens.BgMid) {
        // The header counts every referral in the list, not just the three shown on the activity
        // card.
        Text(
            "All referrals (${referrals.size})",
            color = Color.White,
            fontSize = InviteTokens.FontSection,
            fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily,
            modifier = Modifier.padding(horizontal = InviteTokens.Space20)
        )
        // The item content is built once from the same list and then called for each index, with
        // the lazy item scope passed in as this.
        val itemContent = AllReferralsItemContent(referrals)
        LazyColumn(contentPadding = PaddingValues(horizontal = InviteTokens.Space20, vertical = InviteTokens.Space12)) {
            // The list is given only a count; the key and content type are index-based functions
            // built from the same referrals list, so the list and the count must stay in step.
            items(
                referrals.size,
                key = AllReferralsItemKey({ it.id }, referrals),
                contentType = AllReferralsItemContentType(AllReferralsNullContentType, referrals)
            ) { index -> itemContent(this, index) }
        }
    }
}
