/*
 * Supplies fixed composable lambdas for the search modals: a drag handle, button labels, a close
 * icon and placeholder hints for the title and season/year fields. Each lambda is stored once as a
 * property of an object and takes no parameters or state, so its text, sizes and colours are set
 * here. Every caller receives the same instance. The labels use a RowScope receiver, which fits
 * row-shaped slots such as Material3 button content. The icon and hints are plain no-argument
 * lambdas, which fit slots such as a text field placeholder.
 */
package com.example.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.rustBoxTextMuted

/**
 * As a Kotlin object, this is created on first access, and each val lambda is built then and
 * reused afterwards. None of the lambdas captures anything, so sharing them carries no state
 * between modals. In dragHandle, padding comes before width, height and background. The 10 dp
 * vertical padding therefore adds to the measured box, which takes 10 + 4 + 10 = 24 dp of height.
 * Only the inner 4 dp pill is painted, because background applies after the size.
 */
internal object SearchModalsSingletons {

    /** Small rounded pill, 36 x 4 dp, with vertical padding */
    internal val dragHandle: @Composable (() -> Unit) = {
        Box(
            modifier = Modifier
                .padding(vertical = 10.dp)
                .width(36.dp)
                .height(4.dp)
                .background(
                    color = Color(0xFF333A4D),
                    shape = RoundedCornerShape(2.dp)
                )
        )
    }

    /** "Reset All" label */
    internal val resetAllLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset All",
            color = brandPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal
        )
    }

    /** "Cancel" outline button label */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            fontSize = 14.sp
        )
    }

    /** "Apply Filter" button label */
    internal val applyFilterLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Apply Filter",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }

    /** Close icon */
    internal val closeIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = RustBoxIcons.close,
            contentDescription = "Close",
            modifier = Modifier.size(RustBoxIconSizes.sectionAction),
            tint = rustBoxTextMuted
        )
    }

    /** Placeholder hint for the title text field */
    internal val titleHint: @Composable (() -> Unit) = {
        Text(
            text = "e.g. Gladiator II, Squid Game S2",
            color = rustBoxTextMuted,
            fontSize = 13.sp
        )
    }

    /** Placeholder hint for the season/year text field */
    internal val seasonOrYearHint: @Composable (() -> Unit) = {
        Text(
            text = "e.g. 2024 or Season 2",
            color = rustBoxTextMuted,
            fontSize = 13.sp
        )
    }

    /** "Submit Request" button label */
    internal val submitRequestLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Submit Request",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
