/*
 * Two composables draw a vector icon at a fixed dp size. RustBoxIcon is the plain, non-interactive
 * form. RustBoxIconButton centres the same kind of icon inside a clickable box with a round
 * ripple. Both default to RustBoxIconSizes.SectionAction (14.dp) and to LocalContentColor.current,
 * so the icon takes the colour of the surrounding content unless a tint is passed.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The caller's modifier is applied before size, so a size the caller already set is the outer
 * constraint and wins over this size.
 */
@Composable
fun RustBoxIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    size: Dp = RustBoxIconSizes.SectionAction,
    tint: Color = LocalContentColor.current
) {
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        tint = tint
    )
}

/**
 * With the defaults, this gives a 14.dp icon in a box at least 40.dp square; a larger caller size
 * or constraint can make the box bigger.
 */
@Composable
fun RustBoxIconButton(
    imageVector: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconSize: Dp = RustBoxIconSizes.SectionAction,
    buttonSize: Dp = 40.dp,
    tint: Color = LocalContentColor.current,
    enabled: Boolean = true
) {
    // Remembered so the press and ripple state survives recomposition; a new source on each
    // recomposition would drop a press that is under way.
    val interactionSource = remember { MutableInteractionSource() }

    // Clickable comes after defaultMinSize, so the whole minimum area takes touches. The unbounded
    // ripple has radius buttonSize / 2 (20.dp by default) and can draw past the box. When enabled
    // is false, clicks are ignored.
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = buttonSize, minHeight = buttonSize)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = buttonSize / 2),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon gets a fresh Modifier, so the caller's modifier applies only to the box. The
        // clickable merges this contentDescription into the button's accessibility label.
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = tint
        )
    }
}
