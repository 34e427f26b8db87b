/*
 * Serves Firebase Remote Config values through ConfigRepository, with one shared instance made by
 * getInstance. getLongAsFlow emits Loading, then fetches and activates remote values before
 * reading the key, and turns any failure into an Error with no cause. getLong and getString only
 * read the values that are already active.
 */
package data.feature.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.data.repository.ConfigRepository
import app.domain.result.ConfigResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

class FirebaseRemoteConfigRepository private constructor(
    private val config: FirebaseRemoteConfig
) : ConfigRepository {

    override fun getLongAsFlow(key: String): Flow<ConfigResult<Long>> = flow {
        emit(ConfigResult.Loading())
        try {
            config.fetchAndActivate().await()
            emit(ConfigResult.Success(config.getLong(key)))
        } catch (exception: Exception) {
            emit(ConfigResult.Error(null))
        }
    }

    override fun getLong(key: String): Long = config.getLong(key)

    override fun getString(key: String): String = config.getString(key)

    fun setDefaults(map: Map<String, Any>) {
        config.setDefaultsAsync(map)
    }

    companion object {
        @Volatile
        private var instance: FirebaseRemoteConfigRepository? = null

        /**
         * The second null check inside synchronized stops two threads from both creating an
         * instance, and once one exists, later config arguments are ignored.
         */
        fun getInstance(config: FirebaseRemoteConfig) = instance ?: synchronized(this) {
            instance ?: FirebaseRemoteConfigRepository(config).also {
                instance = it
            }
        }
    }
}
