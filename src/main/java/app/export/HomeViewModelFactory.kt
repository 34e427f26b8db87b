/*
 * Supplies HomeViewModel to a ViewModelProvider, creating a new instance around the held
 * ConfigRepository on each create call, whatever modelClass asks for.
 */
package app.export

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.repository.ConfigRepository

class HomeViewModelFactory(
    private val configRepo: ConfigRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return HomeViewModel(configRepo) as T
    }
}
