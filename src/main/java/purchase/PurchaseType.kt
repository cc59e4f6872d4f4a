package purchase

import app.billing.SubscriptionPurchase

/**
 * The kind of a store product (ProductInfo.purchaseType); the store screen puts each kind on its
 * own plan card.
 */
abstract class PurchaseType

/** No product: a plan card whose product did not load. */
class NonePurchaseType : PurchaseType()

/** The one-time purchase of the store's first card; it has no trial. */
class BigPurchaseType : PurchaseType()

/** The subscription of the store's middle card, billed by the year, with optional trial days. */
class NormalPurchaseType : PurchaseType(), SubscriptionPurchase

/** A yearly subscription shown on the store's third card. */
class YearlyPurchaseType : PurchaseType(), SubscriptionPurchase

/** A lifetime purchase shown on the store's third card. */
class LifetimePurchaseType : PurchaseType()
