/*
 * Describes one bottom navigation entry: its route, icon, label resource id and gradient colours.
 */
package com.example.hagy.presentation.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val route: String,
    val icon: ImageVector,
    val labelResId: Int,
    val gradientColors: List<Color>
)
