/*
 * Holds the app-wide availability as three state flows that observers can collect: the current
 * state, plus optional maintenance and force-update details. Writers go through updateState, which
 * replaces all three values together, while isMaintenance and isForceUpdate read the current state
 * synchronously without collecting.
 */
package com.example.data.status

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton holding the current application availability state.
 */
object AppAvailability {
    /**
     * Starts as NORMAL and stays there until updateState is called.
     */
    private val _state = MutableStateFlow(AvailabilityState.NORMAL)
    val state: StateFlow<AvailabilityState> = _state.asStateFlow()

    private val _maintenanceInfo = MutableStateFlow<MaintenanceInfo?>(null)
    val maintenanceInfo: StateFlow<MaintenanceInfo?> = _maintenanceInfo.asStateFlow()

    private val _forceUpdateInfo = MutableStateFlow<ForceUpdateInfo?>(null)
    val forceUpdateInfo: StateFlow<ForceUpdateInfo?> = _forceUpdateInfo.asStateFlow()

    /**
     * Updates the current application-wide availability state.
     */
    fun updateState(
        newState: AvailabilityState,
        maintenance: MaintenanceInfo? = null,
        forceUpdate: ForceUpdateInfo? = null
    ) {
        // The three assignments happen one after another, not atomically, and any detail argument
        // left out resets its flow to null.
        _state.value = newState
        _maintenanceInfo.value = maintenance
        _forceUpdateInfo.value = forceUpdate
    }

    fun isMaintenance(): Boolean = _state.value == AvailabilityState.MAINTENANCE

    fun isForceUpdate(): Boolean = _state.value == AvailabilityState.FORCE_UPDATE
}
