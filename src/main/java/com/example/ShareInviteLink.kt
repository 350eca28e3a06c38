package com.example

import android.content.Context
import com.example.data.DeviceUserManager
import com.example.ui.referral.shareInviteText

/**
 * Shares this device's invite code and link through the system chooser.
 */
fun shareInviteLink(context: Context) {
    shareInviteText(context, DeviceUserManager.getReferralCode(context).orEmpty(), DeviceUserManager.getReferralShareUrl(context))
}
