/*
 * Paints a gradient behind Material containers, a Card in ModernCard and a Button in
 * GradientButton. In each, the container's own colour is made transparent and a child that fills
 * it draws the gradient. The caller's content then sits on top of that gradient.
 */
package com.example.hagy.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A rounded card; with gradientColors its background is that vertical gradient, and with onClick
 * it reacts to taps.
 */
@Composable
fun ModernCard(
    modifier: Modifier = Modifier,
    gradientColors: List<Color>? = null,
    elevation: Float = 4f,
    cornerRadius: Int = 16,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // One shape serves both the Card and the gradient background, so the painted gradient is
    // clipped to the card's rounded corners.
    val shape = RoundedCornerShape(cornerRadius.dp)
    Card(
        modifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier,
        shape = shape,
        elevation = CardDefaults.cardElevation(defaultElevation = elevation.dp),
        colors = if (gradientColors != null) CardDefaults.cardColors(containerColor = Color.Transparent)
        else CardDefaults.cardColors()
    ) {
        // Without gradientColors the content runs straight in the Card's own ColumnScope. With
        // them it runs inside a full-width Column that carries the gradient.
        if (gradientColors != null) {
            Column(Modifier.fillMaxWidth().background(Brush.verticalGradient(gradientColors), shape), content = content)
        } else {
            content()
        }
    }
}

/** A button drawn over a horizontal gradient of gradientColors, with its text in white. */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    gradientColors: List<Color>
) {
    // Zero content padding lets the gradient Box reach the button's edges, instead of leaving a
    // strip of the transparent container around it.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        contentPadding = PaddingValues()
    ) {
        Box(
            Modifier.fillMaxSize().background(Brush.horizontalGradient(gradientColors)),
            contentAlignment = Alignment.Center
        ) {
            Text(text, color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
