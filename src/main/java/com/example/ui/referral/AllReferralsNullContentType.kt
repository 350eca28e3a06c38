/*
 * A content-type function that returns null for every referral it receives.
 */
package com.example.ui.referral

object AllReferralsNullContentType : (ReferralUi) -> Void? {
    override fun invoke(referralUi: ReferralUi): Void? {
        return null
    }
}
