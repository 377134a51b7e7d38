package com.microsoft.identity.client.exception;

/**
 * Stand-in for a Microsoft sign-in error.
 */
public class MsalServiceException extends MsalException {

    public MsalServiceException(String message) {
        super(message);
    }
}
