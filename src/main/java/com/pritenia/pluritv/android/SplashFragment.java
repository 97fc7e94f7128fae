/*
 * Shows the Facebook login screen and reports each outcome to the hosting AndroidLauncher through
 * loginresponse: after a login, a user map built by respond; after a cancel or an error, null. The
 * launcher is captured in onCreateView, so login() and respond need the view to exist first.
 * onActivityResult feeds the callback manager that dispatches the callback registered on the
 * button.
 */
package com.pritenia.pluritv.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pritenia.pluritv.androidapp.R;

import java.util.HashMap;

public class SplashFragment extends Fragment {

    AndroidLauncher androidlauncher;
    /**
     * One manager per fragment, shared by registerCallback and onActivityResult so that a login
     * result reaches the callback registered below.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AndroidLauncher; any other activity fails this cast with a
        // ClassCastException.
        androidlauncher = (AndroidLauncher) getActivity();
        View view = inflater.inflate(R.layout.splash, container, false);
        LoginButton loginButton = view.findViewById(R.id.login_button);
        // Ties the button to this fragment so the login result arrives in this fragment's
        // onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                respond(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancel and error both report null, so the launcher cannot tell them apart.
                androidlauncher.loginresponse(null);
            }

            @Override
            public void onError(FacebookException error) {
                androidlauncher.loginresponse(null);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager is only fed here, so overriding this without forwarding would leave
        // the button's callback unanswered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Called when the login screen is shown: a Facebook session that is still open signs in at once.
    public void login() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a current token nothing is reported and the screen stays as it is.
        if (token != null) respond(token);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    // Hands the Facebook user to the game; type "1" is a Facebook player, "0" a guest.
    private void respond(AccessToken token) {
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("id", token.getUserId());
        user.put("type", "1");
        androidlauncher.loginresponse(user);
    }
}
