/*
 * Click handler that makes its channel the active one by writing it into activeChannel.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableState

internal class SelectChannelAction(
    private val channel: LiveChannelItem,
    private val activeChannel: MutableState<LiveChannelItem>
) : () -> Unit {
    override fun invoke() {
        activeChannel.value = channel
    }
}
