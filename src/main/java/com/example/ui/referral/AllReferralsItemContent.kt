/*
 * Draws the referral stored at a given lazy-list index as one ReferralItemRow.
 */
package com.example.ui.referral

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AllReferralsItemContent(
    private val items: List<ReferralUi>,
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must fall within items, and every row is passed isLast = true.
        ReferralItemRow(
            referral = items[index],
            isLast = true,
        )
        return
    }
}
