package dev.obtafen.core;

/**
 * Callback passed to appendStream and finishStream: receives each laid-out page as bytes and
 * answers whether it was accepted.
 */
public interface NativePageSink {
    boolean onPage(byte[] data);
}
