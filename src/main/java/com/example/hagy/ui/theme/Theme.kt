/*
 * Applies one light Material color scheme, built from the brand colors, to all content with no
 * dark variant; slots not set here keep the defaults of lightColorScheme.
 */
package com.example.hagy.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val HagyColorScheme = lightColorScheme(
    primary = GradientStart,
    onPrimary = Color.White,
    secondary = GradientEnd,
    onSecondary = Color.White,
    tertiary = AccentBlue,
    background = OffWhite,
    surface = Color.White
)

@Composable
fun HagyTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = HagyColorScheme, content = content)
}
