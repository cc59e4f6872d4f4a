package locator

import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.location.LocationRepository

/**
 * Holds the app's single LocationRepository, built on first use over the app database
 * (LazyHomeProvider kind 5). The place screens and the cloud restore read it from here.
 */
object ServiceLocator {

    private val locationRepository: LocationRepository by lazy {
        LazyHomeProvider(5).invoke() as LocationRepository
    }

    @JvmStatic
    fun locationRepository(): LocationRepository = locationRepository
}
