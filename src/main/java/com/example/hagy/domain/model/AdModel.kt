package com.example.hagy.domain.model

/**
 * An ad as the ads server lists it; displayDuration is in seconds, null for the default.
 */
data class AdModel(
    val id: String,
    val title: String,
    val description: String,
    val mediaType: String,
    val mediaUrl: String,
    val targetUrl: String,
    val active: Boolean,
    val displayDuration: Int? = null
)
