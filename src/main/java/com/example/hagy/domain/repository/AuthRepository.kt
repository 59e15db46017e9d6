/*
 * Contract for the login session and user profile: name, company and phone are set by login or
 * updateProfile and observed as Flows.
 */
package com.example.hagy.domain.repository

import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    val isLoggedIn: Flow<Boolean>
    val userName: Flow<String?>
    val companyName: Flow<String?>
    val phoneNumber: Flow<String?>

    suspend fun login(name: String, company: String, phone: String): Boolean
    suspend fun logout()
    suspend fun updateProfile(name: String, company: String, phone: String)
}
