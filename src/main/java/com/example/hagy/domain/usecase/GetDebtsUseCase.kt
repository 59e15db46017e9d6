/*
 * Returns DebtRepository.getAllDebts unchanged through invoke, so callers collect that Flow
 * directly with no extra filtering.
 */
package com.example.hagy.domain.usecase

import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.repository.DebtRepository
import kotlinx.coroutines.flow.Flow

class GetDebtsUseCase(private val repository: DebtRepository) {
    operator fun invoke(): Flow<List<Debt>> {
        return repository.getAllDebts()
    }
}
