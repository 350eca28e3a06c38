/*
 * Maps a list index to the key computed for the referral at that index.
 */
package com.example.ui.referral

class AllReferralsItemKey(
    private val key: (ReferralUi) -> Any,
    private val items: List<ReferralUi>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
