/*
 * Lists the six categories that an AppNotification's type can take.
 */
package com.example.hagy.presentation.notifications

enum class NotificationType {
    DEBT_REMINDER,
    PAYMENT_REMINDER,
    LOW_STOCK,
    DAILY_SUMMARY,
    WEEKLY_REPORT,
    GENERAL
}
