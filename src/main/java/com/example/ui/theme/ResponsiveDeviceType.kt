/*
 * Four device tiers, with ordinals rising from compact phone to tablet.
 */
package com.example.ui.theme

enum class ResponsiveDeviceType {
    COMPACT_PHONE,
    NORMAL_PHONE,
    LARGE_PHONE_OR_FOLDABLE,
    TABLET
}
