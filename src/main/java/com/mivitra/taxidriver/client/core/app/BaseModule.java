package com.mivitra.taxidriver.client.core.app;

/**
 * Marker interface for the app's Dagger modules.
 */
public interface BaseModule {}
