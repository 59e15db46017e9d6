/*
 * Immutable record of one notification; the action label and action data default to empty strings.
 */
package com.example.hagy.presentation.notifications

data class AppNotification(
    val id: String,
    val title: String,
    val message: String,
    val type: NotificationType,
    val timestamp: Long,
    val actionLabel: String = "",
    val actionData: String = ""
)
