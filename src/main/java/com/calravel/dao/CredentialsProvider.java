/*
 * Supplies the account login and password, and a validity check that runs before each request.
 */
package com.calravel.dao;

public interface CredentialsProvider {

    boolean isValidCredentials();

    String getLogin();

    String getPassword();
}
