package channel

/**
 * What a sales channel's managers (payment, cloud sync, licence) are handed at start-up to read the
 * app's base information from. None of its members is called yet.
 */
interface ChannelBaseInfoGetter
