/*
 * Per-category notification toggles: reminders and stock alerts default to on, while the daily
 * summary and weekly reports default to off.
 */
package com.example.hagy.presentation.notifications

data class NotificationSettings(
    val debtReminders: Boolean = true,
    val paymentReminders: Boolean = true,
    val lowStockAlerts: Boolean = true,
    val dailySummary: Boolean = false,
    val weeklyReports: Boolean = false
)
