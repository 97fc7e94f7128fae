/*
 * Robolectric tests of the Facebook login path. A signed-in account must end up stored and named
 * in the game, and a click with no account must leave the login screen up. Both tests start from
 * showLoginScreen, which launches the app, waits for fase 14, taps once and waits until the
 * SplashFragment under R.id.login is no longer hidden.
 */
package com.pritenia.pluritv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.pritenia.pluritv.androidapp.R;

import org.junit.Test;

import phone.Phone;

public class FacebookLoginTest extends Harness {

    Fragment loginScreen() {
        return launcher.getSupportFragmentManager().findFragmentById(R.id.login);
    }

    void showLoginScreen() throws Exception {
        launch();
        awaitFase(14);
        tap(240, 290);
        await(() -> !loginScreen().isHidden());
    }

    @Test
    public void aSignedInAccountReachesTheGameAsAFacebookPlayerAndLogoutSignsItOut() throws Exception {
        showLoginScreen();
        // Set before the tap so the button's click signs in this id; tearDown resets it to null
        // after each test.
        FacebookSdk.signInAs("1234567890");
        tap(240, 425);
        await(() -> loginScreen().isHidden());
        assertEquals("1234567890", game.prefs.getString("userid"));
        assertEquals("1", game.prefs.getString("type"));
        awaitBoard();
        assertEquals("Jugador 1234567890", game.nombre);
        // Checked before logout so that the null check below shows launcher.logout() itself ended
        // the session.
        assertNotNull(AccessToken.getCurrentAccessToken());
        launcher.logout();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void withNoAccountTheLoginScreenStays() throws Exception {
        showLoginScreen();
        // No signInAs here, so the account is null and the click ends in onCancel and
        // loginresponse(null).
        tap(240, 425);
        // A fixed wait instead of await, since the expected outcome is that nothing changes.
        Phone.idle(500);
        assertFalse(loginScreen().isHidden());
        assertEquals(3, game.fase);
        assertEquals("", game.prefs.getString("userid", ""));
    }
}
