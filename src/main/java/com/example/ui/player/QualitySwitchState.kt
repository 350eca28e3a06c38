/*
 * Enumerates five quality-switch states: stable, switching, cooldown, failed and locked.
 */
package com.example.ui.player

internal enum class QualitySwitchState { STABLE, SWITCHING, COOLDOWN, FAILED, LOCKED }
