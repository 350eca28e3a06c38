/*
 * Holds the ready-built composable pieces for the privacy policy and user agreement screens: white
 * toolbar icons for back, close and refresh, and a scrollable text body for each page. Each icon
 * entry is a composable lambda built once and cast to a plain Composer-and-Int function, which is
 * why the file suppresses unchecked-cast warnings. Each body takes the inner padding from the
 * screen that hosts it and lays out fixed text in a white, vertically scrolling column. The
 * entries share no mutable state; each body remembers its own scroll position only while it stays
 * in the composition.
 */
@file:Suppress("ClassName", "UNCHECKED_CAST")

package com.example.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.outfitFontFamily

// Shared composable lambdas (toolbar icons and page bodies) for the privacy policy and user agreement screens.
internal object AboutLegalScreensSingletons {
  /**
   * Each icon entry is built once with its own key and cast to a plain function type taking a Composer
   * and an Int of change flags, so it can be passed to a composable slot. The keys all differ, and
   * a new entry should take an unused one. The page bodies, which take the inner padding, are plain
   * composable lambdas: a built entry with a parameter fails the function-arity cast when invoked.
   */
  internal val aboutUsBackIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2063043927, false, @Composable {
    // The white tint shows only against a darker bar, and contentDescription gives screen readers
    // the label Back for this arrow.
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * This draws the same arrow as aboutUsBackIcon but is a separate entry with its own key, so the
   * two screens can use them independently.
   */
  internal val privacyPolicyBackIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1257238706, false, @Composable {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * Close, Back and Refresh reuse the same three labels across both screens, so accessibility
   * services announce them the same way.
   */
  internal val privacyPolicyCloseIcon: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1109670103, false, @Composable {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Close",
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  internal val privacyPolicyRefreshIcon: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1809553394, false, @Composable {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "Refresh",
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * Modifier order matters here: innerPadding comes first so the content stays clear of the host's
   * bars, and the white background then fills only that inset area. The scroll comes before the
   * 20dp and 24dp padding, so the padding scrolls with the text instead of staying fixed; on a
   * 360dp-wide area the text gets 320dp.
   */
  internal val privacyPolicyBody: @Composable (PaddingValues) -> Unit =
      @Composable { innerPadding: PaddingValues ->
    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(innerPadding)
        .background(Color.White)
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 20.dp, vertical = 24.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // fillMaxWidth is needed for TextAlign.Center to take effect; without it the Text only wraps
      // its content, and Alignment.Start pins it to the left edge.
      Text(
        text = "Larkspan Privacy Policy",
        modifier = Modifier.fillMaxWidth(),
        color = Color.Black,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = outfitFontFamily,
        textAlign = TextAlign.Center
      )
      // The fixed spacers give the gaps between blocks, 20, 16, 18 and then 24dp down the page.
      Spacer(modifier = Modifier.height(20.dp))
      // The embedded newlines split this text into three lines, and the 22sp lineHeight at 14sp
      // leaves room between them.
      Text(
        text = "Last Updated: May 24, 2024\nEffective date: May 24, 2022\nVersion Number: 20240524V2",
        color = Color(0xFF222222),
        fontSize = 14.sp,
        fontFamily = appFontFamily,
        lineHeight = 22.sp
      )
      Spacer(modifier = Modifier.height(16.dp))
      // The two literals join into one string, and the blank line inside it comes from the double
      // newline.
      Text(
        text ="This update mainly involves the following contents:\n\n" +"To meet operational and management requirements, we have updated our explanation on how we store and protect your personal information (refer to \"II. How We Store and Protect Your Personal Information\" for more details).",
        color = Color(0xFF333333),
        fontSize = 14.sp,
        fontFamily = appFontFamily,
        lineHeight = 22.sp
      )
      Spacer(modifier = Modifier.height(18.dp))
      // With Justify, every line except the last stretches to both edges of the 320dp text width
      // in the example above.
      Text(
        text = "Larkspan Holdings (hereinafter referred to as \"Larkspan\", \"we\", \"us\" or \"our\") is the service provider and operator of Larkspan and its Service (hereinafter referred to as \"This Application\"). We fully respect your privacy and will do our utmost to protect the security of your personal information. We may collect, use or otherwise process your personal information based on your consent or in accordance with the relevant provisions of applicable laws and regulations during your use of this Application or its services (collectively, our \"Service\"). This Privacy Policy (hereinafter referred to as \"Policy\") is meant to help you understand how we collect, use, disclose, process and protect your personal information with regard to your use of Larkspan and its Service, your rights regarding the personal information provided to us, and how we safeguard your rights. This Policy applies to all the products and services provided by Larkspan, including applications, mini-programs, websites, SDK for third-party websites or applications, APIs and other forms that may be available in the future.",
        color = Color(0xFF333333),
        fontSize = 14.sp,
        fontFamily = appFontFamily,
        textAlign = TextAlign.Justify,
        lineHeight = 22.sp
      )
      // This trailing spacer adds to the column's 24dp bottom padding, so the last paragraph ends
      // 48dp above the bottom of the scrolled content.
      Spacer(modifier = Modifier.height(24.dp))
    }
  }

  /**
   * The user agreement icons repeat the privacy policy drawings, each with its own key.
   */
  internal val userAgreementCloseIcon: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1406648178, false, @Composable {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Close",
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * This is the same arrow as the other back entries, kept separate so this screen owns its own
   * instance.
   */
  internal val userAgreementBackIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
      960260631, false, @Composable {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * This only draws the icon; the refresh action comes from whatever button slot receives it.
   */
  internal val userAgreementRefreshIcon: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2106531469, false, @Composable {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "Refresh",
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * This uses the same modifier chain and order as privacyPolicyBody, so padding, background and
   * scrolling behave the same on both pages.
   */
  internal val userAgreementBody: @Composable (PaddingValues) -> Unit =
      @Composable { innerPadding: PaddingValues ->
    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(innerPadding)
        .background(Color.White)
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 20.dp, vertical = 24.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // As in the policy title, fillMaxWidth lets the centered alignment span the full column.
      Text(
        text = "Larkspan User Agreement",
        modifier = Modifier.fillMaxWidth(),
        color = Color.Black,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = outfitFontFamily,
        textAlign = TextAlign.Center
      )
      Spacer(modifier = Modifier.height(20.dp))
      // No lineHeight is set, so this single line uses the font's default spacing.
      Text(
        text = "Last updated: August, 2024",
        color = Color(0xFF222222),
        fontSize = 14.sp,
        fontFamily = appFontFamily
      )
      Spacer(modifier = Modifier.height(20.dp))
      // At 15sp this preamble is one step larger than the 14sp paragraphs below it, and the double
      // newline separates its two lines.
      Text(
        text = "Preamble\n\n" +"Welcome to Larkspan !",
        color = Color(0xFF222222),
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = appFontFamily
      )
      Spacer(modifier = Modifier.height(14.dp))
      // The escaped quotes keep the defined terms quoted inside the literal.
      Text(
        text = "This Larkspan User Agreement (hereinafter referred to as \"this Agreement\") is a binding legal agreement between you and Larkspan Holdings (hereinafter referred to as \"Larkspan\", \"Software\", \"we\", \"us\", or \"our\") regarding the license and the operation management service of Larkspan . We hereby remind you to read This Agreement carefully and fully understand the terms and conditions herein, especially the Disclaimers, Limitation of Liabilities, Privacy Policy, Usage Rules, Applicable Law, Dispute Resolution and other sections which may have been highlighted in bold or in capital letters for your attention. You must have reached the age of majority for the legal jurisdiction that you reside in to access and sign this Agreement. If you have not reached the age of majority, your guardian must agree to or sign this Agreement and you shall not use Larkspan or relevant services unless your guardian has given explicit consent.",
        color = Color(0xFF333333),
        fontSize = 14.sp,
        fontFamily = appFontFamily,
        textAlign = TextAlign.Justify,
        lineHeight = 22.sp
      )
      Spacer(modifier = Modifier.height(16.dp))
      // Each piece ends with a space before the next begins, so the joined sentence keeps its word
      // breaks. The parentheses keep the multi-line concatenation a single argument.
      Text(
        text = ("You agree that by clicking the \"Agree\" button on the webpage/pop-up window or accessing or using Larkspan and its services, " +
            "you are deemed to have read, understood and agreed to be bound by this Agreement. If you do not agree with this agreement, " +
            "please do not use Larkspan or its service."),
        color = Color(0xFF333333),
        fontSize = 14.sp,
        fontFamily = appFontFamily,
        textAlign = TextAlign.Justify,
        lineHeight = 22.sp
      )
      // This repeats the 24dp trailing gap so both pages end with the same bottom margin.
      Spacer(modifier = Modifier.height(24.dp))
    }
  }
}
