/*
 * Stand-in for the phrase-of-the-day service that MenuActivity asks once a day: its real address
 * cannot be reached from here. GET /frase/dia answers {frase, autor, descripcion, fecha} as JSON,
 * fecha being today (yyyy-MM-dd) and the phrase chosen by that date from a short list of its own.
 *
 * Start it on 127.0.0.1 and a port:  java stubs/frase-server/frase/FraseServer.java 8080
 */
package frase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public class FraseServer {

    /** frase, autor, descripcion */
    private static final String[][] FRASES = {
            {"Caminante, no hay camino, se hace camino al andar.", "Antonio Machado", "Poeta español"},
            {"El que lee mucho y anda mucho, ve mucho y sabe mucho.", "Miguel de Cervantes", "Escritor español"},
            {"Bien hecho es mejor que bien dicho.", "Benjamin Franklin", "Político y científico estadounidense"},
            {"No dejes para mañana lo que puedas hacer hoy.", "Refrán", "Dicho popular"},
            {"Poco a poco se va lejos.", "Refrán", "Dicho popular"},
    };

    private final HttpServer server;

    /**
     * @param port the port on 127.0.0.1; 0 takes a free one
     */
    public FraseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/frase/dia", this::answer);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The phrase of that day, as the JSON the app reads. */
    public static String fraseOf(LocalDate day) {
        String[] frase = FRASES[(int) Math.floorMod(day.toEpochDay(), (long) FRASES.length)];
        return String.format("{\"frase\":\"%s\",\"autor\":\"%s\",\"descripcion\":\"%s\",\"fecha\":\"%s\"}",
                frase[0], frase[1], frase[2], day);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        int status;
        if ("GET".equals(exchange.getRequestMethod()) && "/frase/dia".equals(exchange.getRequestURI().getPath())) {
            status = 200;
            body = fraseOf(LocalDate.now()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FraseServer server = new FraseServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Frase del día en http://127.0.0.1:" + server.getPort() + "/frase/dia");
    }
}
