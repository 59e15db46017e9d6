/*
 * Keeps a login flag and three profile strings in a Preferences DataStore and exposes each one as
 * a Flow that re-emits on every store change. login and updateProfile write the same three
 * strings, and login also sets the flag. logout clears the flag and removes the strings, so the
 * string flows then emit null.
 */
package com.example.hagy.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.example.hagy.domain.repository.AuthRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AuthRepositoryImpl(
    private val dataStore: DataStore<Preferences>
) : AuthRepository {

    private val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
    private val USER_NAME = stringPreferencesKey("user_name")
    private val COMPANY_NAME = stringPreferencesKey("company_name")
    private val PHONE_NUMBER = stringPreferencesKey("phone_number")

    /**
     * A store that has never been written has no flag, which reads as logged out.
     */
    override val isLoggedIn: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[IS_LOGGED_IN] ?: false
    }

    override val userName: Flow<String?> = dataStore.data.map { it[USER_NAME] }
    override val companyName: Flow<String?> = dataStore.data.map { it[COMPANY_NAME] }
    override val phoneNumber: Flow<String?> = dataStore.data.map { it[PHONE_NUMBER] }

    override suspend fun login(name: String, company: String, phone: String): Boolean {
        // A blank name leaves the store untouched and returns false; company and phone are not
        // checked.
        if (name.isNotBlank()) {
            // One edit transaction writes all four keys together.
            dataStore.edit { preferences ->
                preferences[IS_LOGGED_IN] = true
                preferences[USER_NAME] = name
                preferences[COMPANY_NAME] = company
                preferences[PHONE_NUMBER] = phone
            }
            return true
        }
        return false
    }

    /**
     * Unlike login, this has no blank-name check and leaves the flag as it is.
     */
    override suspend fun updateProfile(name: String, company: String, phone: String) {
        dataStore.edit { preferences ->
            preferences[USER_NAME] = name
            preferences[COMPANY_NAME] = company
            preferences[PHONE_NUMBER] = phone
        }
    }

    override suspend fun logout() {
        dataStore.edit { preferences ->
            preferences[IS_LOGGED_IN] = false
            preferences.remove(USER_NAME)
            preferences.remove(COMPANY_NAME)
            preferences.remove(PHONE_NUMBER)
        }
    }
}
