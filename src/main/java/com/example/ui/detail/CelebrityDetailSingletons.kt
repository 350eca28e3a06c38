/*
 * Holds six fixed icon contents as composable lambdas for the detail screen's action buttons, each
 * drawing a white Material icon with a content description for accessibility. Since the vals
 * belong to an object, each lambda is built once on first access and every use shares that
 * instance.
 */
package com.example.ui.detail

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Icon contents shared by the detail screen's action buttons.
internal object CelebrityDetailSingletons {

    /**
     * Back arrow pinned to 20.dp, slightly larger than the 18.dp share and save icons below.
     */
    internal val floatingBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    /**
     * Share icon at 18.dp.
     */
    internal val floatingShareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = "Share",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }

    /**
     * Image icon labelled "Save picture", also at 18.dp.
     */
    internal val floatingSavePictureIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Image,
            contentDescription = "Save picture",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }

    /**
     * Back arrow with no size modifier, so Icon applies its own default size.
     */
    internal val barBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * Draws the same as the share icon above but is a separate instance.
     */
    internal val barShareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = "Share",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }

    /**
     * Draws the same as the save-picture icon above but is a separate instance.
     */
    internal val barSavePictureIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Image,
            contentDescription = "Save picture",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }
}
