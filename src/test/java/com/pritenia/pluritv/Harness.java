package com.pritenia.pluritv;

import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.pritenia.pluritv.android.AndroidLauncher;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.Phone;

/** Starts the app as the README's start command does, with the game server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    ActivityController<AndroidLauncher> app;
    AndroidLauncher launcher;
    pluritv game;

    @Before
    public void serverUp() throws Exception {
        GameServer.start();
    }

    @After
    public void tearDown() {
        // Pausing first ends the frame thread before the server goes away.
        if (app != null) Phone.stop(app);
        GameServer.stop();
        // Account and token are static, so they would leak into the next test without this.
        FacebookSdk.signInAs(null);
        LoginManager.getInstance().logOut();
    }

    void launch() throws Exception {
        app = Phone.start();
        launcher = app.get();
        // Reads the activity's private "pluri" field; renaming that field breaks every test.
        game = (pluritv) field(launcher, "pluri");
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    void tap(int x, int y) {
        Phone.tap(launcher, x, y);
    }

    void await(BooleanSupplier condition) {
        // Waits 15 s of real time at most, then fails the test instead of hanging.
        assertTrue(Phone.waitFor(condition, 15000));
    }

    void awaitFase(int fase) {
        await(() -> game.fase == fase);
    }

    /** Waits for the board, settled so that it takes taps. */
    void awaitBoard() {
        await(() -> game.fase == 4 && game.angulo == 90);
    }

    /** From the pre-login screen, the guest button; returns on the board. */
    void guest() throws Exception {
        launch();
        awaitFase(14);
        tap(240, 370);
        awaitBoard();
    }

    /** Taps the next tile of category cat and waits for the question screen. */
    void pick(int cat) {
        // Columns are 116 apart from x 65, rows 110 apart from y 280; category 2 at progress 1 is
        // tapped at (297, 390).
        tap(65 + cat * 116, 280 + game.panelObj[cat].getProgreso() * 110);
        await(() -> game.fase == 6 && game.confirmed);
    }

    /** The right answer (0-2) to the question on screen, from the stand-in's bank. */
    int right() {
        return right(game.panelObj[game.selectedcat].getPregID(game.selectedval));
    }

    static int right(String id) {
        // The first digit of the id counts from 1 and the others from 0, e.g. "203" reads
        // PREGUNTAS[1][0][3], whose item 4 is the right answer.
        String[] question = GameServer.PREGUNTAS[id.charAt(0) - '1'][id.charAt(1) - '0'][id.charAt(2) - '0'];
        return Integer.parseInt(question[4]);
    }

    /** Taps answer i, waits for the result and taps continue. */
    void answer(int i) {
        // Answers are 107 apart from y 396, e.g. answer 2 at y 610.
        tap(240, 396 + i * 107);
        await(() -> game.fase == 9 && game.respuestatimer == 0);
        tap(240, 577);
    }
}
