package app.account.form

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The account forms' input rules (sign-in, sign-up, password reset): what counts as an email, and
 * the length bounds, inclusive, of a password (6 to 16) and a verification code (3 to 8).
 */
@RunWith(RobolectricTestRunner::class)
class FormInputRulesTest {

    @Test
    fun anEmailNeedsANameAnAtAndADomain() {
        val answers = listOf("someone@example.com", "a.b+c@mail.example.cn", "@example.com", "someone@example", "some one@example.com")
            .map { FormInputRules.isEmailValid(it) }
        assertEquals(listOf(true, true, false, false, false), answers)
    }

    @Test
    fun aPasswordOfSixToSixteenCharactersIsAccepted() {
        val answers = listOf(5, 6, 16, 17).map { FormInputRules.isInRange(6, 16, "x".repeat(it)) }
        assertEquals(listOf(false, true, true, false), answers)
    }

    @Test
    fun aVerificationCodeOfThreeToEightCharactersIsAccepted() {
        val answers = listOf("12", "123", "12345678", "123456789").map { FormInputRules.isInRange(3, 8, it) }
        assertEquals(listOf(false, true, true, false), answers)
    }
}
