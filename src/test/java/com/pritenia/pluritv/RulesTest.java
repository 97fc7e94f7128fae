/*
 * Tests rules below the screens: the retry loop in Commands, how gamesetup builds panels from a
 * progress string and a question map, and how a reply that fails to decrypt or lacks its code is
 * handled. sent counts outgoing requests per command in the "-->" log tag, which lets the retry
 * test see resends without touching the connection.
 */
package com.pritenia.pluritv;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import ext.Config;
import gameserver.GameServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;

import objects.Commands;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import phone.Phone;

public class RulesTest extends Harness {

    /**
     * Counts log lines that start with "out -> " and carry the given command; e.g. sent("3")
     * matches "command":"3" but not "command":"33".
     */
    static long sent(String command) {
        return ShadowLog.getLogsForTag("-->").stream()
                .filter(log -> log.msg.startsWith("out -> ") && log.msg.contains("\"command\":\"" + command + "\"")).count();
    }

    @Test
    public void commandsAreResentEveryRetrytimeUntilStopretry() throws Exception {
        guest();
        // A second Commands over the game's connection and userdata, so retries can be driven by
        // hand through checkretry.
        Commands commands = new Commands(game.conn, game.userdata);
        commands.command1(true);
        commands.command3(1, game.panelObj[1], true);
        commands.command4(0, game.panelObj[1].getPregID(0), true);
        Phone.idle(300);
        // Baseline taken after the first sends settle, so only resends are counted below.
        long[] before = {sent("1"), sent("3"), sent("4")};
        // Across these retrytime * 4 calls, the assertions expect exactly one resend of each
        // command.
        for (int i = 0; i < new Config().retrytime * 4; i++) commands.checkretry();
        Phone.idle(300);
        assertEquals(before[0] + 1, sent("1"));
        assertEquals(before[1] + 1, sent("3"));
        assertEquals(before[2] + 1, sent("4"));
        // After stopretry for all three commands, the same number of checks must send nothing
        // more.
        commands.stopretry(1);
        commands.stopretry(3);
        commands.stopretry(4);
        for (int i = 0; i < new Config().retrytime * 4; i++) commands.checkretry();
        Phone.idle(300);
        assertEquals(before[0] + 1, sent("1"));
        assertEquals(before[1] + 1, sent("3"));
        assertEquals(before[2] + 1, sent("4"));
    }

    /**
     * Builds one question as a JSON string; e.g. question("71", "7", "2") gives id 71, id_cat 7,
     * cat "C7", valor 2 and pregunta "P71".
     */
    static String question(String id, String idCat, String valor) {
        return "{\"id\":\"" + id + "\",\"id_cat\":\"" + idCat + "\",\"cat\":\"C" + idCat + "\",\"valor\":\"" + valor
                + "\",\"pregunta\":\"P" + id + "\",\"r1\":\"a\",\"r2\":\"b\",\"r3\":\"c\"}";
    }

    @Test
    public void gamesetupNumbersCategoriesInOrderOfAppearanceWithTheirProgress() throws Exception {
        launch();
        // LinkedHashMap keeps insertion order, which matters because categories are numbered by
        // first appearance: 7 from x, 3 from y, 9 from w, while z adds to 7.
        HashMap<String, Object> preguntas = new LinkedHashMap<String, Object>();
        preguntas.put("x", question("71", "7", "2"));
        preguntas.put("y", question("30", "3", "0"));
        preguntas.put("z", question("70", "7", "0"));
        preguntas.put("w", question("93", "9", "3"));
        pluritv setup = new pluritv(launcher);
        // "2,0,4" gives the progress per category in that same order: 7 gets 2, 3 gets 0 and 9
        // gets 4.
        setup.gamesetup("2,0,4", preguntas);
        assertEquals(7, setup.panelObj[0].getCat_id());
        assertEquals(3, setup.panelObj[1].getCat_id());
        assertEquals(9, setup.panelObj[2].getCat_id());
        assertEquals(2, setup.panelObj[0].getProgreso());
        assertEquals(0, setup.panelObj[1].getProgreso());
        assertEquals(4, setup.panelObj[2].getProgreso());
        // Questions are placed by valor: id 71 with valor 2 is category 7's question 2, and id 70
        // is its question 0.
        assertEquals("P71", setup.panelObj[0].getPregunta(2));
        assertEquals("70", setup.panelObj[0].getPregID(0));
        assertEquals("C9", setup.panelObj[2].getCategoria());
    }

    @Test
    public void aReplyThatDoesNotDecryptOrLacksItsCodeShowsTheErrorBox() throws Exception {
        guest();
        String noCode = launcher.crypt("{\"command\":\"1\"}", new Config().cfg_key.getBytes());
        GameServer.stop();
        // The first body is one that decrypt turns into {code:0}, as StartTest checks; the second
        // is noCode.
        for (String body : new String[] {"bm8gZXMgdW5hIHJlc3B1ZXN0YQ==", noCode}) {
            // The app is stopped before each round so that a fresh launch sends its first request
            // to this server.
            Phone.stop(app);
            URI uri = URI.create(new Config().cfg_server);
            // A plain HttpServer on cfg_server's host, port and path answers every request with
            // body and status 200.
            HttpServer junk = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            junk.createContext(uri.getPath(), exchange -> {
                byte[] reply = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            junk.start();
            try {
                launch();
                await(() -> game.pantallaerror);
                assertEquals(1, game.fase);
            } finally {
                // Stopped in finally so the port is free for the next round even if the await
                // fails.
                junk.stop(0);
            }
        }
    }
}
