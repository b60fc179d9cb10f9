package com.facebook;

/**
 * Stand-in for Facebook's AccessToken, part of a sign-in service. The signed-in account is whatever
 * a run or a test sets with setCurrentAccessToken (and Profile.setCurrentProfile).
 */
public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
