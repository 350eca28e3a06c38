/*
 * Hosts the two legal pages and the About Us page. PrivacyPolicyScreen and UserAgreementScreen
 * pass a title and four entries from AboutLegalScreensSingletons to LegalPage, which puts the
 * icons in a black top bar and the body in a white Scaffold. AboutUsScreen shows the app name, the
 * build version, a remembered diagnostic summary and the configured support address, and opens
 * either legal page through its open callback.
 */
package com.example.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.BuildConfig
import com.example.data.AppConfigManager
import com.example.data.DeviceUserManager
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack

/**
 * A short alias for the singletons object; every icon and body below is read through it.
 */
private val legal = AboutLegalScreensSingletons

@Composable
internal fun PrivacyPolicyScreen(onBack: () -> Unit) = LegalPage(
    "Privacy Policy", onBack,
    legal.privacyPolicyBackIcon, legal.privacyPolicyCloseIcon, legal.privacyPolicyRefreshIcon, legal.privacyPolicyBody
)

@Composable
internal fun UserAgreementScreen(onBack: () -> Unit) = LegalPage(
    "User Agreement", onBack,
    legal.userAgreementBackIcon, legal.userAgreementCloseIcon, legal.userAgreementRefreshIcon, legal.userAgreementBody
)

/**
 * A legal text page. Back and close both leave it; refresh lays the text out again from the top.
 * The icons and body are the compiled lambdas of the singletons object, called with this composer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LegalPage(
    title: String,
    onBack: () -> Unit,
    backIcon: Function2<Composer, Int, Unit>,
    closeIcon: Function2<Composer, Int, Unit>,
    refreshIcon: Function2<Composer, Int, Unit>,
    body: @Composable (PaddingValues) -> Unit,
) {
    // Counts refresh taps. The body is composed inside key(generation), so each increment, say
    // from 0 to 1, discards the body's composition together with the scroll state remembered
    // inside it, and rebuilds the body scrolled to the top. The counter is plain remember state,
    // so it starts again at 0 each time the page opens.
    var generation by remember { mutableIntStateOf(0) }
    // The white container sits behind the body. The black top bar comes from topAppBarColors, and
    // the title is drawn white so it shows on that bar. Each icon entry is invoked with
    // currentComposer and 0 as its change flags, inside an IconButton that handles the click.
    Scaffold(
        containerColor = Color.White,
        topBar = {
            TopAppBar(
                title = { Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily) },
                navigationIcon = { IconButton(onClick = onBack) { backIcon(currentComposer, 0) } },
                actions = {
                    IconButton(onClick = { generation++ }) { refreshIcon(currentComposer, 0) }
                    IconButton(onClick = onBack) { closeIcon(currentComposer, 0) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = pureBlack)
            )
        }
    ) { innerPadding ->
        key(generation) { body(innerPadding) }
    }
}

/** The app, its version, this device's diagnostics and the support address, with the legal pages. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AboutUsScreen(onBack: () -> Unit, open: (MeSubScreen) -> Unit) {
    val context = LocalContext.current
    // collectAsState without an initial value reads currentConfig's current value. Any later
    // config update recomposes the screen, so the support address stays current.
    val config by AppConfigManager.currentConfig.collectAsState()
    // Computed once when the screen enters composition and not refreshed while it stays open.
    val diagnostics = remember { DeviceUserManager.getDiagnosticSummary(context) }
    Scaffold(
        containerColor = pureBlack,
        topBar = {
            TopAppBar(
                title = { Text("About Us", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily) },
                navigationIcon = { IconButton(onClick = onBack) { legal.aboutUsBackIcon(currentComposer, 0) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = pureBlack)
            )
        }
    ) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("RustBox", color = brandPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
            // Both values come from the build: a version name of 1.4.0 with code 42 reads Version
            // 1.4.0 (42).
            Text("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", color = Color.White, fontSize = 14.sp, fontFamily = appFontFamily)
            Text(diagnostics, color = mutedGray, fontSize = 12.sp, fontFamily = appFontFamily)
            Text("Support: ${config.banners.supportEmail}", color = mutedGray, fontSize = 12.sp, fontFamily = appFontFamily)
            SettingsCard {
                // Through ProfileScreen's open, these become the names PRIVACY_POLICY and
                // USER_AGREEMENT, which route to the two legal pages above.
                MeMenuRow(RustBoxIcons.shield, "Privacy Policy") { open(MeSubScreen.PrivacyPolicy) }
                MeMenuRow(RustBoxIcons.edit, "User Agreement") { open(MeSubScreen.UserAgreement) }
            }
        }
    }
}
