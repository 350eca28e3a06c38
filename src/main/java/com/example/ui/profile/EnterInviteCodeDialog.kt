/*
 * Holds the typed code, a submitting flag and an optional error in local state. On Apply it
 * launches submitInviteCode in the dialog's coroutine scope, passing the code and both state
 * holders. While the flag is set, the field and both buttons are disabled, and outside taps or
 * back presses do not dismiss, so the code cannot change and the dialog cannot close mid-request.
 */
package com.example.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.charcoal
import com.example.ui.theme.darkError
import com.example.ui.theme.mutedGray
import kotlinx.coroutines.launch

/**
 * Asks for an invite or redeem code and applies it: a referral claim first, then a redeem. On
 * success the dialog closes; otherwise the server's message shows under the field.
 */
@Composable
fun EnterInviteCodeDialog(onDismiss: () -> Unit, onSuccess: () -> Unit) {
    val context = LocalContext.current
    // This scope belongs to the dialog's composition. If the dialog leaves composition, any submit
    // still running in it is cancelled.
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    // Kept as MutableState holders rather than delegated values, so submitInviteCode receives the
    // holders themselves instead of a snapshot of their current values.
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val focusRequester = remember { FocusRequester() }
    // Runs once when the dialog appears. The requester is attached to the text field through the
    // focusRequester modifier, and Compose throws if requestFocus is called on a requester that is
    // not attached yet.
    LaunchedEffect(Unit) { requestFocusAfterDelay(focusRequester) }

    AlertDialog(
        onDismissRequest = { if (!isSubmitting.value) onDismiss() },
        containerColor = charcoal,
        title = { Text("Enter Invite Code", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = appFontFamily) },
        text = {
            Column {
                Text("Got a code from a friend or a promotion? Enter it below.", color = mutedGray, fontSize = 13.sp, fontFamily = appFontFamily)
                Spacer(Modifier.height(12.dp))
                // Each edit clears errorMessage, so a message from the previous attempt disappears
                // as soon as the user changes the code.
                OutlinedTextField(
                    value = code,
                    onValueChange = {
                        code = it
                        errorMessage.value = null
                    },
                    placeholder = { Text("Invite code") },
                    singleLine = true,
                    enabled = !isSubmitting.value,
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester)
                )
                errorMessage.value?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = darkError, fontSize = 12.sp, fontFamily = appFontFamily)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { scope.launch { submitInviteCode(context, code, onSuccess, onDismiss, isSubmitting, errorMessage) } },
                enabled = !isSubmitting.value
            ) { Text(if (isSubmitting.value) "Applying…" else "Apply", color = brandPrimary, fontWeight = FontWeight.Bold) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSubmitting.value) { Text("Cancel", color = mutedGray) }
        }
    )
}
