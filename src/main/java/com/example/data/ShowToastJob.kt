/*
 * Shows a short toast with the given message and drops any exception thrown while showing it.
 */
package com.example.data

import android.content.Context
import android.widget.Toast

internal object ShowToastJob {
    fun run(ctx: Context, message: String) {
        try {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Toast failures are ignored
        }
    }
}
