/*
 * Flips a channel's joined flag and shows the new state in a short toast.
 */
package com.example.ui.profile

import android.content.Context
import android.widget.Toast

class JoinToggleAction(private val channel: ChannelItem, private val context: Context) :
    () -> Unit {
    override fun invoke() {
        // The flip comes before the message is built, so the toast reports the state just entered.
        channel.isJoined = !channel.isJoined
        Toast.makeText(
            context,
            if (channel.isJoined) "Joined ${channel.name}!" else "Left ${channel.name}",
            Toast.LENGTH_SHORT
        ).show()
    }
}
