package com.microsoft.identity.client;

/**
 * Stand-in for a signed-in Microsoft account.
 */
public interface IAccount {
}
