/*
 * Stand-in for androidx.activity.result.contract: the contracts the app launches, each building the
 * framework Intent for its request and reading the result.
 */
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity

abstract class ActivityResultContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}

object ActivityResultContracts {
    /** Asks for one runtime permission; the result says whether it was granted. */
    class RequestPermission : ActivityResultContract<String, Boolean>() {
        override fun createIntent(context: Context, input: String) =
            Intent(REQUEST_PERMISSION_ACTION).putExtra(Intent.EXTRA_TEXT, input)
        override fun parseResult(resultCode: Int, intent: Intent?) =
            intent?.getBooleanExtra(ComponentActivity.PERMISSION_GRANTED_EXTRA, false) ?: false
    }

    /** Picks a piece of content of the given MIME type; the result is its Uri, or null when cancelled. */
    class GetContent : ActivityResultContract<String, Uri?>() {
        override fun createIntent(context: Context, input: String) =
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(input)
        override fun parseResult(resultCode: Int, intent: Intent?) =
            if (resultCode == Activity.RESULT_OK) intent?.data else null
    }

    internal const val REQUEST_PERMISSION_ACTION = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
}
