/*
 * Maps a list index to the content type of the referral at that index.
 */
package com.example.ui.referral

class AllReferralsItemContentType(
    private val contentType: (ReferralUi) -> Any?,
    private val items: List<ReferralUi>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
