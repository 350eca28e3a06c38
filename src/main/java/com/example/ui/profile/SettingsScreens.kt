/*
 * Builds the settings pages: general settings, privacy, watch options and the TV download page.
 * Each toggle or choice starts from the value DeviceUserManager returns when its remembered state
 * is created. A change first updates that local state, so the control redraws, and then writes the
 * new value back. Moving to another page goes through the open callback with a MeSubScreen value.
 * Every page shares SettingsPage for its top bar and scrolling column, and SettingsCard for its
 * grouped rows.
 */
package com.example.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AppConfigManager
import com.example.data.DeviceUserManager
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.cardGray
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack

private val playbackQualities = listOf("Auto", "1080P", "720P", "480P")

/** App settings: the auto mini player and the pages of playback and privacy settings. */
@Composable
internal fun SettingsScreen(onBack: () -> Unit, open: (MeSubScreen) -> Unit) {
    val context = LocalContext.current
    // This is read once per screen instance; later changes made outside this screen are not picked
    // up while it stays composed.
    var autoMiniplayer by remember { mutableStateOf(DeviceUserManager.isAutoMiniplayer(context)) }
    SettingsPage("Settings", onBack, settingsBackIcon) {
        SettingsCard {
            MeSwitchRow("Auto mini player", "Keep playing in a small window when you leave the player", autoMiniplayer) {
                autoMiniplayer = it
                DeviceUserManager.setAutoMiniplayer(context, it)
            }
        }
        SettingsCard {
            MeMenuRow(RustBoxIcons.sliders, "Watch Options") { open(MeSubScreen.WatchOptions) }
            MeMenuRow(RustBoxIcons.shield, "Privacy Settings") { open(MeSubScreen.PrivacySettings) }
            MeMenuRow(RustBoxIcons.sparkles, "About Us") { open(MeSubScreen.AboutUs) }
        }
    }
}

/** Family mode, and the privacy policy and user agreement. */
@Composable
internal fun PrivacySettingsScreen(onBack: () -> Unit, open: (MeSubScreen) -> Unit) {
    val context = LocalContext.current
    var familyMode by remember { mutableStateOf(DeviceUserManager.isFamilyMode(context)) }
    SettingsPage("Privacy Settings", onBack, privacySettingsBackIcon) {
        SettingsCard {
            MeSwitchRow("Family mode", "Synced with your RustBox account", familyMode) {
                familyMode = it
                DeviceUserManager.setFamilyMode(context, it)
            }
        }
        SettingsCard {
            MeMenuRow(RustBoxIcons.shield, "Privacy Policy") { open(MeSubScreen.PrivacyPolicy) }
            MeMenuRow(RustBoxIcons.edit, "User Agreement") { open(MeSubScreen.UserAgreement) }
        }
    }
}

/** The quality playback starts in, and whether subtitles start on. */
@Composable
internal fun WatchOptionsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // A missing preference shows as "Auto", but nothing is written until the user taps an option.
    var quality by remember { mutableStateOf(DeviceUserManager.getPreferredPlaybackQuality(context) ?: "Auto") }
    var subtitles by remember { mutableStateOf(DeviceUserManager.isSubtitleEnabledPref(context)) }
    SettingsPage("Watch Options", onBack, watchOptionsBackIcon) {
        Text("Preferred quality", color = mutedGray, fontSize = 13.sp, fontFamily = appFontFamily)
        SettingsCard {
            for (option in playbackQualities) {
                // The whole row handles the tap. The RadioButton gets onClick = null, so it does
                // not take clicks itself and only shows the selection.
                Row(
                    Modifier.fillMaxWidth().clickable {
                        quality = option
                        DeviceUserManager.setPreferredPlaybackQuality(context, option)
                    }.padding(horizontal = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The comparison ignores case, so a stored "1080p" still marks the "1080P"
                    // row.
                    RadioButton(
                        selected = quality.equals(option, ignoreCase = true),
                        onClick = null,
                        colors = RadioButtonDefaults.colors(selectedColor = brandPrimary)
                    )
                    Text(option, color = Color.White, fontSize = 14.sp, fontFamily = appFontFamily, modifier = Modifier.padding(vertical = 12.dp))
                }
            }
        }
        SettingsCard {
            MeSwitchRow("Subtitles", "Turn subtitles on when a video starts", subtitles) {
                subtitles = it
                DeviceUserManager.setSubtitleEnabledPref(context, it)
            }
        }
    }
}

/** The TV and web app: the configured banner's text, a button that opens its link and one that copies it. */
@Composable
internal fun TvDownloadScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Every new config emission recomposes the page, so the banner's text and link are read again
    // from the latest config.
    val config by AppConfigManager.currentConfig.collectAsState()
    val banner = config.banners.tvBanner
    SettingsPage("TV Download", onBack, tvDownloadBackIcon) {
        Text(banner.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
        Text(banner.subtitle, color = mutedGray, fontSize = 14.sp, fontFamily = appFontFamily)
        Button(
            onClick = { openLink(context, banner.actionTarget) },
            colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = pureBlack),
            modifier = Modifier.fillMaxWidth()
        ) { Text(banner.buttonText, fontWeight = FontWeight.Bold) }
        OutlinedButton(onClick = { copyLink(context, banner.actionTarget) }, modifier = Modifier.fillMaxWidth()) {
            Text("Copy link", color = Color.White)
        }
    }
}

internal fun openLink(context: Context, url: String) {
    // Any exception from building or starting the view intent is caught, for example when no app
    // can handle the link. The user then gets a toast naming the URL instead of a crash.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        Toast.makeText(context, "Visit $url", Toast.LENGTH_SHORT).show()
    }
}

private fun copyLink(context: Context, url: String) {
    // If the system service is not a ClipboardManager, the copy is skipped. The "Link copied"
    // toast is shown in either case.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText("RustBox TV", url))
    Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show()
}

@Composable
private fun SettingsPage(title: String, onBack: () -> Unit, backIcon: @Composable () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The scaffold padding is applied outside the scroll, so the space under the top bar never
    // scrolls. The 16dp padding comes after verticalScroll, so it sits inside the scrolled content
    // and moves with it.
    Scaffold(containerColor = pureBlack, topBar = { MeTopBar(title, onBack, backIcon) }) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = content
        )
    }
}

@Composable
internal fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // Clipping comes before the background so the grey fill follows the rounded corners.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardGray), content = content)
}
