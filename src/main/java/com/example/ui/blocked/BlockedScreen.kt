/*
 * Shows a blocked-device notice as one centred column on a fixed background. The reason and the
 * reference id are read from DeviceUserManager when the screen is composed. Both copy controls
 * share one action, which puts the id on the clipboard and confirms with a toast. The last button
 * ends the app's task.
 */
package com.example.ui.blocked

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.DeviceUserManager
import com.example.ui.theme.appFontFamily

/**
 * Shown instead of the app while this device is blocked: the reason the server gave, the reference
 * id to quote to support (with copy), and a button that closes the app.
 */
@Composable
fun BlockedScreen() {
    val context = LocalContext.current
    // remember has no key, so both values are read once when the screen enters composition. A
    // later change is not shown until the screen is composed again.
    val reason = remember { DeviceUserManager.getBlockReason(context) }
    val referenceId = remember { DeviceUserManager.getBlockReferenceId(context) }
    // One lambda serves both the icon button and the text button, so they always do the same
    // thing.
    val copy = { copyReferenceId(context, referenceId) }

    Column(
        Modifier.fillMaxSize().background(Color(0xFF0B1220)).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Filled.Block, contentDescription = null, tint = Color(0xFFFF5968), modifier = Modifier.size(56.dp))
        Spacer(Modifier.height(16.dp))
        Text("Access Blocked", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
        Spacer(Modifier.height(10.dp))
        Text(reason, color = Color(0xFF94A3B8), fontSize = 14.sp, textAlign = TextAlign.Center, fontFamily = appFontFamily)
        Spacer(Modifier.height(20.dp))
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color(0xFF131D31)).padding(start = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the id text whatever width the two buttons leave. A long id
            // therefore wraps instead of pushing the buttons off the row.
            Text("Ref ID: $referenceId", color = Color.White, fontSize = 13.sp, fontFamily = appFontFamily, modifier = Modifier.weight(1f))
            IconButton(onClick = copy, content = ComposableSingletons.copyIconLambda)
            TextButton(onClick = copy, content = ComposableSingletons.copyTextLambda)
        }
        Spacer(Modifier.height(24.dp))
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity. The as? cast turns a context that is not an Activity into null, and then
        // the click does nothing.
        TextButton(onClick = { (context as? Activity)?.finishAffinity() }, content = ComposableSingletons.closeAppLambda)
    }
}

/**
 * The id is copied as plain text under a fixed label. The clipboard call is skipped when the
 * service is not a ClipboardManager, but the toast is shown either way.
 */
private fun copyReferenceId(context: Context, referenceId: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText("RustBox Ref ID", referenceId))
    Toast.makeText(context, "Reference ID copied", Toast.LENGTH_SHORT).show()
}
