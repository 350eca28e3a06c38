package com.example.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

/** Smooth scroll of the hero pager with custom easing. */
internal suspend fun scrollHeroToPage(heroPagerState: PagerState, page: Int) {
    // A zero offset lands exactly on the page, over 300 ms with FastOutSlowInEasing.
    heroPagerState.animateScrollToPage(
        page = page,
        pageOffsetFraction = 0f,
        animationSpec = tween(300, easing = FastOutSlowInEasing)
    )
}
