/*
 * Draws the app logo drawable in a square of the given size, inset by iconPadding and scaled to
 * fit without cropping.
 */
package com.example.hagy.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.hagy.R

@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    size: Dp = 180.dp,
    cornerRadius: Dp = 0.dp,
    useGradient: Boolean = true,
    backgroundColor: Color = Color.Transparent,
    iconPadding: Dp = 0.dp,
    tint: Color? = null
) {
    // Padding comes after size, so it shrinks the image inside the fixed square: 180 dp with 20 dp
    // padding leaves 140 dp.
    Image(
        painter = painterResource(id = R.drawable.app_logo),
        contentDescription = "Northwind Apps Logo",
        modifier = modifier
            .size(size)
            .padding(iconPadding),
        contentScale = ContentScale.Fit
    )
}
