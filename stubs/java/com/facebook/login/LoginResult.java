package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for Facebook's LoginResult (see com.facebook.AccessToken). */
public final class LoginResult {
    /**
     * Only the token; Facebook's LoginResult also carries granted and denied permissions.
     */
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
