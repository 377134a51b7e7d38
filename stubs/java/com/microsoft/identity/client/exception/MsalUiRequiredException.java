package com.microsoft.identity.client.exception;

/**
 * Stand-in for a Microsoft sign-in error.
 */
public class MsalUiRequiredException extends MsalException {

    public MsalUiRequiredException(String message) {
        super(message);
    }
}
