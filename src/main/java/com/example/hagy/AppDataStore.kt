/*
 * Lazily creates and caches one preferences DataStore per application context, and hands it out
 * through the Context.dataStore extension.
 */
package com.example.hagy

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import java.util.WeakHashMap

private val dataStores = WeakHashMap<Context, DataStore<Preferences>>()

/**
 * The app's one preferences file; AuthRepositoryImpl keeps the session in it. One DataStore per
 * application instance: a process has one, while a host that starts a fresh application (and data
 * folder) per run, as Robolectric does per test, gets a fresh store instead of the first one's.
 */
val Context.dataStore: DataStore<Preferences>
    get() = synchronized(dataStores) {
        // Keying by applicationContext makes an activity and its application share one store. The
        // lock stops two first calls from opening the same file twice, which DataStore rejects.
        dataStores.getOrPut(applicationContext) {
            PreferenceDataStoreFactory.create { applicationContext.preferencesDataStoreFile("settings") }
        }
    }
