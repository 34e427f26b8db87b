/*
 * Stand-in for Firebase Remote Config, which no registry serves here: the defaults the app sets,
 * a fetch that reads a properties file (a path or a URL) named by the system property
 * "remoteconfig.source", and activation of the fetched values in place of the last ones. With no
 * source set, or one that can't be read, the fetch fails and the active values stay.
 */
package com.google.firebase.remoteconfig

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.net.URL
import java.util.Properties
import java.util.concurrent.Executors

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, String>()
    @Volatile private var active = mapOf<String, String>()

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        synchronized(this.defaults) { defaults.forEach { (key, value) -> this.defaults[key] = value.toString() } }
        return Tasks.forResult(null)
    }

    /** Reads off the main thread, as a network fetch would, and completes on the main thread. */
    fun fetchAndActivate(): Task<Boolean> {
        val result = TaskCompletionSource<Boolean>()
        executor.execute {
            val outcome = runCatching {
                val source = System.getProperty(SOURCE_PROPERTY) ?: throw IllegalStateException("$SOURCE_PROPERTY is not set")
                val fetched = Properties()
                (if ("://" in source) URL(source).openStream() else File(source).inputStream()).use { fetched.load(it) }
                fetched.stringPropertyNames().associateWith { fetched.getProperty(it) }
            }
            Handler(Looper.getMainLooper()).post {
                outcome.onSuccess { active = it; result.setResult(true) }
                    .onFailure { result.setException(it as? Exception ?: RuntimeException(it)) }
            }
        }
        return result.task
    }

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    fun getString(key: String): String = active[key] ?: synchronized(defaults) { defaults[key] } ?: ""

    companion object {
        const val SOURCE_PROPERTY = "remoteconfig.source"
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "remote-config").apply { isDaemon = true } }
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic fun getInstance() = shared
    }
}
