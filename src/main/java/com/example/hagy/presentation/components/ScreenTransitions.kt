package com.example.hagy.presentation.components

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * Enter and exit transitions combining slide, scale and fade, all lasting 200 ms
 */
object ScreenTransitions {
    
    /**
     * Slide in from right, fading in
     */
    val slideInFromRight = slideInHorizontally(
        initialOffsetX = { it },
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeIn(
        animationSpec = tween(200),
        initialAlpha = 0f
    )
    
    /**
     * Slide in from left, fading in
     */
    val slideInFromLeft = slideInHorizontally(
        initialOffsetX = { -it },
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeIn(
        animationSpec = tween(200),
        initialAlpha = 0f
    )
    
    /**
     * Slide in from bottom, fading in
     */
    val slideInFromBottom = slideInVertically(
        initialOffsetY = { it },
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeIn(
        animationSpec = tween(200),
        initialAlpha = 0f
    )
    
    /**
     * Slide out to left, fading out
     */
    val slideOutToLeft = slideOutHorizontally(
        targetOffsetX = { -it },
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeOut(
        animationSpec = tween(200),
        targetAlpha = 0f
    )
    
    /**
     * Slide out to right, fading out
     */
    val slideOutToRight = slideOutHorizontally(
        targetOffsetX = { it },
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeOut(
        animationSpec = tween(200),
        targetAlpha = 0f
    )
    
    /**
     * Slide out to bottom, fading out
     */
    val slideOutToBottom = slideOutVertically(
        targetOffsetY = { it },
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeOut(
        animationSpec = tween(200),
        targetAlpha = 0f
    )
    
    /**
     * Plain fade in
     */
    val fadeIn = fadeIn(
        animationSpec = tween(200),
        initialAlpha = 0f
    )
    
    /**
     * Plain fade out
     */
    val fadeOut = fadeOut(
        animationSpec = tween(200),
        targetAlpha = 0f
    )
    
    /**
     * Scale in from 80%, fading in
     */
    val scaleIn = scaleIn(
        initialScale = 0.8f,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeIn(
        animationSpec = tween(200),
        initialAlpha = 0f
    )
    
    /**
     * Scale out to 80%, fading out
     */
    val scaleOut = scaleOut(
        targetScale = 0.8f,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    ) + fadeOut(
        animationSpec = tween(200),
        targetAlpha = 0f
    )
}
