package com.example.hagy.presentation.invoice.templates

/**
 * The company details printed on invoices, as edited on the templates screen.
 */
data class CompanyInfo(
    val name: String = "",
    val phone: String = "",
    val address: String = "",
    val email: String = "",
    val taxNumber: String = ""
)
