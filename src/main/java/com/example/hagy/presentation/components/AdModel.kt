/*
 * Holds one parsed ad's id, texts, media link and optional target.
 */
package com.example.hagy.presentation.components

data class AdModel(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String,
    val targetUrl: String? = null
)
