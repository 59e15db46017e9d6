/*
 * Drives the animated Compose widgets and the ad banner under Robolectric, with the compose rule's
 * clock stepped by hand. The first test puts a counter, a pulse, a shimmer and a staggered item on
 * one screen. It samples them while the animations are still running and again after they finish.
 * The second test serves two video ads from a local HTTP server to AdBannerCard. It then reads the
 * VideoView URI before and after one rotation. The server is stopped in a finally block, so its
 * port is released even when an assertion fails.
 */
package com.example.hagy

import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import com.example.hagy.domain.repository.AdRepository
import com.example.hagy.presentation.components.AdBannerCard
import com.example.hagy.presentation.components.AnimatedCounter
import com.example.hagy.presentation.components.PulsingEffect
import com.example.hagy.presentation.components.ShimmerEffect
import com.example.hagy.presentation.components.StaggeredAnimation
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun counterShowsCountPulseScalesShimmerDrawsPlaceholderStaggerSlidesIn() {
        // With auto-advance off, frames only move when the test calls advanceTimeBy, so an
        // animation can be caught partway through.
        rule.mainClock.autoAdvance = false
        // A snapshot state is needed so that assigning count later recomposes AnimatedCounter with
        // the new target.
        var count by mutableIntStateOf(0)
        rule.setContent {
            AnimatedCounter(count = count, modifier = Modifier.testTag("counter"))
            PulsingEffect { Box(it.size(100.dp).testTag("pulse")) }
            ShimmerEffect(modifier = Modifier.size(50.dp).testTag("shimmer"), isLoading = true) {}
            StaggeredAnimation(listOf("a")) { _, _ -> Box(Modifier.size(40.dp).testTag("stagger")) }
        }
        rule.onNodeWithText("0").assertExists()
        // The stagger item's top is read only 100 ms in, while its entrance is still under way, so
        // it can be compared with the settled top at the end.
        rule.mainClock.advanceTimeBy(100)
        val staggerTop = { rule.onNodeWithTag("stagger").getBoundsInRoot().top }
        val enteringTop = staggerTop()
        count = 500
        // After 500 ms the count should be part way from 0 toward 500. Sampling here is what
        // separates an animated counter from one that jumps straight to the target.
        rule.mainClock.advanceTimeBy(500)
        // The counter's Text semantics holds a list of strings, and joining them gives the single
        // number shown. An empty list would make toInt below throw.
        val halfway = rule.onNodeWithTag("counter").fetchSemanticsNode().config
            .getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() }.joinToString()
        // The range excludes both 0 and 500, so a counter that never moved or that jumped straight
        // to the target fails.
        assertTrue("counter mid-animation: $halfway", halfway.toInt() in 1..499)
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("500").assertExists()
        // Bounds are in Dp, so the width compares directly against the 100.dp size given to the
        // pulsing box.
        val width = rule.onNodeWithTag("pulse").getBoundsInRoot().let { it.right - it.left }
        assertTrue("pulse scaled width $width", width > 100.dp)
        rule.onNodeWithTag("shimmer").assertExists()
        // The item slides in from below on first composition.
        assertTrue("stagger entering at $enteringTop, settled at ${staggerTop()}", enteringTop > staggerTop())
    }

    @Test
    fun rotatingFromVideoAdToVideoAdPlaysTheNewVideo() {
        // Builds a JSON array of two VIDEO ads, v1 and v2, each with its own mp4 URL.
        val ads = (1..2).joinToString(",", "[", "]") {
            """{"id": "v$it", "title": "فيديو $it", "mediaType": "VIDEO", "mediaUrl": "https://ads-server.example/media/v$it.mp4"}"""
        }.toByteArray()
        // Port 0 lets the system pick a free port. The chosen port is read back from
        // server.address when the repository URL is built.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            // Every request to /api/ads gets status 200 and the same fixed body, with its exact
            // length declared.
            createContext("/api/ads") { it.sendResponseHeaders(200, ads.size.toLong()); it.responseBody.use { body -> body.write(ads) } }
            start()
        }
        try {
            lateinit var root: View
            rule.setContent {
                root = LocalView.current
                AdBannerCard(adRepository = AdRepository("http://localhost:${server.address.port}/api/ads"))
            }
            // Walks the Android view tree under the compose host and collects every VideoView,
            // since AdBannerCard's player is an embedded view and not a compose node.
            fun videos(view: View): List<VideoView> = when (view) {
                is VideoView -> listOf(view)
                is ViewGroup -> (0 until view.childCount).flatMap { videos(view.getChildAt(it)) }
                else -> emptyList()
            }
            // The Robolectric shadow records the URI each VideoView was given, so playback is
            // checked without decoding any media.
            fun playing() = videos(root).map { shadowOf(it).videoURIString }
            // The fetch runs over real sockets, so this waits up to 5 s of wall time for the first
            // video view to appear.
            rule.waitUntil(5_000) { playing().isNotEmpty() }
            assertEquals(listOf("https://ads-server.example/media/v1.mp4"), playing())
            rule.onNodeWithText("فيديو 1").assertExists()
            // The test expects five seconds of compose clock time to rotate the banner from the
            // first ad to the second.
            rule.mainClock.advanceTimeBy(5_000)
            rule.onNodeWithText("فيديو 2").assertExists()
            // Only the new URL may be listed, so the video view must switch to the second ad's
            // media rather than keep the first or add a second player.
            assertEquals(listOf("https://ads-server.example/media/v2.mp4"), playing())
        } finally {
            server.stop(0)
        }
    }
}
