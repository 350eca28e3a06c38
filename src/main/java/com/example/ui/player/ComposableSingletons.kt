/*
 * Holds ready-made composable lambdas for the player screens as vals inside singleton objects.
 * Each lambda is created once, when its object is first used, and every caller that passes it gets
 * that same instance. LiveTvPlayerScreenKt holds labels, icons and retry button bodies with fixed
 * text, sizes and colors. PlayerBottomSheetsSingletons holds drag handles, close icons and button
 * labels for bottom sheets. None of the lambdas take arguments or read state, so each always draws
 * the same content. Lambdas with a RowScope or LazyItemScope receiver can only be passed where
 * that scope is supplied.
 */
package com.example.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import com.example.ui.theme.manrope

/**
 * Has no members of its own; its nested object supplies the live TV player lambdas.
 */
internal object ComposableSingletons {
    internal object LiveTvPlayerScreenKt {
        /**
         * The padding is on the Text itself, so any background the caller draws around it covers
         * the text plus 8 dp on each side and 3 dp above and below.
         */
        val watchLabel: @Composable () -> Unit = {
            Text(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                text = "WATCH",
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Medium,
                color = brandWhite
            )
        }
        /**
         * Uses the same 9.5 sp size and padding as watchLabel but with black text at normal
         * weight, so the two labels differ only in wording, color and weight.
         */
        val playingLabel: @Composable () -> Unit = {
            Text(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                text = "PLAYING",
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Normal,
                color = Color.Black
            )
        }
        /**
         * The icon and text are centered vertically with 4 dp between them. The 12 by 6 dp padding
         * is on the Row, so whatever the caller wraps around it grows by 24 dp in width and 12 dp
         * in height.
         */
        val expandRow: @Composable () -> Unit = {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // There is no content description here; screen readers get the adjacent Expand
                // text instead.
                Icon(
                    Icons.Default.Fullscreen,
                    contentDescription = null,
                    tint = brandPrimary,
                    modifier = Modifier.size(16.dp)
                )
                Text(
                    "Expand",
                    color = brandPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        /**
         * This is the 20 dp version of helpIcon. helpIcon sets no size, so it keeps the Icon
         * default of 24 dp.
         */
        val helpIconSmall: @Composable () -> Unit = {
            Icon(
                Icons.Default.HelpOutline,
                contentDescription = "Help",
                tint = Color.White,
                modifier = Modifier.size(20.dp)
            )
        }
        /**
         * It is tinted brandPrimary, while exitFullscreenIcon below is tinted white.
         */
        val fullscreenIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.Fullscreen,
                contentDescription = "Fullscreen",
                tint = brandPrimary,
                modifier = Modifier.size(24.dp)
            )
        }
        /**
         * This is the 20 dp version of backIcon. The auto-mirrored arrow flips in right-to-left
         * layouts.
         */
        val backIconSmall: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White,
                modifier = Modifier.size(20.dp)
            )
        }
        /**
         * The RowScope receiver matches a Button content slot. The Spacer leaves 4 dp between the
         * 14 dp icon and the Retry text. The icon sets no tint, so it takes the surrounding
         * content color.
         */
        val retryButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                Icons.Default.Refresh,
                contentDescription = null,
                modifier = Modifier.size(14.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "Retry", fontSize = 11.sp, fontWeight = FontWeight.Medium)
        }
        val helpIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.HelpOutline,
                contentDescription = "Help",
                tint = Color.White
            )
        }
        /**
         * It has no explicit size, so it uses the Icon default, the same as helpIcon and backIcon.
         */
        val exitFullscreenIcon: @Composable () -> Unit = {
            Icon(
                Icons.Default.FullscreenExit,
                contentDescription = "Exit Fullscreen",
                tint = Color.White
            )
        }
        val backIcon: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White
            )
        }
        /**
         * This is the larger sibling of retryButtonContent, with a 16 dp icon, a 6 dp gap and 12
         * sp text.
         */
        val retryStreamButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                Icons.Default.Refresh,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = "Retry Stream", fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Holds the drag handles, labels and close icons for the player's bottom sheets as object vals, so
 * each sheet passes the same stable instance every time.
 */
internal object PlayerBottomSheetsSingletons {
  /**
   * Each of the ten drag handle vals calls SheetDragHandle with no arguments, so they all draw the
   * same thing. Having separate names lets one sheet's handle be changed without touching the
   * others.
   */
  internal val qualityDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val speedDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val audioDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val subtitlesDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val subtitleStyleDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val seasonsDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val episodesDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val castDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val downloadDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val settingsDragHandle: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  /**
   * The LazyItemScope receiver fits a lazy list item block, where this adds 16 dp of empty space.
   */
  internal val subtitleListEndSpacer: @Composable LazyItemScope.() -> Unit = @Composable() {
    Spacer(modifier = Modifier.height(16.dp))
  }

  /**
   * The text uses an explicit color literal, SemiBold weight and the manrope font. Its RowScope
   * receiver fits a button content slot.
   */
  internal val saveStyleLabel: @Composable RowScope.() -> Unit = @Composable() {
    Text(text = "Save Style", color = Color(0xFF04080E), fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold, fontFamily = manrope)
  }

  /**
   * This is a 16 dp close icon, described as Close for screen readers and tinted SheetTextMuted.
   */
  internal val sheetCloseIcon: @Composable () -> Unit = @Composable() {  ->
    Icon(imageVector = PlayerIcons.Close, contentDescription = "Close",
        modifier = Modifier.size(16.dp), tint = SheetTextMuted)
  }

  /**
   * This label sets no font size, so it inherits the size from the surrounding text style.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit = @Composable() {
    Text(text = "Cancel", color = SheetTextMuted, fontFamily = manrope)
  }

  /**
   * The text is a constant, so it reads 0.0s in every use, whatever value the sheet holds.
   */
  internal val resetLabel: @Composable RowScope.() -> Unit = @Composable() {
    Text(text = "Reset (0.0s)", color = SheetTextMuted, fontSize = 12.sp, fontFamily = manrope)
  }

  /**
   * It has the same color, weight and font as saveStyleLabel but sets no size, so it inherits the
   * size from the surrounding style.
   */
  internal val applyLabel: @Composable RowScope.() -> Unit = @Composable() {
    Text(text = "Apply", color = Color(0xFF04080E), fontWeight = FontWeight.SemiBold,
        fontFamily = manrope)
  }

  /**
   * This matches sheetCloseIcon but is 17 dp and has no content description, so screen readers
   * skip it. Any label for the action must come from the element around it.
   */
  internal val undescribedCloseIcon: @Composable () -> Unit = @Composable() {  ->
    Icon(imageVector = PlayerIcons.Close, contentDescription = null,
        modifier = Modifier.size(17.dp), tint = SheetTextMuted)
  }

  /**
   * This draws exactly what sheetCloseIcon draws: the same icon, description, 16 dp size and tint.
   */
  internal val spareCloseIcon: @Composable () -> Unit = @Composable() {  ->
    Icon(imageVector = PlayerIcons.Close, contentDescription = "Close",
        modifier = Modifier.size(16.dp), tint = SheetTextMuted)
  }
}
