package com.example.hagy.presentation.invoice.templates

import androidx.compose.ui.graphics.Color

/**
 * Invoice template data model
 */
data class InvoiceTemplate(
    val id: String,
    val name: String,
    val description: String,
    val primaryColor: Color,
    val secondaryColor: Color,
    val features: List<String>,
    val isCustom: Boolean = false,
)
