/*
 * Holds a title, a back icon and a search icon as top-level Compose lambdas, so each use shares
 * one instance. The title is a fixed Arabic heading in extra-bold headline style. Both icons pass
 * no content description.
 */
package com.example.hagy.presentation.statement

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val listTitle: @Composable () -> Unit = {
    Text("كشف الحسابات", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts.
 */
internal val listBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
}

internal val listSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}
