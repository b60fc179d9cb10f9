package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's CallbackManager (see AccessToken). The stand-in login answers at once,
 * so no activity result ever carries a login for it to hand on.
 */
public final class CallbackManager {
    private FacebookCallback<?> callback;

    private CallbackManager() {
    }

    public FacebookCallback<?> getCallback() {
        return callback;
    }

    public void setCallback(FacebookCallback<?> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
