/*
 * Names the four kinds of report as a fixed set of constants.
 */
package com.example.hagy.presentation.reports

enum class ReportType {
    FINANCIAL, SALES, INVENTORY, CUSTOMERS
}
