/*
 * Renders two full-screen blocking pages, one for maintenance and one for a forced update, through
 * a shared StatusPage layout that stacks a title, optional text lines and one action button. Each
 * public screen accepts a nullable info object and falls back to a default-constructed one, so the
 * page still renders when no details arrived.
 */
package com.example.ui.maintenance

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.api.RustBoxApiClient
import com.example.data.status.ForceUpdateInfo
import com.example.data.status.MaintenanceInfo
import com.example.data.status.RemoteStatusManager
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkTextOnPrimary
import com.example.ui.theme.darkTextPrimary
import com.example.ui.theme.darkTextSecondary
import kotlinx.coroutines.launch

/**
 * Shown instead of the app while the status endpoint reports maintenance or the circuit breaker is
 * open. "Check again" asks the status endpoint at once and lets the breaker probe the API; the app
 * returns when both report normal.
 */
@Composable
fun MaintenanceScreen(info: MaintenanceInfo?) {
    // A null info falls back to MaintenanceInfo's defaults. listOfNotNull then drops each message
    // that is null, so with only messageEn set and no estimate the page shows one line under the
    // title.
    val shown = info ?: MaintenanceInfo()
    val context = LocalContext.current
    // The scope is tied to this composition, so a status fetch still running when the page leaves
    // is cancelled with it.
    val scope = rememberCoroutineScope()
    // The breaker is switched to half-open synchronously, before the status fetch is launched on
    // the scope, and force = true is passed to fetchStatus on every tap.
    StatusPage(
        title = shown.title,
        lines = listOfNotNull(shown.messageEn, shown.messageUr, shown.estimatedRecovery?.let { "Expected back: $it" }),
        buttonText = "Check again",
        onClick = { RustBoxApiClient.circuitBreaker.forceHalfOpen(); scope.launch { RemoteStatusManager.fetchStatus(context, force = true) } }
    )
}

/**
 * Shown instead of the app while this version is below the minimum; the button opens the update
 * address.
 */
@Composable
fun ForceUpdateScreen(info: ForceUpdateInfo?) {
    val shown = info ?: ForceUpdateInfo()
    val context = LocalContext.current
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the composition's context is not an
    // Activity. The URL is parsed exactly as given.
    StatusPage(
        title = "Update required",
        lines = listOf(shown.releaseNotes, "Minimum version: ${shown.minVersion}"),
        buttonText = "Update now",
        onClick = {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(shown.updateUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    )
}

@Composable
private fun StatusPage(title: String, lines: List<String>, buttonText: String, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(darkBackground).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = darkTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // A 12dp spacer precedes every line, so an empty list puts the 28dp gap straight under the
        // title, and each present line adds one spacer plus its text.
        lines.forEach {
            Spacer(Modifier.height(12.dp))
            Text(it, color = darkTextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(28.dp))
        Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = brandPrimary)) {
            Text(buttonText, color = darkTextOnPrimary, fontWeight = FontWeight.SemiBold)
        }
    }
}
