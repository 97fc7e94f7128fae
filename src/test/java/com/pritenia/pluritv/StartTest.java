/*
 * Tests the launch. AndroidLauncher must host the libGDX canvas fragment and a hidden
 * SplashFragment login screen, and the game must get its connection and batch and reach fase 14.
 * It must also survive the activity being recreated, toggle the sound, and round-trip text through
 * crypt and decrypt.
 */
package com.pritenia.pluritv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.pritenia.pluritv.android.SplashFragment;
import com.pritenia.pluritv.androidapp.R;

import ext.Config;

import org.junit.Test;

public class StartTest extends Harness {

    @Test
    public void startsTheGameUnderTheHiddenLoginScreenThenShowsThePreLogin() throws Exception {
        launch();
        Fragment canvas = launcher.getSupportFragmentManager().findFragmentById(R.id.canvas);
        Fragment login = launcher.getSupportFragmentManager().findFragmentById(R.id.login);
        assertTrue(canvas instanceof AndroidFragmentApplication);
        assertTrue(login instanceof SplashFragment);
        assertTrue(login.isHidden());
        // Both must be non-null within await's limit before fase 14 is checked.
        await(() -> game.conn != null && game.batch != null);
        awaitFase(14);
        assertEquals(6, game.pantalla);
    }

    @Test
    public void aRecreatedActivityRestoresItsFragmentsAndStartsTheGameAgain() throws Exception {
        launch();
        awaitFase(14);
        // recreate destroys and rebuilds the activity, so launcher and game are fetched again, and
        // the login fragment must come back hidden.
        app.recreate();
        launcher = app.get();
        game = (pluritv) field(launcher, "pluri");
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.login).isHidden());
        awaitFase(14);
    }

    @Test
    public void theSoundHitBoxTurnsTheSoundOffAndOn() throws Exception {
        launch();
        awaitFase(14);
        // Tapping the same spot twice must turn usesound from 1 to 0 and back to 1.
        tap(465, 835);
        await(() -> game.usesound == 0);
        tap(465, 835);
        await(() -> game.usesound == 1);
    }

    @Test
    public void cryptThenDecryptGivesTheTextBackAndAnInvalidReplyGivesCodeZero() throws Exception {
        launch();
        byte[] key = new Config().cfg_key.getBytes();
        // Contains a character outside ASCII, so the round trip also covers multibyte text.
        String text = "{\"command\":\"1\",\"nombre\":\"Pingüino\"}";
        String sealed = launcher.crypt(text, key);
        assertNotEquals(text, sealed);
        assertEquals(text, launcher.decrypt(sealed, key));
        // For input it cannot open, decrypt returns "{code:0}" rather than throwing.
        assertEquals("{code:0}", launcher.decrypt("bm8gZXMgdW5hIHJlc3B1ZXN0YQ==", key));
    }
}
