package app.data.repository

import app.domain.result.ConfigResult
import kotlinx.coroutines.flow.Flow

/**
 * Remote settings: fetched as a flow, or read from the active values.
 */
interface ConfigRepository {
    fun getLongAsFlow(key: String): Flow<ConfigResult<Long>>
    fun getLong(key: String): Long
    fun getString(key: String): String
}
