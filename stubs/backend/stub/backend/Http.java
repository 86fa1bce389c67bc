// Replacement for the app's backend, written for this project (not the real service): the HTTP side
// of a call. Reads a request (query, form, multipart or JSON body) into one parameter map plus the
// uploaded files, and builds the answers: JSON as raw UTF-8 under "Content-Type: application/json"
// with no charset parameter (the app's Volley decodes it as ISO-8859-1 and its chat rows re-decode
// the text as UTF-8), never cached.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    record Part(String name, String fileName, String contentType, byte[] bytes) { }

    /** A business error: HTTP 200 with {"error":{"message":...}} and no "success". */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** An unknown id or one the signed-in doctor may not see: HTTP 404. */
    static final class NotFound extends RuntimeException {
    }

    static final class Request {
        final String method, path, host, base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null || h.isEmpty() ? "app.example" : h;
            base = "https://" + host;
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type));
            } else if (type.startsWith("application/json") && body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        /** The parameter, or null when absent. */
        String p(String name) {
            return params.get(name);
        }

        /** The parameter, trimmed and non-empty, or a business error with the given message. */
        String need(String name, String message) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(message);
            return v.trim();
        }

        int needInt(String name, String message) {
            try {
                return Integer.parseInt(need(name, message));
            } catch (NumberFormatException e) {
                throw new Fail(message);
            }
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        private static String boundary(String contentType) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) return part.substring(9).replace("\"", "");
            }
            throw new Fail("Malformed multipart request");
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0) break;
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
                if (next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                String name = null, fileName = null, contentType = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attribute(line, "name");
                        fileName = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        contentType = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (fileName != null) files.put(name, new Part(name, fileName, contentType, content));
                    else params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next + 2;
            }
        }

        private static String attribute(String header, String key) {
            for (String part : header.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    record Response(int status, String contentType, byte[] body) {

        static Response json(int status, JsonElement json) {
            return new Response(status, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response json(JsonElement json) {
            return json(200, json);
        }

        /** {"success":true,"data":data} */
        static Response ok(JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.add("data", data);
            return json(o);
        }

        static Response ok() {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            return json(o);
        }

        static Response error(String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            JsonObject o = new JsonObject();
            o.add("error", error);
            return json(o);
        }

        static Response detail(int status, String detail) {
            JsonObject o = new JsonObject();
            o.addProperty("detail", detail);
            return json(status, o);
        }
    }
}
