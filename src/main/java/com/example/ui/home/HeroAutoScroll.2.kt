package com.example.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

import com.example.model.MediaItem

import kotlinx.coroutines.delay

private suspend fun heroAutoScroll(heroItems: List<MediaItem>, heroPager: PagerState) {
    while (true) {
        delay(4500)
        if (heroItems.isNotEmpty() && !heroPager.isScrollInProgress) {
            // On the last of 5 pages, (4 + 1) % 5 wraps back to page 0; the empty check rules out
            // modulo by zero.
            val next = (heroPager.currentPage + 1) % heroItems.size
            heroPager.animateScrollToPage(
                page = next,
                animationSpec = tween(durationMillis = 650, easing = FastOutSlowInEasing),
            )
        }
    }
}
