/*
 * Pairs an icon and label with free and pro Cell values; hasQuestionBadge defaults to false.
 */
package com.example.ui.referral

import androidx.compose.ui.graphics.vector.ImageVector

data class FeatureRow(
    val icon: ImageVector,
    val label: String,
    val free: Cell,
    val pro: Cell,
    val hasQuestionBadge: Boolean = false
)
