/*
 * Empty interface, used as the type of the callback argument to PNGRegionDecoder.decode.
 */
package dev.obtafen.ui;

public interface PNGDecodeCancellation {}
