/*
 * Stand-in for androidx.core.content.ContextCompat: hands on to the Android framework (API 35).
 */
package androidx.core.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object ContextCompat {
    const val RECEIVER_NOT_EXPORTED: Int = Context.RECEIVER_NOT_EXPORTED

    /**
     * Flags go to the framework unchecked here, while the library's ContextCompat.registerReceiver
     * throws IllegalArgumentException unless exactly one of the exported and not-exported flags is
     * set.
     */
    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int): Intent? =
        context.registerReceiver(receiver, filter, flags)

    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
