package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

/**
 * Stand-in: Google Play services are missing or out of date.
 */
public class GooglePlayServicesAvailabilityIOException extends IOException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(int connectionStatusCode) {
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
