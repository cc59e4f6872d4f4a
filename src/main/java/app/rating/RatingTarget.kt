package app.rating

/**
 * Receives the star rating picked in the rating dialog (RatingDialogs.showRatingDialog). The
 * dialog calls ratingListener once with the chosen rating, from 1 to 5.
 */
interface RatingTarget {
    fun ratingListener(rating: Float)
}
