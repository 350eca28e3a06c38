/*
 * Shows a dialog that collects a category chosen from a fixed list and a free-text description. It
 * sends them, with the optional media id and title, through RustBoxApiClient.submitFeedback in a
 * coroutine tied to this composition. Three remembered values hold the form: the chosen category,
 * the text, and a sending flag that blocks a second submission while one is in flight. A toast
 * reports the result. Success closes the dialog, while failure keeps it open with the text intact
 * so the user can send again.
 */
package com.example.ui.feedback

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.data.api.RustBoxApiClient
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.charcoal
import com.example.ui.theme.pureBlack
import kotlinx.coroutines.launch

/**
 * The list sets the order of the category chips, and its first entry is the preselected category.
 */
private val feedbackCategories = listOf("Playback", "Audio", "Subtitles", "Download", "Other")

/**
 * Reports a problem: a category, a description and, when opened from a title, its id and name. The
 * dialog closes once the report is sent.
 */
@Composable
fun FeedbackDialog(onDismiss: () -> Unit, mediaId: String = "", mediaTitle: String = "") {
    // The context is read during composition so the coroutine can show the result toast later.
    val context = LocalContext.current
    // The scope belongs to this composition, so sends started from the dialog run inside it.
    val scope = rememberCoroutineScope()
    // These values use remember, not rememberSaveable, so the form resets after a configuration
    // change or when the dialog is shown again.
    var category by remember { mutableStateOf(feedbackCategories.first()) }
    var description by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(charcoal).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When opened from a title, the heading names that title; with a blank title it
                // falls back to the generic heading.
                Text(
                    if (mediaTitle.isBlank()) "Report a Problem" else "Report: $mediaTitle",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    modifier = Modifier.weight(1f)
                )
                // The close button calls the same onDismiss as a tap outside the dialog.
                IconButton(onClick = onDismiss, content = FeedbackDialogSingletons.closeIcon)
            }
            // Exactly one chip is selected at a time. Tapping a chip replaces the chosen category,
            // and the chip's colours follow that choice.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(feedbackCategories.size) { index ->
                    val option = feedbackCategories[index]
                    val selected = option == category
                    Box(
                        Modifier.clip(RoundedCornerShape(14.dp)).background(if (selected) brandPrimary else Color(0xFF1F2937))
                            .clickable { category = option }.padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text(option, color = if (selected) pureBlack else Color.White, fontSize = 12.sp)
                    }
                }
            }
            // Every keystroke updates description, which also re-evaluates the Send button's
            // enabled state.
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                placeholder = FeedbackDialogSingletons.feedbackHint,
                modifier = Modifier.fillMaxWidth().height(120.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f), content = FeedbackDialogSingletons.cancelLabel)
                // sending is set before the coroutine starts, so the button is disabled at once
                // and a quick second tap cannot start another submission.
                Button(
                    onClick = {
                        sending = true
                        scope.launch {
                            // The description is trimmed before it is sent. mediaId and mediaTitle
                            // are empty strings when the dialog was opened without a title.
                            val sent = RustBoxApiClient.submitFeedback(category, category, description.trim(), mediaId, mediaTitle)
                            // sending is cleared before the toast, so after a failure the button
                            // is enabled again with the typed text still in the field.
                            sending = false
                            Toast.makeText(
                                context,
                                if (sent) "Thanks! Your feedback was sent." else "Could not send feedback. Please try again.",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Only a successful send closes the dialog. After a failure the user
                            // stays on the form and can try again.
                            if (sent) onDismiss()
                        }
                    },
                    enabled = description.isNotBlank() && !sending,
                    colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = pureBlack),
                    modifier = Modifier.weight(1f)
                ) { Text(if (sending) "Sending…" else "Send", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
            }
        }
    }
}
