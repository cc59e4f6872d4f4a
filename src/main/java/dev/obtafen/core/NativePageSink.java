package dev.obtafen.core;

/**
 * Empty type passed as the callback to appendStream and finishStream.
 */
public interface NativePageSink {}
