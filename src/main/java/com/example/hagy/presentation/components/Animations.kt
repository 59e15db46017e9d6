/*
 * Four composables wrap content in Compose animations: a number that tweens linearly toward a new
 * count, an endless scale pulse passed to content through its modifier, a grey placeholder whose
 * alpha oscillates while loading, and a list whose items slide up and fade in one after another.
 * Each keeps its animation state in Compose through animateIntAsState, rememberInfiniteTransition
 * or a remembered transition state, so it survives recomposition. None of them shares state with
 * another.
 */
package com.example.hagy.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset

@Composable
fun AnimatedCounter(
    count: Int,
    modifier: Modifier = Modifier,
    duration: Int = 1000
) {
    // A new count retargets the animation from the value currently shown; for example, going from
    // 0 to 100 over 1000 ms with linear easing shows about 50 at 500 ms.
    val animatedCount by animateIntAsState(
        targetValue = count,
        animationSpec = tween(
            durationMillis = duration,
            easing = LinearEasing
        ),
        label = "counter"
    )
    Text(text = animatedCount.toString(), modifier = modifier)
}

@Composable
fun PulsingEffect(
    modifier: Modifier = Modifier,
    content: @Composable (Modifier) -> Unit
) {
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // Scale runs from 1 to 1.05 over 1000 ms and then back, so one full pulse takes 2000 ms.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = EaseInOutCubic),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )
    
    // The modifier, with the pulse's scale applied, goes to content, which decides where it lands.
    content(modifier.scale(scale))
}

@Composable
fun ShimmerEffect(
    modifier: Modifier = Modifier,
    isLoading: Boolean = true,
    content: @Composable () -> Unit
) {
    // The transition exists only while loading, so after isLoading turns false and back to true
    // the shimmer starts again from 0.2.
    if (isLoading) {
        val infiniteTransition = rememberInfiniteTransition(label = "")
        val alpha by infiniteTransition.animateFloat(
            initialValue = 0.2f,
            targetValue = 0.8f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "shimmer"
        )
        // A grey placeholder in the modifier's bounds, drawn at the shimmering alpha.
        Box(modifier.alpha(alpha).background(Color.LightGray))
    } else {
        // The modifier is not passed here; it shapes only the placeholder.
        content()
    }
}

@Composable
fun StaggeredAnimation(
    items: List<Any>,
    modifier: Modifier = Modifier,
    itemContent: @Composable (Any, Int) -> Unit
) {
    // Items are emitted straight into the caller's layout with no container, and the same modifier
    // goes on each one. The remembered state has no key, so it follows list position: an appended
    // item animates in, while existing positions stay visible. Index 3 waits 300 ms and finishes
    // at 600 ms, and `{ it }` starts each slide one full item height below its place.
    items.forEachIndexed { index, item ->
        // Each item starts 100 ms after the previous one
        val slideSpec: FiniteAnimationSpec<IntOffset> = tween(
            durationMillis = 300,
            delayMillis = index * 100,
            easing = FastOutSlowInEasing
        )
        
        // Starts hidden and targets visible, so the enter transition plays on first composition.
        AnimatedVisibility(
            visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
            modifier = modifier,
            enter = slideInVertically(
                animationSpec = slideSpec
            ) { it } + fadeIn(
                animationSpec = tween(
                    durationMillis = 300,
                    delayMillis = index * 100
                )
            )
        ) {
            itemContent(item, index)
        }
    }
}
