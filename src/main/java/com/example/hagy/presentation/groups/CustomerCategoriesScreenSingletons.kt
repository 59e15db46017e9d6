/*
 * Holds two composable lambdas for the customer categories screen, created once as object fields
 * so every caller reuses the same instances.
 */
package com.example.hagy.presentation.groups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared composable lambdas used by the customer categories screen
object CustomerCategoriesScreenSingletons {
  internal val titleText: @Composable () -> Unit = {
      Text(text = "فئات العملاء", fontWeight = FontWeight.Bold)
    }

  /**
   * The auto-mirrored arrow flips in right-to-left layouts, and the null description leaves it
   * unannounced by accessibility services.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
