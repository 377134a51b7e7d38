package com.microsoft.identity.client.exception;

/**
 * Stand-in for a Microsoft sign-in error.
 */
public class MsalClientException extends MsalException {

    public MsalClientException(String message) {
        super(message);
    }
}
