/*
 * Defines the app's fixed colors as opaque ARGB constants, which the Material color scheme uses
 * and which screens such as the custom template button also read directly.
 */
package com.example.hagy.ui.theme

import androidx.compose.ui.graphics.Color

// Brand gradient (headers, buttons, selected items)
val GradientStart = Color(0xFF1565C0)
val GradientEnd = Color(0xFF26A69A)
val AccentBlue = Color(0xFF2196F3)
val OffWhite = Color(0xFFF7F8FA)

// Drawn on the dark slate background of the login screen
val PrimaryDark = Color(0xFF64B5F6)
val SurfaceDark = Color(0xFF1E293B)
val OnSurfaceDark = Color(0xFFE2E8F0)
val OnBackgroundDark = Color(0xFFF8FAFC)
