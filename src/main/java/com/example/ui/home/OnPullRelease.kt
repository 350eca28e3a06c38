package com.example.ui.home

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Pull-to-refresh release handler: triggers refresh when pull distance reaches the
 * configured threshold, otherwise springs back to the resting position.
 */
internal suspend fun onPullRelease(
    scope: CoroutineScope,
    pullTriggerDistance: Float,
    pullDistance: MutableFloatState,
    isPullRefreshing: MutableState<Boolean>,
    refreshTrigger: MutableIntState
) {
    // Reaching the threshold exactly still counts as a refresh.
    if (pullDistance.floatValue >= pullTriggerDistance) {
        triggerRefresh(scope, isPullRefreshing, refreshTrigger, pullDistance)
    } else {
        // A short pull springs back to zero without refreshing.
        pullDistance.floatValue = 0f
    }
}
