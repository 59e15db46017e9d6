/*
 * Holds Compose lambdas as top-level values, so every use shares one function instance instead of
 * building a new lambda at each call site. Two of them draw icons for back and share actions. One
 * draws nothing. The last is a lazy-list item that shows a centered notice. None take parameters
 * or keep state, so each can be passed to any slot with a matching type.
 */
package com.example.hagy.presentation.statement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The auto-mirrored arrow flips in right-to-left layouts. A null content description leaves it
 * unlabeled for accessibility services.
 */
internal val customerBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
}

/**
 * Unlike the back icon, this one carries a content description for accessibility services to read.
 */
internal val customerShareIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Share, "Share WhatsApp")
}

/**
 * The empty body emits nothing, so a slot given this value stays blank.
 */
internal val customerEmptyContent: @Composable () -> Unit = {}

/**
 * The LazyItemScope receiver means it can only be invoked inside a lazy list's item content.
 */
internal val customerNoTransactionsItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // The outline color matches the text below, giving both the theme's muted tone.
            Icon(Icons.Default.Info, null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.outline)
            Spacer(Modifier.height(12.dp))
            Text("لا توجد حركات مسجلة لهذا الحساب", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodyLarge)
        }
    }
}
