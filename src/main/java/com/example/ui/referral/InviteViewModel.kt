/*
 * Holds the invite screen's state in a StateFlow. It fills that state first from the referral
 * code, share link and entitlement tier stored on the device, then from a network fetch of the
 * referral status. Each fetch merges server fields over the current state and writes the code,
 * link and tier back to the device. It also derives the counts, pro status and expiry, reward
 * tiers and invitation rows. refresh reruns the same fetch but sets the refreshing flag instead of
 * the loading flag.
 */
package com.example.ui.referral

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import com.example.data.RustBoxEntitlementManager
import com.example.data.api.RustBoxApiClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InviteViewModel(application: Application) : AndroidViewModel(application) {

    private val context = application.applicationContext

    /**
     * This is the only writable copy of the state; every change goes through update, and the UI
     * reads the read-only uiState.
     */
    private val _uiState = MutableStateFlow(InviteUiState())
    val uiState: StateFlow<InviteUiState> = _uiState.asStateFlow()

    /**
     * Cached values are applied first, so the screen has any cached code, link and tiers before the network
     * call finishes.
     */
    init {
        loadCachedData()
        loadLiveStatus(isRefresh = false)
    }

    private fun loadCachedData() {
        // A blank stored code counts as absent and becomes an empty string, and later checks test
        // for blankness.
        val cachedCode = DeviceUserManager.getReferralCode(context)?.takeIf { it.isNotBlank() } ?: ""
        // With no stored link, one is built from the cached code; with neither, the link is empty.
        val cachedLink = DeviceUserManager.getReferralShareUrl(context)?.takeIf { it.isNotBlank() }
            ?: cachedCode.takeIf { it.isNotBlank() }?.let { "https://invite.referral.example/ref/$it" }
            ?: ""
        // Pro holds if either the in-memory entitlement flag is set or the stored tier matches,
        // ignoring case.
        val cachedIsPro = RustBoxEntitlementManager.isPro.value ||
            DeviceUserManager.getEntitlementTier(context).equals("RUSTBOX_PRO", ignoreCase = true)

        val fallbackExpiryMs = 1799798400000L
        // Whole days are floored and clamped at zero, e.g. 129,600,000 ms remaining / 86,400,000
        // gives 1, and a past value gives 0.
        val fallbackDaysLeft = ((fallbackExpiryMs - System.currentTimeMillis()) / 86_400_000L)
            .coerceAtLeast(0L)
            .toInt()

        // With zero verified, the first tier is InProgress and the other two are Locked.
        val cachedTiers = buildTiers(verifiedCount = 0)

        _uiState.update {
            it.copy(
                code = cachedCode,
                inviteLink = cachedLink,
                proActive = cachedIsPro,
                tiers = cachedTiers,
                offerDaysLeft = fallbackDaysLeft,
            )
        }
    }

    fun refresh() {
        loadLiveStatus(isRefresh = true)
    }

    /**
     * Both entry points run here; only the flag set at the start differs.
     */
    private fun loadLiveStatus(isRefresh: Boolean) {
        viewModelScope.launch {
            if (isRefresh) {
                _uiState.update { it.copy(isRefreshing = true, error = null) }
            } else {
                // The spinner shows only while no code is held; after loadCachedData the code is
                // non-blank only when one was cached.
                _uiState.update { it.copy(isLoading = _uiState.value.code.isBlank(), error = null) }
            }

            try {
                // The registration result is used, and the stored auth token is the fallback.
                val token = CloudSyncManager.ensureRegistered(context)
                    ?: CloudSyncManager.getAuthToken(context)
                val data = RustBoxApiClient.fetchFullReferralStatus(token)

                // A null response only clears the progress flags, so the cached values stay on
                // screen.
                if (data != null) {
                    // 1. Referral identifiers
                    val resolvedCode = data.referralCode.takeIf { !it.isNullOrBlank() } ?: _uiState.value.code
                    val resolvedShareUrl = data.shareUrl.takeIf { !it.isNullOrBlank() } ?: _uiState.value.inviteLink

                    // Cache back after merge
                    if (resolvedCode.isNotBlank()) {
                        DeviceUserManager.setReferralCode(context, resolvedCode)
                    }
                    if (resolvedShareUrl.isNotBlank()) {
                        DeviceUserManager.setReferralShareUrl(context, resolvedShareUrl)
                    }

                    // Cache entitlement tier
                    DeviceUserManager.setEntitlementTier(context, data.entitlement.tier)

                    // 2. Referral Counts
                    val invitations = data.invitations
                    val verifiedFromInvites = invitations.count { it.status.equals("VERIFIED", ignoreCase = true) }
                    // The larger source wins, e.g. 3 verified invitations but totalVerified 5
                    // gives 5.
                    val resolvedVerifiedCount = maxOf(verifiedFromInvites, data.stats.totalVerified)
                    // The referred count never drops below the verified count, e.g. 4 invitations,
                    // totalReferred 2 and 5 verified gives 5.
                    val resolvedReferredCount = maxOf(invitations.size, data.stats.totalReferred, resolvedVerifiedCount)

                    // 3. Rewards & Subscriptions
                    val activeReward = data.rewards.firstOrNull { it.status.equals("ISSUED", ignoreCase = true) }
                    // expiresAt is compared with the current time in seconds, so it is treated as
                    // epoch seconds.
                    val isProActive = data.entitlement.tier.equals("RUSTBOX_PRO", ignoreCase = true) ||
                        (activeReward != null && activeReward.expiresAt > System.currentTimeMillis() / 1000L) ||
                        RustBoxEntitlementManager.isPro.value

                    // The first issued reward supplies the expiry; pro without such a reward gets
                    // now plus 82 days in seconds; otherwise the label is empty.
                    val expiryValue = when {
                        activeReward != null -> activeReward.expiresAt
                        isProActive -> (System.currentTimeMillis() / 1000L) + (82L * 24 * 3600)
                        else -> null
                    }
                    val resolvedExpiresLabel = formatExpiry(expiryValue)

                    // 4. Tiers
                    val resolvedTiers = buildTiers(resolvedVerifiedCount)

                    // Determine resolved unlocked days based on count
                    val resolvedUnlockedDays = when {
                        // These thresholds and day counts match the targets and rewards in
                        // buildTiers.
                        resolvedVerifiedCount >= 25 -> 365
                        resolvedVerifiedCount >= 10 -> 120
                        resolvedVerifiedCount >= 5 -> 60
                        else -> 0
                    }

                    // 5. Map Invitations History
                    val mappedReferrals = invitations.map { invitation ->
                        val timestamp = if (invitation.verifiedAt != null && invitation.verifiedAt > 0) {
                            invitation.verifiedAt
                        } else {
                            invitation.attributedAt
                        }
                        ReferralUi(
                            id = invitation.id.toString(),
                            dateLabel = formatInvitationDate(timestamp),
                            verified = invitation.status.equals("VERIFIED", ignoreCase = true)
                        )
                    }

                    // 6. Cached Or Calculated Expiry Days
                    val fallbackExpiryMs = 1799798400000L
                    val computedDaysLeft = ((fallbackExpiryMs - System.currentTimeMillis()) / 86_400_000L)
                        .coerceAtLeast(0L)
                        .toInt()

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            code = resolvedCode,
                            inviteLink = resolvedShareUrl,
                            proActive = isProActive,
                            proExpiresAt = expiryValue,
                            proExpiryFormatted = resolvedExpiresLabel,
                            totalInvited = resolvedReferredCount,
                            verifiedCount = resolvedVerifiedCount,
                            earnedProDays = resolvedUnlockedDays,
                            tiers = resolvedTiers,
                            referrals = mappedReferrals,
                            offerDaysLeft = computedDaysLeft,
                            error = null
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false
                        )
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    // The error is shown only when no code is held; with data already shown, the
                    // failure leaves the state as it was, with no error.
                    val msg = if (it.code.isBlank()) e.message ?: "Could not load referral data" else null
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = msg
                    )
                }
            }
        }
    }

    /**
     * Builds three fixed tiers from the verified count. With 7 verified: tier 1 (target 5) is
     * Achieved with progress 1 and 0 remaining. Tier 2 (target 10) is InProgress, since 7 ≥ 5,
     * with progress 0.7 and 3 remaining. Tier 3 (target 25) is Locked, since 7 < 10, with progress
     * 0.28 and 18 remaining.
     */
    private fun buildTiers(verifiedCount: Int): List<TierUi> {
        val rawTiers = listOf(
            Triple(1, 5, 60),
            Triple(2, 10, 120),
            Triple(3, 25, 365),
        )

        return rawTiers.mapIndexed { idx, (tierVal, target, days) ->
            val progress = (verifiedCount.toFloat() / target.toFloat()).coerceIn(0f, 1f)
            val remaining = (target - verifiedCount).coerceAtLeast(0)

            val status = when {
                verifiedCount >= target -> TierStatus.Achieved
                // The first tier is never Locked.
                idx == 0 -> TierStatus.InProgress
                else -> {
                    // A later tier stays Locked until the previous tier's target is reached.
                    val previousTarget = rawTiers[idx - 1].second
                    if (verifiedCount < previousTarget) TierStatus.Locked else TierStatus.InProgress
                }
            }

            TierUi(
                id = tierVal,
                requiredFriends = target,
                rewardDays = days,
                status = status,
                progress = progress,
                verified = verifiedCount,
                remaining = remaining
            )
        }
    }

    private fun formatExpiry(expiresAtSec: Long?): String {
        // Null, zero or negative input yields an empty label.
        if (expiresAtSec == null || expiresAtSec <= 0) return ""
        val date = Date(expiresAtSec * 1000)
        // Locale.US keeps English month names on every device.
        val dateStr = SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date)
        val nowSec = System.currentTimeMillis() / 1000
        // Time already past clamps to zero; 90,000 s left gives 1d 1h.
        val left = (expiresAtSec - nowSec).coerceAtLeast(0)
        val days = left / 86400
        val hours = (left % 86400) / 3600
        return "Valid until $dateStr - ${days}d ${hours}h left"
    }

    private fun formatInvitationDate(timestampSec: Long): String {
        // Missing or non-positive timestamps show as "Recently", as do formatting failures.
        if (timestampSec <= 0) return "Recently"
        return try {
            // Values below 10,000,000,000 are taken as seconds and scaled to milliseconds; larger
            // values are used as milliseconds.
            val date = Date(if (timestampSec < 10_000_000_000L) timestampSec * 1000L else timestampSec)
            SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date)
        } catch (e: Exception) {
            "Recently"
        }
    }
}
