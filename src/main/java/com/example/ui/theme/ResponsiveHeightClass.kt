/*
 * Three height classes, with ordinals rising compact, medium, expanded.
 */
package com.example.ui.theme

enum class ResponsiveHeightClass {
    COMPACT,
    MEDIUM,
    EXPANDED
}
