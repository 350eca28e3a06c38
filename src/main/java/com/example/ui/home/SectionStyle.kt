/*
 * Lists the layout kinds that a home screen section can take.
 */
package com.example.ui.home

enum class SectionStyle {
    POSTER_CAROUSEL_WITH_TABS,
    POSTER_CAROUSEL_WITH_RANKS,
    CONTINUE_WATCHING_CAROUSEL,
    CATEGORY_TILES,
    ADVERTISING_BANNER,
    UNIVERSE_CAROUSEL,
    FOR_YOU_INFINITE_GRID
}
