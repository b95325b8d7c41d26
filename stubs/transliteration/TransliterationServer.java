// Stand-in for the transliteration web service that the searches call (Constants.TRANSLATE_URL_KN):
// a small HTTP server on 127.0.0.1 that answers GET ...?text=<latin> with
// [{"ew":"<latin>","hws":["<Kannada>"]}], transliterating with ICU4J's Latin-Kannada transform.
package transliteration;

import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class TransliterationServer {

    private final HttpServer server;
    private final Transliterator latinToKannada = Transliterator.getInstance("Latin-Kannada");

    public TransliterationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String text = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("text=")) text = URLDecoder.decode(parameter.substring(5), "UTF-8");
        }
        String kannada;
        synchronized (latinToKannada) {
            kannada = latinToKannada.transliterate(text.toLowerCase());
        }
        byte[] body = ("[{\"ew\":\"" + escape(text) + "\",\"hws\":[\"" + escape(kannada) + "\"]}]").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Serves on the port given, 18765 by default, until stopped. */
    public static void main(String[] args) throws IOException {
        new TransliterationServer(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
    }
}
