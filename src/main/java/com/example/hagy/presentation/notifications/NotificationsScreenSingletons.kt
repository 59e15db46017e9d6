/*
 * Defines the title and icon composables as top-level lambda values, so each one is a single
 * shared instance. Call sites can pass them as slots without building a new lambda every time.
 */
package com.example.hagy.presentation.notifications

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Title text in Arabic, using the theme's headline style made extra bold.
 */
internal val notificationsTitle: @Composable () -> Unit = {
    Text(
        text = "الإشعارات والتنبيهات",
        style = MaterialTheme.typography.headlineMedium,
        fontWeight = FontWeight.ExtraBold
    )
}

/**
 * Uses the auto-mirrored arrow, so it points the other way in right-to-left layouts.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null
    )
}

/**
 * Has an Arabic content description that accessibility services read out.
 */
internal val clearAllIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ClearAll,
        contentDescription = "مسح الكل"
    )
}

/**
 * Fixed at 16dp and tinted with the muted on-surface-variant colour.
 */
internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "إغلاق",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
