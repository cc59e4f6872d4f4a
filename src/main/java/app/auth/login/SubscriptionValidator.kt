package app.auth.login

/**
 * The subscription side of UserAuthenticationValidator; SubscriptionCheck takes it and reads the
 * paid state itself.
 */
class SubscriptionValidator
