// Stand-in for the Facebook SDK's token (see FacebookSdk).
package com.facebook;

public final class AccessToken {

    private static AccessToken current;
    private final String userId;

    AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Memory only; the SDK also caches it.
        current = token;
    }

    /** Signs in the account that signInAs set, as the SDK's login dialog would; null when none is set. */
    public static AccessToken signIn() {
        current = FacebookSdk.account == null ? null : new AccessToken(FacebookSdk.account);
        return current;
    }
}
