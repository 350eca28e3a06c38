package com.example.ui.components

import androidx.compose.ui.unit.dp

/**
 * SectionAction and CompactButton are both 14dp but can change independently.
 */
object RustBoxIconSizes {
    val BottomNav = 16.dp
    val SectionAction = 14.dp
    val Metadata = 11.dp
    val CompactButton = 14.dp
    val ProfileSettings = 16.dp
    val Badge = 12.dp

    // The same sizes as some callers spell them; the JVM names keep their getters apart.
    @get:JvmName("sectionActionSize")
    val sectionAction get() = SectionAction
    @get:JvmName("badgeSize")
    val badge get() = Badge
}
