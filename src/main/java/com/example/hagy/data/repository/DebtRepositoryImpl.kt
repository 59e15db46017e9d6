package com.example.hagy.data.repository

import com.example.hagy.data.local.DebtDao
import com.example.hagy.data.local.toDomain
import com.example.hagy.data.local.toEntity
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.repository.DebtRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DebtRepositoryImpl(
    private val dao: DebtDao
) : DebtRepository {
    /**
     * Each list the DAO flow emits is converted element by element, so an empty list stays empty.
     */
    override fun getAllDebts(): Flow<List<Debt>> =
        dao.getAllDebts().map { entities -> entities.map { it.toDomain() } }

    override suspend fun insertDebt(debt: Debt) { dao.insertDebt(debt.toEntity()) }
    override suspend fun updateDebt(debt: Debt) { dao.updateDebt(debt.toEntity()) }
    override suspend fun deleteDebt(debt: Debt) { dao.deleteDebt(debt.toEntity()) }
    override suspend fun getDebtById(id: Long): Debt? = dao.getDebtById(id)?.toDomain()
}
