/*
 * One labelled numeric value, compared and copied by value as a data class.
 */
package com.example.hagy.presentation.reports

data class ChartDataPoint(
    val label: String,
    val value: Double
)
