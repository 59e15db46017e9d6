/*
 * Lists five report time spans, declared in order from daily to yearly.
 */
package com.example.hagy.presentation.reports

enum class ReportPeriod {
    DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY
}
