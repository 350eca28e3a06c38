/*
 * Calls the worker's referral status endpoint with the given bearer token and maps the JSON reply
 * into a ReferralStatusResult, including its nested objects and two lists. Missing fields never
 * fail the mapping, because each is read with an opt call and a fixed default, and missing
 * sub-objects are replaced by empty ones. Only a blank token, a non-2xx response, a missing body
 * or a thrown exception such as malformed JSON yield null. A 401 also tells CloudSyncManager that
 * the token expired.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.api.RustBoxApiClient.CloudEntitlement
import com.example.data.api.RustBoxApiClient.RefereeStatus
import com.example.data.api.RustBoxApiClient.ReferralInvitation
import com.example.data.api.RustBoxApiClient.ReferralRewardItem
import com.example.data.api.RustBoxApiClient.ReferralStats
import com.example.data.api.RustBoxApiClient.ReferralStatusResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Fetch the full referral status from the Cloudflare Worker.
 * This corresponds to the Worker endpoint: GET /api/v1/referrals/status
 * Returns structured data including stats, entitlement, referee status, invitations and rewards,
 * or null when the token is blank or the request fails.
 */
internal suspend fun RustBoxApiClient.fetchFullReferralStatusRequest(token: String?): ReferralStatusResult? = withContext(Dispatchers.IO) {
    // Returns before any network call, so a caller without a token gets null and CloudSyncManager
    // is not notified.
    if (token.isNullOrBlank()) return@withContext null
    try {
        val request = Request.Builder()
            .url("$CLOUDFLARE_WORKER_URL/api/v1/referrals/status")
            .get()
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()

        val response = cloudClient.newCall(request).execute()
        // use closes the response on every path. The block's value, either null or the built
        // result, becomes the function's return value.
        response.use { resp ->
            if (!resp.isSuccessful) {
                if (resp.code == 401) CloudSyncManager.handleTokenExpired()
                return@use null
            }
            val body = resp.body?.string() ?: return@use null
            // Throws on a body that is not a JSON object. The catch below logs it and returns
            // null.
            val jsonObj = JSONObject(body)

            // Substituting empty objects lets every stats and entitlement field fall to its
            // default. For example, a reply with no "entitlement" gives tier "FREE", max quality
            // "480p" and 3 downloads remaining.
            val statsObj = jsonObj.optJSONObject("stats") ?: JSONObject()
            val entitlementObj = jsonObj.optJSONObject("entitlement") ?: JSONObject()
            val refereeObj = jsonObj.optJSONObject("referee_status")

            // Referee data is kept only when the object exists and is_referee is true. A present
            // object with is_referee false still yields null, not a status with isReferee false.
            val refereeStatus = if (refereeObj != null && refereeObj.optBoolean("is_referee", false)) {
                RefereeStatus(
                    isReferee = true,
                    referrerRustboxId = refereeObj.optString("referrer_rustbox_id", ""),
                    attributionStatus = refereeObj.optString("attribution_status", "PENDING"),
                    verifiedPlaybackSeconds = refereeObj.optDouble("verified_playback_seconds", 0.0),
                    milestoneTargetSeconds = refereeObj.optInt("milestone_target_seconds", 600),
                    milestoneReached = refereeObj.optBoolean("milestone_reached", false),
                    progressPercent = refereeObj.optInt("progress_percent", 0)
                )
            } else null

            val rewards = mutableListOf<ReferralRewardItem>()
            val rewardsArray = jsonObj.optJSONArray("rewards")
            if (rewardsArray != null) {
                for (i in 0 until rewardsArray.length()) {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    val rObj = rewardsArray.optJSONObject(i) ?: continue
                    rewards.add(
                        ReferralRewardItem(
                            milestoneCount = rObj.optInt("milestone_count", 0),
                            rewardType = rObj.optString("reward_type", ""),
                            status = rObj.optString("status", "ISSUED"),
                            issuedAt = rObj.optLong("issued_at", 0L),
                            expiresAt = rObj.optLong("expires_at", 0L)
                        )
                    )
                }
            }

            val invitations = mutableListOf<ReferralInvitation>()
            val invitationsArray = jsonObj.optJSONArray("invitations")
            if (invitationsArray != null) {
                for (i in 0 until invitationsArray.length()) {
                    val invObj = invitationsArray.optJSONObject(i) ?: continue
                    // Both optional fields become Kotlin null when absent or JSON null, rather
                    // than taking a default. For example, "verified_at": null gives null, while
                    // "verified_at": 0 gives 0.
                    val verifiedAt = if (invObj.has("verified_at") && !invObj.isNull("verified_at")) invObj.optLong("verified_at") else null
                    val rejectionReason = if (invObj.has("rejection_reason") && !invObj.isNull("rejection_reason")) invObj.optString("rejection_reason") else null
                    invitations.add(
                        ReferralInvitation(
                            id = invObj.optInt("id", 0),
                            status = invObj.optString("status", "PENDING"),
                            referredRustboxId = invObj.optString("referred_rustbox_id", "Anonymous User"),
                            attributedAt = invObj.optLong("attributed_at", 0L),
                            verifiedAt = verifiedAt,
                            rejectionReason = rejectionReason,
                            watchSeconds = invObj.optInt("watch_seconds", 0)
                        )
                    )
                }
            }

            // downloadsRemaining is read straight from the reply, not computed as allowance minus
            // used, so it is never checked against those two fields.
            ReferralStatusResult(
                userId = jsonObj.optString("user_id", ""),
                referralCode = jsonObj.optString("referral_code", ""),
                shareUrl = jsonObj.optString("share_url", ""),
                stats = ReferralStats(
                    totalReferred = statsObj.optInt("total_referred", 0),
                    totalVerified = statsObj.optInt("total_verified", 0),
                    pendingConversions = statsObj.optInt("pending_conversions", 0),
                    rejectedConversions = statsObj.optInt("rejected_conversions", 0),
                    nextMilestoneTarget = statsObj.optInt("next_milestone_target", 1),
                    progressToNext = statsObj.optInt("progress_to_next", 0)
                ),
                entitlement = CloudEntitlement(
                    tier = entitlementObj.optString("tier", "FREE"),
                    maxQuality = entitlementObj.optString("max_quality", "480p"),
                    downloadAllowance = entitlementObj.optInt("download_allowance", 3),
                    downloadsUsed = entitlementObj.optInt("downloads_used", 0),
                    downloadsRemaining = entitlementObj.optInt("downloads_remaining", 3)
                ),
                refereeStatus = refereeStatus,
                rewards = rewards,
                invitations = invitations
            )
        }
    } catch (e: Exception) {
        // Only the exception message is logged, at warning level, and the function returns null.
        Log.w("RustBoxApiClient", "fetchFullReferralStatus error: ${e.message}")
        null
    }
}
