/*
 * Stand-in for the web service that tells patients of each answer (AndroidDPAppointmentResponse.aspx on
 * www.appointments.example and www.clinic-portal.example). stubs/hosts points those names at 127.0.0.1, where
 * this small HTTP server (the JDK's com.sun.net.httpserver, port 80) takes each form post and keeps the notice
 * it carries, with the Host it was sent to, for the caller to read.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentResponseService {

    private final HttpServer server;
    private final List<Map<String, String>> notices = Collections.synchronizedList(new ArrayList<>());

    public AppointmentResponseService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/AndroidDPAppointmentResponse.aspx", exchange -> {
            Map<String, String> notice = new HashMap<>();
            notice.put("Host", exchange.getRequestHeaders().getFirst("Host"));
            try (InputStream body = exchange.getRequestBody()) {
                for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] parts = pair.split("=", 2);
                    if (parts.length == 2) {
                        notice.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                    }
                }
            }
            notices.add(notice);
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The notices received so far, oldest first: form fields, and the Host they were posted to. */
    public List<Map<String, String>> notices() {
        return new ArrayList<>(notices);
    }

    public void stop() {
        server.stop(0);
    }
}
