package com.example.ui.update

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.example.data.api.RustBoxApiClient
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkError
import com.example.ui.theme.darkTextOnPrimary
import com.example.ui.theme.darkTextPrimary
import com.example.ui.theme.darkTextSecondary
import java.io.File
import java.util.Locale
import java.util.zip.ZipFile
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * A new version is out: its notes, then the download of the package with its progress, the check of
 * the file, and the installer. A forced update can't be left with back; another can be put off.
 */
@Composable
fun MandatoryUpdateScreen(updateInfo: RustBoxApiClient.AppVersionInfo, onLater: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var state by remember { mutableStateOf<UpdateDownloadState>(UpdateDownloadState.Idle) }
    BackHandler(enabled = updateInfo.forceUpdateEnabled) {}

    Column(
        Modifier.fillMaxSize().background(darkBackground).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            if (updateInfo.forceUpdateEnabled) "Update required" else "Update available",
            color = darkTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        Text(
            updateInfo.releaseNotes.ifBlank { "A new version of RustBox is ready (build ${updateInfo.latestVersionCode})." },
            color = darkTextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(28.dp))
        when (val shown = state) {
            is UpdateDownloadState.Downloading -> {
                LinearProgressIndicator(progress = { shown.progressPercent / 100f }, modifier = Modifier.fillMaxWidth(), color = brandPrimary)
                Spacer(Modifier.height(8.dp))
                Text(
                    if (shown.totalBytes > 0) String.format(Locale.US, "Downloading… %.1f / %.1f MB", shown.downloadedMb, shown.totalMb)
                    else String.format(Locale.US, "Downloading… %.1f MB", shown.downloadedMb),
                    color = darkTextSecondary, fontSize = 13.sp
                )
            }
            UpdateDownloadState.Verifying -> Text("Verifying download…", color = darkTextSecondary, fontSize = 13.sp)
            is UpdateDownloadState.ReadyToInstall -> UpdateButton("Install now") { installUpdate(context, shown.apkFile) }
            is UpdateDownloadState.Error -> {
                Text(shown.message, color = darkError, fontSize = 13.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(12.dp))
                UpdateButton("Try again") { scope.launch { downloadUpdate(context, updateInfo.updateUrl) { state = it } } }
            }
            UpdateDownloadState.Idle -> UpdateButton("Download update") {
                scope.launch { downloadUpdate(context, updateInfo.updateUrl) { state = it } }
            }
        }
        if (!updateInfo.forceUpdateEnabled) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onLater) { Text("Later", color = darkTextSecondary) }
        }
    }
}

@Composable
private fun UpdateButton(text: String, onClick: () -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = brandPrimary)) {
        Text(text, color = darkTextOnPrimary, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Downloads [url] into the app's cache, reporting each whole percent through [onState], then checks
 * that the file is complete and is an Android package (a zip with a manifest). Every state, the last
 * included, goes through [onState] on the calling dispatcher; the last is also returned.
 */
suspend fun downloadUpdate(context: Context, url: String, onState: (UpdateDownloadState) -> Unit): UpdateDownloadState {
    val caller = currentCoroutineContext()[ContinuationInterceptor] ?: EmptyCoroutineContext
    val report: suspend (UpdateDownloadState) -> Unit = { withContext(caller) { onState(it) } }
    report(UpdateDownloadState.Downloading(0, 0, 0))
    val result = withContext(Dispatchers.IO) {
        try {
            val file = File(File(context.cacheDir, "updates").apply { mkdirs() }, "rustbox-update.apk")
            RustBoxApiClient.client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    return@withContext UpdateDownloadState.Error("Download failed (HTTP ${response.code})")
                }
                val total = body.contentLength()
                var done = 0L
                var lastPercent = 0
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            if (percent != lastPercent) {
                                lastPercent = percent
                                report(UpdateDownloadState.Downloading(percent, done, total))
                            }
                        }
                    }
                }
                report(UpdateDownloadState.Verifying)
                verifyUpdate(file, total)
            }
        } catch (e: Exception) {
            UpdateDownloadState.Error(e.message ?: "Download failed")
        }
    }
    report(result)
    return result
}

private fun verifyUpdate(file: File, expectedBytes: Long): UpdateDownloadState {
    if (expectedBytes > 0 && file.length() != expectedBytes) {
        return UpdateDownloadState.Error("The download is incomplete (${file.length()} of $expectedBytes bytes)")
    }
    val isPackage = try {
        ZipFile(file).use { it.getEntry("AndroidManifest.xml") != null }
    } catch (e: Exception) {
        false
    }
    return if (isPackage) UpdateDownloadState.ReadyToInstall(file)
    else UpdateDownloadState.Error("The downloaded file is not an app package")
}

private fun installUpdate(context: Context, apkFile: File) {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, "${context.packageName}.updates", apkFile), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(context, "Could not open the installer", Toast.LENGTH_SHORT).show()
    }
}
