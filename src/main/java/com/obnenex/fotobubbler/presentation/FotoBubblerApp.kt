/*
 * Sets up shared state in Application.onCreate, which runs before any activity. It first puts the
 * private preferences file into the shared SharedPrefs holder, then gives the remote-config
 * repository fallback values.
 */
package com.obnenex.fotobubbler.presentation

import android.app.Application
import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.ui.SharedPrefs
import data.feature.config.FirebaseRemoteConfigRepository

/**
 * Application class for FotoBubbler
 *
 */
class FotoBubblerApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // Assigned first so that later code reading SharedPrefs.prefs finds it set; the file name
        // is the package name plus "_preferences".
        SharedPrefs.prefs = getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)

        val firebaseRemoteConfig = FirebaseRemoteConfigRepository.getInstance(FirebaseRemoteConfig.getInstance())
        // The keys mix Int and String values, so readers must ask for each key by this exact name
        // and type.
        firebaseRemoteConfig.setDefaults(mapOf(
            "version_code" to 27,
            "download_url" to "market://details?id=com.obnenex.fotobubbler",
            "privacy_policy_url" to "https://static.example/app/privacy_policy.html",
            "max_preview_count" to 3
        ))
    }
}
