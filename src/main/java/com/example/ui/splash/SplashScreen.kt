/*
 * Plays a timed splash animation on a dark background and then calls the caller's callback.
 * SplashScreen keeps one Animatable per animated property, each created once with remember. A
 * single LaunchedEffect starts them as parallel child coroutines in staggered waves separated by
 * delays, and the layout reads their current values inside graphicsLayer and draw blocks. The
 * waves run in order: glow and emblem, then beam and sheen, then title, then subtitle, then a
 * combined fade-and-grow exit, with onSplashFinished fired before that exit has ended.
 * RustBoxExactLogo is a separate, optionally sized image of the same drawable.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.BrandBlue
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkTextPrimary
import com.example.ui.theme.DmSerifDisplay
import com.example.ui.theme.Manrope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the logo drawable fitted inside whatever bounds the modifier gives it, keeping its aspect
 * ratio.
 */
@Composable
fun RustBoxExactLogo(
    modifier: Modifier = Modifier,
    logoSize: Float? = null
) {
    // logoSize is read as dp. When it is null, sizing is left entirely to the caller's modifier.
    // Otherwise, for example, 96f appends size(96.dp) after the caller's own modifiers.
    val boundedModifier = if (logoSize != null) modifier.size(logoSize.dp) else modifier

    Image(
        painter = painterResource(id = R.drawable.ic_rustbox_logo),
        contentDescription = "RustBox Official Logo",
        modifier = boundedModifier,
        contentScale = ContentScale.Fit
    )
}

@Composable
fun SplashScreen(
    onSplashFinished: () -> Unit,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    // Scales the emblem with screen width but clamps it. A 360dp-wide screen gives 100.8dp, which
    // is raised to 104dp. A 411dp screen gives about 115dp. A 480dp screen gives 134.4dp, which is
    // capped at 128dp.
    val logoSize = (configuration.screenWidthDp * 0.28f).dp.coerceIn(104.dp, 128.dp)
    // Strong ease-out curve shared by the glow, offset, beam and tracking animations, so those
    // motions settle with the same feel.
    val cinemaEase = remember { CubicBezierEasing(0.16f, 1f, 0.3f, 1f) }

    // Each initial value is the hidden or displaced entry state, and each animation below moves it
    // to its resting value. The two exit values start at identity (alpha 1, scale 1), so they have
    // no effect until the exit wave.
    val glowAlpha = remember { Animatable(0f) }
    val glowScale = remember { Animatable(0.6f) }
    val logoScale = remember { Animatable(0.72f) }
    val logoAlpha = remember { Animatable(0f) }
    val logoOffsetY = remember { Animatable(24f) }
    val sheenProgress = remember { Animatable(-0.6f) }
    val beamScaleX = remember { Animatable(0f) }
    val beamAlpha = remember { Animatable(0f) }
    val titleAlpha = remember { Animatable(0f) }
    val titleOffsetY = remember { Animatable(18f) }
    val titleTracking = remember { Animatable(10.5f) }
    val subtitleAlpha = remember { Animatable(0f) }
    val subtitleOffsetY = remember { Animatable(12f) }
    val exitAlpha = remember { Animatable(1f) }
    val exitScale = remember { Animatable(1f) }

    // Keyed on Unit, so the sequence runs once each time the screen enters composition. Each
    // launch runs concurrently as a child of this scope, and the delays only gate when the next
    // wave starts. Timeline: glow and emblem start at 0ms.
    LaunchedEffect(Unit) {
        launch {
            glowAlpha.animateTo(1f, tween(durationMillis = 800, easing = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)))
        }
        launch {
            glowScale.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 780, easing = cinemaEase)
            )
        }
        launch {
            logoAlpha.animateTo(1f, tween(durationMillis = 420, easing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f)))
        }
        launch {
            logoScale.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 700, easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f))
            )
        }
        launch {
            logoOffsetY.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 700, easing = cinemaEase)
            )
        }
        // Beam and sheen start at 220ms, while the emblem is still scaling in. The sheen sweep
        // ends at 980ms.
        delay(220)
        launch {
            beamAlpha.animateTo(1f, tween(durationMillis = 300, easing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f)))
        }
        launch {
            beamScaleX.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 640, easing = cinemaEase)
            )
        }
        launch {
            sheenProgress.animateTo(
                targetValue = 1.4f,
                animationSpec = tween(durationMillis = 760, easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f))
            )
        }
        // Title starts at 360ms. Its fade ends at 720ms, its rise at 920ms and its letter-spacing
        // change at 960ms.
        delay(140)
        launch {
            titleAlpha.animateTo(1f, tween(durationMillis = 360, easing = CubicBezierEasing(0.2f, 0.9f, 0.2f, 1f)))
        }
        launch {
            titleOffsetY.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 560, easing = cinemaEase)
            )
        }
        launch {
            titleTracking.animateTo(
                targetValue = 1.3f,
                animationSpec = tween(durationMillis = 600, easing = cinemaEase)
            )
        }
        // Subtitle starts at 540ms, and its rise ends at 1160ms, the last entry animation to
        // finish.
        delay(180)
        launch {
            subtitleAlpha.animateTo(1f, tween(durationMillis = 400, easing = CubicBezierEasing(0.2f, 0.9f, 0.2f, 1f)))
        }
        launch {
            subtitleOffsetY.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 620, easing = cinemaEase)
            )
        }
        // Exit starts at 1490ms, so the fully assembled screen holds for about 330ms after the
        // subtitle settles.
        delay(950)
        launch {
            exitScale.animateTo(
                targetValue = 1.04f,
                animationSpec = tween(durationMillis = 420, easing = CubicBezierEasing(0.2f, 0f, 0.2f, 1f))
            )
        }
        launch {
            exitAlpha.animateTo(0f, tween(durationMillis = 420, easing = CubicBezierEasing(0.2f, 0f, 0.2f, 1f)))
        }
        // The callback fires at 1760ms, 270ms into the 420ms exit, so the fade is still running
        // when the caller is told to move on. If the caller then removes this composable, the
        // effect scope and its running child animations are cancelled.
        delay(270)
        onSplashFinished()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DarkBackground)
            .testTag("splash_screen_root"),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(280.dp)
                .offset(y = (-42).dp)
                .graphicsLayer {
                    // Glow and exit values are multiplied, so the exit fade and grow also reach
                    // the glow even though it sits outside the Column that the exit layer wraps.
                    scaleX = glowScale.value * exitScale.value
                    scaleY = glowScale.value * exitScale.value
                    alpha = glowAlpha.value * exitAlpha.value
                }
                .clip(CircleShape)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            BrandPrimary.copy(alpha = 0.28f),
                            BrandBlue.copy(alpha = 0.12f),
                            Color.Transparent
                        )
                    )
                )
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .offset(y = (-16).dp)
                .graphicsLayer {
                    // A single layer applies the exit to the emblem, beam, title and subtitle
                    // together, on top of each child's own entry transform.
                    scaleX = exitScale.value
                    scaleY = exitScale.value
                    alpha = exitAlpha.value
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(logoSize)
                    .graphicsLayer {
                        scaleX = logoScale.value
                        scaleY = logoScale.value
                        alpha = logoAlpha.value
                        // translationY is in pixels, not dp, so the 24-pixel start offset covers a
                        // different physical distance on each screen density.
                        translationY = logoOffsetY.value
                        // Offscreen compositing gives the emblem its own buffer. Without it, the
                        // SrcAtop sheen below would blend against whatever is already drawn
                        // underneath, such as the glow and background, and light them up too.
                        compositingStrategy = CompositingStrategy.Offscreen
                    }
                    .drawWithContent {
                        drawContent()
                        // Diagonal light sweep drawn only over the emblem's own pixels
                        val progress = sheenProgress.value
                        // The sweep starts at -0.6, which is outside this range, so no highlight
                        // rect is drawn before the sheen animation begins moving.
                        if (progress > -0.5f && progress < 1.5f) {
                            // The band's trailing edge moves across the width as progress rises.
                            // For a 120px box at progress 0.5, x is 60 and sheenWidth is 54, so
                            // the gradient runs diagonally from (6, 0) to (60, height), brightest
                            // midway.
                            val x = size.width * progress
                            val sheenWidth = size.width * 0.45f
                            drawRect(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.White.copy(alpha = 0.42f),
                                        Color.Transparent
                                    ),
                                    start = Offset(x - sheenWidth, 0f),
                                    end = Offset(x, size.height)
                                ),
                                blendMode = BlendMode.SrcAtop
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_rustbox_logo),
                    contentDescription = "RustBox Emblem",
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("splash_emblem"),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            Box(
                modifier = Modifier
                    .width(230.dp)
                    .height(1.5.dp)
                    .graphicsLayer {
                        // scaleX grows the line from the default centre origin, so the beam opens
                        // outward from the middle to its 230dp width.
                        scaleX = beamScaleX.value
                        alpha = beamAlpha.value
                    }
                    .clip(RoundedCornerShape(1.dp))
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color.Transparent,
                                BrandPrimary.copy(alpha = 0.35f),
                                Color.White.copy(alpha = 0.85f),
                                BrandBlue.copy(alpha = 0.55f),
                                BrandPrimary.copy(alpha = 0.35f),
                                Color.Transparent
                            )
                        )
                    )
            )

            Spacer(modifier = Modifier.height(18.dp))

            Text(
                modifier = Modifier.graphicsLayer {
                    alpha = titleAlpha.value
                    translationY = titleOffsetY.value
                },
                text = "RUSTBOX",
                color = DarkTextPrimary,
                fontSize = 29.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = DmSerifDisplay,
                letterSpacing = titleTracking.value.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(5.dp))

            Text(
                modifier = Modifier.graphicsLayer {
                    alpha = subtitleAlpha.value
                    translationY = subtitleOffsetY.value
                },
                text = "Box of Movies & TV shows",
                color = Color(0xFF8A9BA8),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = Manrope,
                letterSpacing = 0.8.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
