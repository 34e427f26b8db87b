package app.domain.result

/**
 * Result of a data request: still loading, a value, or an error with its message. data is the
 * value of a Success and null otherwise.
 */
sealed class ConfigResult<out T>(val data: T? = null) {
    class Loading<out T> : ConfigResult<T>()
    data class Success<out T>(val value: T) : ConfigResult<T>(value)
    data class Error<out T>(val message: String?) : ConfigResult<T>()
}
