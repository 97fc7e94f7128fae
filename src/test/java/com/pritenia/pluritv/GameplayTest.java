/*
 * End-to-end Robolectric tests of play against GameServer: guest sign-up, picking tiles and
 * scoring, timeouts, finishing both panels, logout, request retries and forgetting an unknown
 * user. Each test drives the launched app by taps at the game's coordinates and waits on pluritv
 * fields such as fase and pantalla. relaunch pauses the app and starts a new one, so anything
 * checked afterwards must come back from stored preferences and the server. The helpers store,
 * send and answerAllButTheLast change state directly, through SharedPreferences or
 * GameServer.answer, with no taps.
 */
package com.pritenia.pluritv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.pritenia.pluritv.androidapp.R;

import gameserver.GameServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import phone.Phone;

public class GameplayTest extends Harness {

    /**
     * Writes userid and type into the "plurigame" preferences; commit is synchronous, so both
     * values are written before the next launch.
     */
    static void store(String userid, String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("plurigame", Context.MODE_PRIVATE).edit()
                .putString("userid", userid).putString("type", type).commit();
    }

    void relaunch() throws Exception {
        // Pausing first ends the old app's frame thread before a second activity is built.
        Phone.stop(app);
        launch();
    }

    /** Through the stand-in's own protocol, picks and rightly answers every question of the player's panel but the last. */
    void answerAllButTheLast(String userid) {
        // Walks categories 0-3 and values 0-3 in order; the return at i == 3, v == 3 leaves the
        // sixteenth question open, so 15 question pairs are sent.
        for (int i = 0; i < 4; i++) {
            for (int v = 0; v < 4; v++) {
                if (i == 3 && v == 3) return;
                String pregid = game.panelObj[i].getPregID(v);
                // Each question gets command "3" (category i, progress v + 1) before command "4"
                // with its right answer; e.g. i = 1, v = 0 sends progreso 1, progresonum 1.
                send("3", userid, "progreso", i, "progresonum", v + 1);
                send("4", userid, "resp", right(pregid), "pregid", pregid);
            }
        }
    }

    static void send(String command, String userid, String key1, Object value1, String key2, Object value2) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("command", command);
        request.put("userid", userid);
        request.put(key1, value1);
        request.put(key2, value2);
        // Goes to GameServer directly rather than over the app's connection, so the running app is
        // not told; the tests relaunch to pick the change up.
        GameServer.answer(request);
    }

    @Test
    public void aGuestGetsATokenAndTheBoardAndReturnsWithIt() throws Exception {
        guest();
        String token = game.prefs.getString("userid");
        assertTrue(token.length() > 0);
        assertEquals("0", game.prefs.getString("type"));
        assertEquals("Invitado", game.nombre);
        assertEquals("1", game.numjuego);
        assertEquals("2", game.totaljuegos);
        // After relaunch, userdata's id must equal the token saved before, so the stored guest is
        // reused.
        relaunch();
        awaitBoard();
        assertEquals(token, game.userdata.get("id"));
        assertEquals("1", game.numjuego);
    }

    @Test
    public void pickingATileConfirmsItsProgressAndAnswersAreScored() throws Exception {
        guest();
        pick(2);
        assertEquals(1, game.panelObj[2].getProgreso());
        assertEquals(3, game.pantalla);
        // Read before answering, since right() looks up the question at the current selectedcat
        // and selectedval.
        int right = right();
        answer(right);
        awaitBoard();
        assertEquals(2, game.acierto);
        // correcta is expected to be right + 1, i.e. 1-based, while right() is 0-based.
        assertEquals(right + 1, game.correcta);
        assertEquals("10", game.puntaje);
        pick(2);
        // (right() + 1) % 3 is always a wrong choice among 0-2; e.g. right 2 gives 0.
        answer((right() + 1) % 3);
        awaitBoard();
        assertEquals(1, game.acierto);
        assertEquals("10", game.puntaje);
        relaunch();
        awaitBoard();
        // Progress 2 after relaunch shows that both picks of category 2 were kept, and puntaje is
        // still "10" after the wrong answer.
        assertEquals(2, game.panelObj[2].getProgreso());
        assertEquals("10", game.puntaje);
    }

    @Test
    public void noAnswerBeforeTheTimerEndsSendsMinusOneOrUnconfirmedReturnsToTheStart() throws Exception {
        guest();
        // Shortened so the question runs out within await's 15-second limit.
        game.c.timer = 2;
        pick(0);
        await(() -> game.fase == 9);
        assertEquals(-1, game.answered);
        assertEquals(1, game.acierto);
        assertEquals(8, game.randomint);
        await(() -> game.respuestatimer == 0);
        tap(240, 577);
        awaitBoard();
        // With the server down, the next pick must end in fase 9 with errorload set.
        GameServer.stop();
        tap(181, 280);
        await(() -> game.fase == 9 && game.errorload);
        assertEquals(9, game.randomint);
        // Restarted before the tap so that the return to the board can load.
        GameServer.start();
        tap(240, 577);
        awaitBoard();
        assertFalse(game.errorload);
    }

    @Test
    public void aPerfectGameEndsBothPanelsWithSummaryAndFinalGrade() throws Exception {
        guest();
        String token = game.prefs.getString("userid");
        // Runs twice, for panel 1 and then panel 2: 15 questions are answered through the server,
        // and the last one by taps on category 3's final tile.
        for (int panel = 1; panel <= 2; panel++) {
            answerAllButTheLast(token);
            relaunch();
            awaitBoard();
            assertEquals(String.valueOf(panel), game.numjuego);
            pick(3);
            answer(right());
            awaitFase(11);
            assertEquals(4, game.pantalla);
            // Points add up across panels: 400 after the first and 800 after the second, checked
            // as 400 * panel.
            assertEquals(400 * panel, game.puntajes[0]);
            assertEquals(100, game.puntajes[1]);
            assertEquals(1, game.puntajes[2]);
            tap(240, 711);
            if (panel == 1) {
                awaitBoard();
                assertEquals("2", game.numjuego);
                assertEquals("400", String.valueOf(game.recordpts));
            }
        }
        awaitFase(13);
        assertEquals(5, game.pantalla);
        assertEquals(10, game.cali);
        Phone.idle(300);
        tap(240, 711);
        // Waits until the log shows a 200 reply to command "5", so the final tap has reached the
        // server.
        await(() -> game.fase == 13 && ShadowLog.getLogsForTag("-->").stream()
                .anyMatch(log -> log.msg.startsWith("in <- 200 {\"command\":\"5\"")));
        assertEquals(800, game.puntajes[0]);
        assertEquals(100, game.puntajes[1]);
    }

    @Test
    public void logoutClearsTheStoredIdsSignsOutAndGoesBackToTheStart() throws Exception {
        FacebookSdk.signInAs("555");
        launch();
        awaitFase(14);
        tap(240, 290);
        tap(240, 425);
        awaitBoard();
        tap(342, 16);
        awaitFase(14);
        assertEquals("", game.prefs.getString("userid"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void aFailedRequestShowsTheErrorBoxAndIsRetriedUntilTheServerAnswers() throws Exception {
        guest();
        GameServer.stop();
        // Relaunching with the server down makes the first request fail, so the error box shows
        // while fase is still 1.
        relaunch();
        await(() -> game.pantallaerror);
        assertEquals(1, game.fase);
        // The tap resends; with the server still down the box comes back, and the board loads only
        // after GameServer.start.
        tap(240, 477);
        await(() -> game.fase == 1);
        await(() -> game.pantallaerror);
        GameServer.start();
        awaitBoard();
        assertFalse(game.pantallaerror);
    }

    @Test
    public void anUnknownUserIsForgottenAndGetsTheLoginScreen() throws Exception {
        // An id GameServer does not know, stored as a Facebook user before launch.
        store("nadie", "1");
        launch();
        await(() -> !launcher.getSupportFragmentManager().findFragmentById(R.id.login).isHidden());
        assertEquals(3, game.fase);
        assertEquals("", game.prefs.getString("userid"));
    }
}
