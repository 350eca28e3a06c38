/*
 * Click callback that deletes one movie request through DeviceUserManager, then reloads the stored
 * list into requests so observing composables redraw without it.
 */
package com.example.ui.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.DeviceUserManager
import com.example.data.MovieRequestEntry

class MovieRequestDeleteClick(
    private val context: Context,
    private val req: MovieRequestEntry,
    private val requests: MutableState<List<MovieRequestEntry>>
) : () -> Unit {
    override fun invoke() {
        DeviceUserManager.deleteMovieRequest(context, req.id)
        requests.value = DeviceUserManager.getMovieRequests(context)
    }
}
