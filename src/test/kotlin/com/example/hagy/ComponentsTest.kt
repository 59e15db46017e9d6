package com.example.hagy

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import com.example.hagy.presentation.components.AnimatedCounter
import com.example.hagy.presentation.components.PulsingEffect
import com.example.hagy.presentation.components.ShimmerEffect
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun counterShowsCountPulseScalesShimmerDrawsPlaceholder() {
        rule.mainClock.autoAdvance = false
        var count by mutableIntStateOf(0)
        rule.setContent {
            AnimatedCounter(count = count, modifier = Modifier.testTag("counter"))
            PulsingEffect { Box(it.size(100.dp).testTag("pulse")) }
            ShimmerEffect(modifier = Modifier.size(50.dp).testTag("shimmer"), isLoading = true) {}
        }
        rule.onNodeWithText("0").assertExists()
        count = 500
        rule.mainClock.advanceTimeBy(500)
        val halfway = rule.onNodeWithTag("counter").fetchSemanticsNode().config
            .getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() }.joinToString()
        assertTrue("counter mid-animation: $halfway", halfway.toInt() in 1..499)
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("500").assertExists()
        val width = rule.onNodeWithTag("pulse").getBoundsInRoot().let { it.right - it.left }
        assertTrue("pulse scaled width $width", width > 100.dp)
        rule.onNodeWithTag("shimmer").assertExists()
    }
}
