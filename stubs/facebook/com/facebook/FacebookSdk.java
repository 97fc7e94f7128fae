// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only the members that
// the app calls. It signs in no one by itself; see signInAs.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    static String account;

    // Nothing to set up: the stand-in talks to no server.
    public static void sdkInitialize(Context context) {
    }

    /** The stand-in's own call: the account that the next login click signs in (null: cancelled). */
    public static void signInAs(String userId) {
        account = userId;
    }
}
