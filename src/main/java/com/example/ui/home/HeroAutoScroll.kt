/*
 * Loops until its coroutine is cancelled, moving the hero pager one page forward every four
 * seconds unless a scroll is already running.
 */
package com.example.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import com.example.model.MediaItem
import kotlinx.coroutines.delay

internal suspend fun heroAutoScroll(heroItems: List<MediaItem>, heroPager: PagerState) {
    while (true) {
        delay(4000)
        if (heroItems.isNotEmpty() && !heroPager.isScrollInProgress) {
            // With 5 items, page 4 wraps to 0; the empty check keeps the modulo divisor nonzero.
            heroPager.animateScrollToPage(
                page     = (heroPager.currentPage + 1) % heroItems.size,
                pageOffsetFraction = 0f,
                animationSpec = tween(600, easing = FastOutSlowInEasing)
            )
        }
    }
}
