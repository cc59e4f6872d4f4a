package app.verification

/**
 * Distributed node of IntelligentVerificationProxySystem. Its verification runs in
 * DistributedProxyVerifier, which takes this node as its proxy.
 */
class DistributedProxy
