package garrofen.client

/**
 * The Aliyun Drive client's token side: the auth callback a ClientSession holds as its listener
 * (getTag() non-empty means a device authorization exists; clearTokenState() drops the tokens).
 */
typealias AliPanTokenManager = AbstractPermissionHelper
