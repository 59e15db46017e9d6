package com.example.hagy.presentation.statement

import com.example.hagy.domain.model.Debt

// Debt transaction
data class DebtTransaction(
    override val id: Long,
    val debt: Debt,
    override val date: Long
) : Transaction()
