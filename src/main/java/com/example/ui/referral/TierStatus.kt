/*
 * Reward tier states that buildTiers picks from the verified count.
 */
package com.example.ui.referral

enum class TierStatus {
    Achieved, InProgress, Locked,
}
