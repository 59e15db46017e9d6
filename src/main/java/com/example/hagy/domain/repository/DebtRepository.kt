/*
 * Contract for Debt storage: a Flow of all debts to observe, plus suspend lookup by id, insert,
 * update and delete.
 */
package com.example.hagy.domain.repository

import com.example.hagy.domain.model.Debt
import kotlinx.coroutines.flow.Flow

interface DebtRepository {
    fun getAllDebts(): Flow<List<Debt>>
    suspend fun getDebtById(id: Long): Debt?
    suspend fun insertDebt(debt: Debt)
    suspend fun updateDebt(debt: Debt)
    suspend fun deleteDebt(debt: Debt)
}
