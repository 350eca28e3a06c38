/*
 * Lists the availability states that AppAvailability tracks and exposes to observers.
 */
package com.example.data.status

enum class AvailabilityState {
    NORMAL, DEGRADED, MAINTENANCE, FORCE_UPDATE
}
