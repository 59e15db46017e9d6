/*
 * Immutable value holding one customer category's display text, icon, color and customer count.
 */
package com.example.hagy.presentation.groups

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CustomerCategory(

    val name: String,
    val description: String,
    val icon: ImageVector,
    val color: Color,
    val customerCount: Int
)
