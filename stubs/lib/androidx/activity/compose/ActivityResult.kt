/*
 * Stand-in for androidx.activity.compose's activity-result launchers: launch starts the activity (or the
 * permission request) for a result through the framework, and the result comes back through the
 * activity's onActivityResult / onRequestPermissionsResult.
 */
package androidx.activity.compose

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import java.util.concurrent.atomic.AtomicInteger

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val requestCode: Int,
) {
    /**
     * The library's launch also takes an optional options argument; this one has none.
     */
    fun launch(input: I) {
        val intent = contract.createIntent(activity, input)
        if (intent.action == ActivityResultContracts.REQUEST_PERMISSION_ACTION) {
            activity.requestPermissions(arrayOf(intent.getStringExtra(Intent.EXTRA_TEXT)), requestCode)
        } else {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, requestCode)
        }
    }
}

/**
 * Request codes come in order from one counter shared by every launcher; the library's registry
 * picks its own codes.
 */
private val nextRequestCode = AtomicInteger(0x7A00)

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val currentOnResult = rememberUpdatedState(onResult)
    val requestCode = remember { nextRequestCode.getAndIncrement() }
    DisposableEffect(activity, requestCode) {
        activity.resultCallbacks[requestCode] = { code, data -> currentOnResult.value(contract.parseResult(code, data)) }
        onDispose { activity.resultCallbacks.remove(requestCode) }
    }
    return remember(contract) { ManagedActivityResultLauncher(activity, contract, requestCode) }
}
