// Stand-in for the game's server (a game server can't be had here): the JDK's HTTP server on the
// address of ext.Config.cfg_server, speaking the protocol as the client uses it.
// Each request is the device digit plus Base64 of AES(JSON) with Config.cfg_key; each reply is Base64
// of AES(JSON). It holds players, a small question bank of 2 panels, each player's panel, progress,
// score, total, record and rank, checks every answer itself, and prints a line for each command.
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ext.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers each POST by dropping the body's first character, decrypting the rest and passing the
 * JSON map to answer, which picks a reply by the "command" string and logs it without its
 * "preguntas" list. Command 6 makes a numbered guest and replies as command 2 with a "newtoken";
 * command 2 creates an unknown userid, while other commands for an unknown userid get code 0.
 * Question ids are three digits (panel, category, value), so "123" reads panel 1, category 2,
 * value 3. responder adds 10*(value+1) points, 40 there, only for a right first answer on the
 * current panel. The sixteenth such answer adds the score to the total, updates the record, and
 * either moves to the next panel (fin 1) or ends on the last (fin 2). rank is one plus the number
 * of players with a higher total.
 */
public class GameServer {

    static final String[] CATEGORIAS = {"Historia", "Ciencia", "Geografía", "Deportes"};

    // Per panel, per category, per value 0-3: question, three answers, index of the right one.
    public static final String[][][][] PREGUNTAS = {
        {
            {{"¿En qué año llegó Colón a América?", "1492", "1512", "1453", "0"},
             {"¿Quién fue el primer emperador romano?", "Julio César", "Augusto", "Nerón", "1"},
             {"¿En qué año cayó el Muro de Berlín?", "1991", "1985", "1989", "2"},
             {"¿Qué civilización construyó Machu Picchu?", "Los incas", "Los mayas", "Los aztecas", "0"}},
            {{"¿Cuál es el planeta más cercano al Sol?", "Venus", "Mercurio", "Marte", "1"},
             {"¿Cuál es el símbolo químico del oro?", "Ag", "Go", "Au", "2"},
             {"¿Cuántos huesos tiene el cuerpo humano adulto?", "206", "180", "250", "0"},
             {"¿Qué científico propuso la relatividad?", "Newton", "Einstein", "Bohr", "1"}},
            {{"¿Cuál es la capital de Francia?", "Lyon", "Marsella", "París", "2"},
             {"¿Cuál es el río más largo de Sudamérica?", "El Amazonas", "El Paraná", "El Orinoco", "0"},
             {"¿En qué continente está Egipto?", "Asia", "África", "Europa", "1"},
             {"¿Cuál es la montaña más alta del mundo?", "K2", "Aconcagua", "Everest", "2"}},
            {{"¿Cuántos jugadores tiene un equipo de fútbol en el campo?", "11", "9", "10", "0"},
             {"¿En qué deporte se usa un bate?", "Tenis", "Béisbol", "Golf", "1"},
             {"¿Cada cuántos años hay Juegos Olímpicos de verano?", "2", "3", "4", "2"},
             {"¿Qué país ganó el primer Mundial de fútbol?", "Uruguay", "Brasil", "Italia", "0"}}
        },
        {
            {{"¿Quién pintó la Mona Lisa?", "Miguel Ángel", "Leonardo da Vinci", "Rafael", "1"},
             {"¿En qué año terminó la Segunda Guerra Mundial?", "1939", "1950", "1945", "2"},
             {"¿Qué imperio construyó el Coliseo?", "El romano", "El griego", "El persa", "0"},
             {"¿Quién fue el primer hombre en pisar la Luna?", "Gagarin", "Armstrong", "Aldrin", "1"}},
            {{"¿Qué gas respiran las plantas para la fotosíntesis?", "Oxígeno", "Nitrógeno", "Dióxido de carbono", "2"},
             {"¿A qué temperatura hierve el agua al nivel del mar?", "100 °C", "90 °C", "120 °C", "0"},
             {"¿Cuál es el órgano más grande del cuerpo?", "El hígado", "La piel", "El corazón", "1"},
             {"¿Qué partícula tiene carga negativa?", "El protón", "El neutrón", "El electrón", "2"}},
            {{"¿Cuál es el océano más grande?", "El Pacífico", "El Atlántico", "El Índico", "0"},
             {"¿Cuál es la capital de Japón?", "Kioto", "Tokio", "Osaka", "1"},
             {"¿Qué país tiene más habitantes de América del Sur?", "Argentina", "Colombia", "Brasil", "2"},
             {"¿Cuál es el desierto más árido del mundo?", "Atacama", "Sahara", "Gobi", "0"}},
            {{"¿Con qué se golpea la pelota en el tenis?", "Un palo", "Una raqueta", "Un bate", "1"},
             {"¿Cuántos anillos tiene la bandera olímpica?", "4", "6", "5", "2"},
             {"¿En qué deporte se hace un mate?", "Baloncesto", "Fútbol", "Natación", "0"},
             {"¿Cuántos kilómetros tiene un maratón, redondeando?", "50", "42", "30", "1"}}
        }
    };

    static class Jugador {
        String id;
        String nombre;
        int juego = 1;
        int puntaje;
        int ptotal;
        int record;
        int[] progreso = new int[4];
        Set<String> respondidas = new HashSet<String>();
    }

    static HttpServer http;
    static final Map<String, Jugador> jugadores = new HashMap<String, Jugador>();
    static int invitados;
    static final Gson gson = new Gson();
    static final byte[] llave = new Config().cfg_key.getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        URI uri = URI.create(new Config().cfg_server);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext(uri.getPath(), GameServer::handle);
        http.start();
        System.out.println("server: listening at " + uri);
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] reply;
        try {
            String json = new String(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(body.substring(1))), StandardCharsets.UTF_8);
            Map<?, ?> request = gson.fromJson(json, Map.class);
            Map<String, Object> answer = answer(request);
            Map<String, Object> shown = new LinkedHashMap<String, Object>(answer);
            shown.remove("preguntas");
            System.out.println("server: command " + request.get("command") + " -> " + shown);
            reply = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, gson.toJson(answer).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            System.out.println("server: bad request: " + e);
            reply = "not a request".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(llave, "AES"));
        return cipher.doFinal(data);
    }

    public static Map<String, Object> answer(Map<?, ?> request) {
        String command = String.valueOf(request.get("command"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("command", command);
        Jugador jugador;
        if (command.equals("6")) {
            jugador = nuevo("guest" + (++invitados), "Invitado");
            answer.put("command", "2");
            answer.put("newtoken", jugador.id);
            return panel(jugador, answer);
        }
        String userid = String.valueOf(request.get("userid"));
        jugador = jugadores.get(userid);
        if (command.equals("2")) {
            if (jugador == null) jugador = nuevo(userid, "Jugador " + userid);
            return panel(jugador, answer);
        }
        if (jugador == null) {
            answer.put("code", "0");
            return answer;
        }
        answer.put("code", "1");
        switch (command) {
            case "1":
                return panel(jugador, answer);
            case "3":
                if (request.get("progresonum") != null) {
                    jugador.progreso[entero(request.get("progreso"))] = entero(request.get("progresonum"));
                }
                answer.put("progreso", progreso(jugador));
                return answer;
            case "4":
                return responder(jugador, entero(request.get("resp")), String.valueOf(request.get("pregid")), answer);
            case "5":
                answer.put("juego", String.valueOf(jugador.juego));
                answer.put("ptotal", String.valueOf(jugador.ptotal));
                answer.put("rank", String.valueOf(rank(jugador)));
                return answer;
            default:
                answer.put("code", "0");
                return answer;
        }
    }

    static Jugador nuevo(String id, String nombre) {
        Jugador jugador = new Jugador();
        jugador.id = id;
        jugador.nombre = nombre;
        jugadores.put(id, jugador);
        return jugador;
    }

    // The player's current panel: the reply to commands 1, 2 and 6.
    static Map<String, Object> panel(Jugador jugador, Map<String, Object> answer) {
        answer.put("code", "1");
        answer.put("totalpanales", String.valueOf(PREGUNTAS.length));
        Map<String, String> datos = new LinkedHashMap<String, String>();
        datos.put("nombre", jugador.nombre);
        datos.put("puntaje", String.valueOf(jugador.puntaje));
        datos.put("juego", String.valueOf(jugador.juego));
        datos.put("record", String.valueOf(jugador.record));
        datos.put("progreso", progreso(jugador));
        answer.put("jugador", datos);
        Map<String, Object> preguntas = new LinkedHashMap<String, Object>();
        for (int cat = 0; cat < 4; cat++) {
            for (int valor = 0; valor < 4; valor++) {
                String[] p = PREGUNTAS[jugador.juego - 1][cat][valor];
                Map<String, String> pregunta = new LinkedHashMap<String, String>();
                pregunta.put("id", id(jugador.juego, cat, valor));
                pregunta.put("id_cat", String.valueOf(cat + 1));
                pregunta.put("cat", CATEGORIAS[cat]);
                pregunta.put("valor", String.valueOf(valor));
                pregunta.put("pregunta", p[0]);
                pregunta.put("r1", p[1]);
                pregunta.put("r2", p[2]);
                pregunta.put("r3", p[3]);
                preguntas.put("p" + pregunta.get("id"), pregunta);
            }
        }
        answer.put("preguntas", preguntas);
        return answer;
    }

    static Map<String, Object> responder(Jugador jugador, int resp, String pregid, Map<String, Object> answer) {
        int juego = Integer.parseInt(pregid.substring(0, 1));
        int cat = Integer.parseInt(pregid.substring(1, 2));
        int valor = Integer.parseInt(pregid.substring(2, 3));
        int correcta = Integer.parseInt(PREGUNTAS[juego - 1][cat][valor][4]);
        boolean acierto = resp == correcta;
        boolean nueva = juego == jugador.juego && jugador.respondidas.add(pregid);
        if (nueva && acierto) jugador.puntaje += 10 * (valor + 1);
        answer.put("acierto", acierto ? "2" : "1");
        answer.put("correcta", String.valueOf(correcta + 1));
        answer.put("puntaje", String.valueOf(jugador.puntaje));
        int fin = 0;
        if (nueva && jugador.respondidas.size() == 16) {
            jugador.ptotal += jugador.puntaje;
            jugador.record = Math.max(jugador.record, jugador.puntaje);
            fin = jugador.juego < PREGUNTAS.length ? 1 : 2;
            if (fin == 1) {
                jugador.juego++;
                jugador.puntaje = 0;
                jugador.progreso = new int[4];
                jugador.respondidas.clear();
            }
            answer.put("ptotal", String.valueOf(jugador.ptotal));
            answer.put("rank", String.valueOf(rank(jugador)));
        }
        answer.put("fin", String.valueOf(fin));
        return answer;
    }

    static String id(int juego, int cat, int valor) {
        return "" + juego + cat + valor;
    }

    static String progreso(Jugador jugador) {
        return jugador.progreso[0] + "," + jugador.progreso[1] + "," + jugador.progreso[2] + "," + jugador.progreso[3];
    }

    static int rank(Jugador jugador) {
        int rank = 1;
        for (Jugador otro : jugadores.values()) {
            if (otro.ptotal > jugador.ptotal) rank++;
        }
        return rank;
    }

    static int entero(Object value) {
        return (int) Double.parseDouble(String.valueOf(value));
    }
}
