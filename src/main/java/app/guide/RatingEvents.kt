package app.guide

import androidx.lifecycle.MutableLiveData

/** Rating flow events: ratingDone turns true once the user has rated or dismissed the rating prompt. */
object RatingEvents {
    @JvmField
    val ratingDone = MutableLiveData<Boolean>()
}
