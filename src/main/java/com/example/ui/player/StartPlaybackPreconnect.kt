/*
 * Delegates to the player manager to preconnect known CDN hosts.
 */
package com.example.ui.player

internal fun startPlaybackPreconnect() {
    RustBoxPlayerManager.preconnectKnownCdnHosts()
}
