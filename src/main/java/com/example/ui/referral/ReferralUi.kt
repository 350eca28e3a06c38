/*
 * One invitation row: its id, date label and verification flag.
 */
package com.example.ui.referral

data class ReferralUi(
    val id: String,
    val dateLabel: String,
    val verified: Boolean,
)
