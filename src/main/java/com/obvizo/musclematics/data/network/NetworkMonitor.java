package com.obvizo.musclematics.data.network;

/**
 * Single query reporting whether a network connection is available.
 */
public interface NetworkMonitor {

	boolean isConnected();
}
