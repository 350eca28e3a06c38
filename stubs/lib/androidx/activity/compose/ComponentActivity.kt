/*
 * Stand-in for androidx.activity.compose: setContent keeps the content on the activity for the host to compose.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    this.content = content
}
