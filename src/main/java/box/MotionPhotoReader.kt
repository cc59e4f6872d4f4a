package box

/** The trailer layouts MotionPhotoParser can read, tried in the order the parser is given. */
enum class MotionPhotoReader {
    Samsung,
    OpenHarmony,
    Container,
}
