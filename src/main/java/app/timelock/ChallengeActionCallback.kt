package app.timelock

/**
 * What the day-num challenge dialog (ChallengeFragment) calls when the user taps its action text:
 * accept gets the fragment, which the callback may dismiss. Built by the challenge flows
 * (ChallengeRewardLambda, ChallengeCompleteLambda) and handed to DiaryFileUtils.showChallengeDayNum.
 */
fun interface ChallengeActionCallback {
    fun accept(value: Any?)
}
