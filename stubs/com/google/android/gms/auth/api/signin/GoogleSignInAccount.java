/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    /**
     * @return the Google account's name.
     */
    public String getId() {
        return name;
    }
}
