package jp.cyriria.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A server for one test that gives the answers it is told, in order, so that a test can reach the
 * branches the API stand-in never takes. It records each request as "METHOD path SESSID".
 */
public class FakeServer implements HttpHandler {
    public final List<String> requests = new ArrayList<String>();
    private final LinkedList<Object[]> answers = new LinkedList<Object[]>();
    private final HttpServer server;

    public FakeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public FakeServer answer(int status, String body) {
        answers.add(new Object[] {status, body});
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                + exchange.getRequestHeaders().getFirst("CYRIRIA_SESSID"));
        Object[] answer = answers.isEmpty() ? new Object[] {500, "{}"} : answers.removeFirst();
        byte[] body = ((String) answer[1]).getBytes("UTF-8");
        exchange.sendResponseHeaders((Integer) answer[0], body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
