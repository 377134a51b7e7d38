package com.microsoft.identity.client.exception;

/**
 * Stand-in for a Microsoft sign-in error.
 */
public class MsalException extends Exception {

    public MsalException(String message) {
        super(message);
    }
}
