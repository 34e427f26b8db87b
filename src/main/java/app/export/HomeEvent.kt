package app.export

/**
 * Sealed, so a `when` over HomeEvent must cover all three.
 */
sealed class HomeEvent {
    object Idle : HomeEvent()
    object Dismissed : HomeEvent()
    data class PremiumModeToggled(val isEnabled: Boolean) : HomeEvent()
}
