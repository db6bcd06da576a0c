/*
 * Stands in for the crash report server that com.e.udk.airbag's UploadCrashProcessor posts to (the real one can't be
 * had). JDK only, not part of the library build. Start it with:
 *
 *     java stubs/server/CrashReportServer.java <port> <folder>
 *
 * It listens on 127.0.0.1:<port> (any path), stores each request body as a file in <folder>, prints one line per
 * report, and answers {"code":0,"msg":"ok"} when the body is a crash report it can read (a JSON object with a "crash"
 * object), {"code":1,"msg":"<why>"} otherwise. It reads the body as the crash JSON in UTF-8, so the host's request
 * handler must send it as is (no encryption, buildRequestBody = the bytes as UTF-8 text).
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every request body is written to its own file, named by the current time in milliseconds plus a
 * shared counter, before any parsing, so refused bodies are kept too; the nested Json reader then
 * walks the text with a single cursor and throws IllegalArgumentException on the first bad
 * character, which the handler turns into a code 1 reply, and both outcomes go back with HTTP
 * status 200.
 */
public class CrashReportServer {
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/CrashReportServer.java <port> <folder>");
            System.exit(2);
        }
        Path folder = Files.createDirectories(Paths.get(args[1]));
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Path file = folder.resolve(System.currentTimeMillis() + "-" + count.incrementAndGet() + ".json");
            Files.write(file, body);
            String reply;
            try {
                Object report = new Json(new String(body, StandardCharsets.UTF_8)).read();
                Object crash = report instanceof Map ? ((Map<?, ?>) report).get("crash") : null;
                if (!(crash instanceof Map)) {
                    throw new IllegalArgumentException("not a JSON object with a crash object");
                }
                Map<?, ?> c = (Map<?, ?>) crash;
                Object frames = c.get("stacktrace");
                System.out.println("report " + file.getFileName() + ": " + c.get("name") + ": " + c.get("reason")
                        + " (" + (frames instanceof List ? ((List<?>) frames).size() : 0) + " frames)");
                reply = "{\"code\":0,\"msg\":\"ok\"}";
            } catch (IllegalArgumentException e) {
                System.out.println("refused " + file.getFileName() + ": " + e.getMessage());
                reply = "{\"code\":1,\"msg\":\"" + e.getMessage().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.out.println("listening on http://127.0.0.1:" + args[0] + "/, reports go to " + folder.toAbsolutePath());
    }

    /** A small JSON reader: objects become Maps, arrays Lists, numbers Doubles. Bad input throws IllegalArgumentException. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object read() {
            Object v = value();
            skip();
            if (i < s.length()) {
                throw bad();
            }
            return v;
        }

        private Object value() {
            skip();
            if (eat('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (!eat('}')) {
                    do {
                        skip();
                        String key = string();
                        if (!eat(':')) {
                            throw bad();
                        }
                        map.put(key, value());
                    } while (eat(','));
                    if (!eat('}')) {
                        throw bad();
                    }
                }
                return map;
            }
            if (eat('[')) {
                List<Object> list = new ArrayList<>();
                if (!eat(']')) {
                    do {
                        list.add(value());
                    } while (eat(','));
                    if (!eat(']')) {
                        throw bad();
                    }
                }
                return list;
            }
            if (i < s.length() && s.charAt(i) == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && "+-.0123456789Eaeflnrstu".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String word = s.substring(start, i);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    if (!word.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
                        i = start;
                        throw bad();
                    }
                    return Double.parseDouble(word);
            }
        }

        private String string() {
            if (i >= s.length() || s.charAt(i++) != '"') {
                throw bad();
            }
            StringBuilder sb = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    int k = "\"\\/bfnrt".indexOf(e);
                    if (k >= 0) {
                        c = "\"\\/\b\f\n\r\t".charAt(k);
                    } else if (e == 'u' && i + 4 <= s.length()) {
                        c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    } else {
                        throw bad();
                    }
                }
                sb.append(c);
            }
            throw bad();
        }

        private boolean eat(char c) {
            skip();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException bad() {
            return new IllegalArgumentException("not JSON (at character " + i + ")");
        }
    }
}
