package app.billing

/**
 * Marks the purchase kinds that are subscriptions: they renew and may come with free trial days
 * (ProductInfo.freeTrialDays), unlike a one-time purchase.
 */
interface SubscriptionPurchase
