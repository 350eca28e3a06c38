/*
 * Enumerates four quality-switch states: stable, switching, cooldown and failed.
 */
package com.example.ui.player

internal enum class QualitySwitchState { STABLE, SWITCHING, COOLDOWN, FAILED }
