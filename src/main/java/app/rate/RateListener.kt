package app.rate

/** Told what the user did with the rating prompt. */
interface RateListener {
    /** The user gave [rating] stars (1 to 5). */
    fun onRated(rating: Float)

    /** The prompt was closed without a rating. */
    fun onRateDismissed()
}
