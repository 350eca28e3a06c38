/*
 * Applies a code by trying it first as a referral claim, then as a redeemable code, and grants the
 * pro tier on either success. The caller's state holders show progress and the latest error.
 */
package com.example.ui.profile

import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import com.example.data.RustBoxEntitlementManager
import com.example.data.api.RustBoxApiClient

internal suspend fun submitInviteCode(
    context: android.content.Context,
    code: String,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit,
    isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String?>
) {
    // Clear any previous error before the network calls, so it does not linger while submitting.
    isSubmitting.value = true
    errorMessage.value = null
    try {
        // Register the device if needed, falling back to the stored auth token.
        val token = CloudSyncManager.ensureRegistered(context)
            ?: CloudSyncManager.getAuthToken(context)

        // Try referral claim first
        val claimResp = RustBoxApiClient.claimReferralCode(token, code)
        // On a successful claim, return early so the code is not also redeemed; the finally block
        // still clears isSubmitting.
        if (claimResp.success) {
            android.widget.Toast.makeText(context, claimResp.message, android.widget.Toast.LENGTH_LONG).show()
            DeviceUserManager.setEntitlementTier(context, "RUSTBOX_PRO")
            RustBoxEntitlementManager.refreshEntitlements(context)
            onSuccess()
            onDismiss()
            return
        }

        // Otherwise try redeeming the code
        val redeemResp = RustBoxApiClient.redeemCode(code, token)
        if (redeemResp.success) {
            android.widget.Toast.makeText(context, redeemResp.message, android.widget.Toast.LENGTH_LONG).show()
            DeviceUserManager.setEntitlementTier(context, "RUSTBOX_PRO")
            RustBoxEntitlementManager.refreshEntitlements(context)
            onSuccess()
            onDismiss()
        } else {
            // A blank server message falls back to a generic text.
            errorMessage.value = redeemResp.message.ifBlank { "Invalid code" }
        }
    } catch (e: Exception) {
        // Any thrown exception, including one from registration, becomes the shown error.
        errorMessage.value = e.message ?: "Failed to apply code"
    } finally {
        isSubmitting.value = false
    }
}
