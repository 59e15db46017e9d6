package com.example.hagy.data.remote

import retrofit2.http.GET

/**
 * Retrofit interface; the relative path "mock/debts" resolves against the Retrofit base URL.
 */
interface ApiService {
    // Mock endpoint matching our DebtDto
    @GET("mock/debts")
    suspend fun getRemoteDebts(): List<DebtDto>
}
