/*
 * Three width classes, with ordinals rising compact, medium, expanded.
 */
package com.example.ui.theme

enum class ResponsiveWidthClass {
    COMPACT,
    MEDIUM,
    EXPANDED
}
