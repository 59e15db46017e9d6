package com.example.hagy

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file; AuthRepositoryImpl keeps the session in it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
