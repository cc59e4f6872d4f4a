package sdk

/** The context of one payment-SDK call; [statistics] collects what the call logs. */
class SdkContext(@JvmField val statistics: StatisticsRecord = StatisticsRecord())
