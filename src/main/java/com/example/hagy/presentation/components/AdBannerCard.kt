/*
 * Shows a rotating ad card. AdBannerCard loads the active ads once from AdRepository and keeps the
 * list and the current index in remembered state. A LaunchedEffect keyed on both waits for each
 * ad's display time and then moves the index forward. AdItem draws the chosen ad: a media area
 * with either a looping muted VideoView or an image loaded by Coil, a badge, and a title and
 * description that can be expanded. Tapping the card opens the ad's target URL. Nothing is shown
 * until the fetch succeeds with a non-empty list.
 */
package com.example.hagy.presentation.components

import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.example.hagy.domain.model.AdModel
import com.example.hagy.domain.repository.AdRepository
import com.example.hagy.ui.theme.AccentBlue
import com.example.hagy.ui.theme.GradientStart
import kotlinx.coroutines.delay

/**
 * The default repository is wrapped in remember, so the same instance is reused across
 * recompositions; a caller can pass its own instead.
 */
@Composable
fun AdBannerCard(
    modifier: Modifier = Modifier,
    adRepository: AdRepository = remember { AdRepository() }
) {
    val context = LocalContext.current
    // Stays empty until the first successful fetch, which keeps the card hidden.
    val adsList = remember { mutableStateOf<List<AdModel>>(emptyList()) }
    // Index into adsList; only the rotation effect below changes it.
    val currentIndex = remember { mutableIntStateOf(0) }
    
    // The Unit key runs this once each time the card enters composition. A failed result is
    // ignored, and a successful null result becomes an empty list, so in both cases nothing is
    // shown.
    LaunchedEffect(Unit) {
        val result = adRepository.getActiveAds()
        if (result.isSuccess) {
            adsList.value = result.getOrNull() ?: emptyList()
        }
    }

    // The effect is keyed on the index, so each advance cancels and restarts it, and the
    // delay-then-advance step repeats as a loop. Replacing the list also restarts the timer.
    LaunchedEffect(currentIndex.intValue, adsList.value) {
        if (adsList.value.isNotEmpty()) {
            // Example: displayDuration 8 gives an 8000 ms wait. A zero, negative or null duration,
            // or an index with no ad, falls back to 5 seconds.
            val displayTime = adsList.value.getOrNull(currentIndex.intValue)?.displayDuration?.takeIf { it > 0 } ?: 5
            delay(displayTime * 1000L)
            // With a single ad the index never changes, the effect is not restarted, and that ad
            // stays on screen after the one wait.
            if (adsList.value.size > 1) {
                // Wraps around at the end of the list; with 3 ads the index goes 0, 1, 2, 0.
                currentIndex.intValue = (currentIndex.intValue + 1) % adsList.value.size
            }
        }
    }

    // Null while the list is empty, which drives the visibility below.
    val currentAd = adsList.value.getOrNull(currentIndex.intValue)

    // The enter and exit animations run only when an ad first appears or disappears. Rotating from
    // one ad to the next changes the content in place.
    AnimatedVisibility(
        visible = currentAd != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        currentAd?.let { AdItem(it, modifier, context) }
    }
}

/**
 * Draws one ad as a clickable card. The media area appears only when a media URL is present, and
 * the text row is always shown.
 */
@Composable
private fun AdItem(
    ad: AdModel,
    modifier: Modifier,
    context: android.content.Context
) {
    // Keyed on ad.id, so when the next ad rotates in, the text goes back to collapsed.
    val isExpanded = remember(ad.id) { mutableStateOf(false) }
    
    // Resolve full media URL for local resources served by backend
    val fullMediaUrl = remember(ad.mediaUrl) { 
        // A path that starts with a slash is prefixed with the backend host, so "/m/a.png" becomes
        // an absolute URL. Any other value, including a blank one, is used unchanged.
        if (ad.mediaUrl.startsWith("/")) {
            "https://ads-backend.example${ad.mediaUrl}"
        } else {
            ad.mediaUrl
        }
    }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable {
                // With a blank target URL the tap does nothing.
                if (ad.targetUrl.isNotBlank()) {
                    try {
                        // Builds a VIEW intent for the target URI. Any exception, for example when
                        // no app can handle the intent, is swallowed so the tap cannot crash the
                        // UI.
                        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(ad.targetUrl))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column {
                // A blank media URL skips the whole 180 dp media box, including its badge.
                if (ad.mediaUrl.isNotBlank()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp)
                            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                            .background(Color.Black.copy(alpha = 0.4f))
                    ) {
                        // Video is used when the type is "VIDEO" or the URL ends in .mp4 or .webm
                        // in any letter case. So "clip.MP4" plays as video even when its type is
                        // something else.
                        if (ad.mediaType == "VIDEO" || fullMediaUrl.endsWith(".mp4", ignoreCase = true) || fullMediaUrl.endsWith(".webm", ignoreCase = true)) {
                            // Keyed on the URL, so a rotated-in video ad gets a view of its own.
                            key(fullMediaUrl) {
                                AndroidView(
                                    factory = { ctx ->
                                        VideoView(ctx).apply {
                                            // The URI is set inside factory, which runs when the view
                                            // is first created, once per media URL.
                                            setVideoURI(Uri.parse(fullMediaUrl))
                                            // Playback starts only after the media is prepared. It
                                            // loops and has both channels set to zero volume, so
                                            // the banner plays silently.
                                            setOnPreparedListener { mp: MediaPlayer ->
                                                mp.isLooping = true
                                                mp.setVolume(0f, 0f)
                                                start()
                                            }
                                        }
                                    },
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        } else {
                            // ContentScale.Fit keeps the whole image visible inside the 180 dp
                            // box. Any space left over shows the translucent black background.
                            Image(
                                painter = rememberAsyncImagePainter(
                                    ImageRequest.Builder(context)
                                        .data(fullMediaUrl)
                                        .crossfade(true)
                                        .build()
                                ),
                                contentDescription = ad.title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit
                            )
                        }
                        
                        // Gradient overlay darkening toward the bottom
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(
                                            Color.Transparent,
                                            Color.Black.copy(alpha = 0.4f)
                                        )
                                    )
                                )
                        )

                        // Top Badge indicating it's an Ad
                        Surface(
                            modifier = Modifier
                                .padding(8.dp)
                                .align(androidx.compose.ui.Alignment.TopStart),
                            shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                            color = GradientStart.copy(alpha = 0.9f)
                        ) {
                            // The label depends only on mediaType, so a video found by its file
                            // extension still gets the non-video label.
                            Text(
                                text = if (ad.mediaType == "VIDEO") "إعلان فيديو 🎬" else "إعلان مميز ✨",
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                    }
                }

                // Ad Details (Title, Description)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The weight lets this column take whatever width is left after the spacer and
                    // the circular badge.
                    Column(modifier = Modifier.weight(1f)) {
                        // Collapsed, the title shows at most 2 lines; expanded, it has no limit.
                        // It shares the same flag as the description.
                        Text(
                            text = ad.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = if (isExpanded.value) Int.MAX_VALUE else 2
                        )
                        // The description, and the expand toggle with it, appear only when the
                        // description has visible text.
                        if (ad.description.isNotBlank()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = ad.description,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = if (isExpanded.value) Int.MAX_VALUE else 2,
                                lineHeight = 18.sp
                            )
                            // The toggle appears only when the description is longer than 40
                            // characters; 41 characters shows it. A long title with a short
                            // description therefore cannot be expanded.
                            if (ad.description.length > 40) {
                                Spacer(modifier = Modifier.height(6.dp))
                                Text(
                                    text = if (isExpanded.value) "عرض أقل 🔼" else "المزيد 🔽",
                                    modifier = Modifier.clickable { isExpanded.value = !isExpanded.value },
                                    color = AccentBlue,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                    
                    // Circular badge on the right
                    Spacer(modifier = Modifier.width(10.dp))
                    Surface(
                        shape = androidx.compose.foundation.shape.CircleShape,
                        color = AccentBlue.copy(alpha = 0.15f)
                    ) {
                        
                    }
                }
            }
        }
    }
}
