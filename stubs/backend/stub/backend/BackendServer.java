// Replacement for the app's backend, written for this project (not the real service). A plain Java
// program on the JDK's HttpsServer that serves every endpoint the app calls, from state it keeps in
// memory (State, seeded from stubs/backend/seed.json). It routes by path alone, so every host name
// the app uses reaches the same handlers.
//
// Settings (JVM properties): backend.address (127.0.0.1), backend.port (443),
// backend.keystore (target/backend.jks, password "changeit"), backend.seed (stubs/backend/seed.json).
// Run: java -cp <classes>:<gson.jar> stub.backend.BackendServer, or BackendServer.start() in a test.
package stub.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Http.Request;
import stub.backend.Http.Response;

public final class BackendServer {

    private interface Handler {
        Response handle(Request r, JsonObject me, String arg);
    }

    private record Route(String methods, Pattern path, boolean doctorOnly, Handler handler) { }

    private static BackendServer running;

    private final List<Route> routes = new ArrayList<>();
    private final Path seed = Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json"));
    private State state;
    private Api api;
    private HttpsServer server;

    /** Starts the server once per JVM and returns the running one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer b = new BackendServer();
            try {
                b.listen();
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement could not start: " + e, e);
            }
            running = b;
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private BackendServer() {
        reset();
        // public
        route("POST", "/api/gd_doctors/login/", false, (r, me, a) -> api.login(r));
        route("POST", "/api/gd_doctors/register/", false, (r, me, a) -> api.register(r));
        route("POST", "/api/gd_doctors/password_reset/", false, (r, me, a) -> api.passwordReset(r));
        route("GET", "/api/versions/", false, (r, me, a) -> api.versions(r));
        route("GET", "/files/([^/]+)", false, (r, me, a) -> api.file(a));
        // the doctor
        route("GET", "/api/gd_doctors/profile/", true, (r, me, a) -> api.profile(r, me));
        route("POST|PUT", "/api/gd_doctors/update/", true, (r, me, a) -> api.updateProfile(r, me));
        route("GET", "/api/gd_doctors/firebase_token/", true, (r, me, a) -> api.firebaseToken(r, me));
        route("POST", "/api/gd_doctors/fcm_device_register/", true, (r, me, a) -> api.fcmRegister(r, me));
        route("POST", "/api/v1/accounts/device/", true, (r, me, a) -> api.device(r, me));
        route("GET", "/api/gd_doctors/gd_hospitals/", true, (r, me, a) -> api.hospitals(r, me));
        route("POST", "/api/gd_doctors/gd_hospital/create/", true, (r, me, a) -> api.createClinic(r, me));
        route("POST", "/api/gd_doctors/gd_hospital/join/", true, (r, me, a) -> api.joinClinic(r, me));
        route("GET", "/api/gd_doctors/gd_payments/", true, (r, me, a) -> api.payments(r, me));
        // patients and their records
        route("GET", "/api/v1/gd_doctors/gd_patients/", true, (r, me, a) -> api.patientsV1(r, me));
        route("GET", "/api/gd_doctors/gd_patients/", true, (r, me, a) -> api.patients(r, me));
        route("GET", "/api/v1/gd_patient/patient_details/(\\d+)/", true, (r, me, a) -> api.patientDetails(r, me, Integer.parseInt(a)));
        route("GET", "/api/gd_doctors/patient/reports/", true, (r, me, a) -> api.patientReports(r, me));
        route("GET|POST", "/api/v1/botbuilder/bot_field_response/patient/", true, (r, me, a) -> api.botFieldResponses(r, me));
        route("GET", "/api/gd_doctors/feed/", true, (r, me, a) -> api.feed(r, me));
        route("POST", "/api/gd_doctors/ghost_patient/update/", true, (r, me, a) -> api.ghostPatient(r, me));
        route("POST", "/api/gd_doctors/ghost_patients/prescription/upload/", true, (r, me, a) -> api.ghostPrescriptionUpload(r, me));
        // prescriptions
        route("GET", "/api/gd_doctors/data/search/", true, (r, me, a) -> api.searchMedicines(r, me));
        route("POST", "/api/gd_doctors/prescriptions/generate/", true, (r, me, a) -> api.createConsultation(r, me));
        route("POST", "/api/gd_doctors/consults/create/", true, (r, me, a) -> api.createConsultation(r, me));
        route("GET", "/api/gd_doctors/consults/patients/pending/", true, (r, me, a) -> api.pendingConsultations(r, me));
        // chat
        route("POST", "/api/v1/chat/room/", true, (r, me, a) -> api.getOrCreateRoom(r, me));
        route("GET", "/api/v1/chat/rooms/", true, (r, me, a) -> api.rooms(r, me));
        route("GET|PUT|PATCH|POST", "/api/v1/chat/room/(\\d+)/", true, (r, me, a) -> api.updateRoom(r, me, Integer.parseInt(a)));
        route("GET", "/api/v1/chat/room/(\\d+)/messages/", true, (r, me, a) -> api.messages(r, me, Integer.parseInt(a)));
        route("POST", "/api/v1/chat/room/(\\d+)/message/", true, (r, me, a) -> api.sendMessage(r, me, Integer.parseInt(a)));
        route("POST|PUT", "/api/v1/chat/room/(\\d+)/seen/", true, (r, me, a) -> api.seen(r, me, Integer.parseInt(a)));
        // bots
        route("GET", "/api/bot/fetch/", true, (r, me, a) -> api.bots(r, me));
        route("GET", "/api/gd_doctors/bot/fetch/", true, (r, me, a) -> api.bots(r, me));
        route("POST", "/api/bot/create/", true, (r, me, a) -> api.createBot(r, me));
        route("POST", "/api/bot/assign/", true, (r, me, a) -> api.assignBot(r, me));
        route("GET", "/api/bot/patient/history/", true, (r, me, a) -> api.botHistory(r, me));
    }

    private void route(String methods, String path, boolean doctorOnly, Handler handler) {
        routes.add(new Route(methods, Pattern.compile(path.endsWith("/") ? path + "?" : path), doctorOnly, handler));
    }

    private void listen() throws Exception {
        String address = System.getProperty("backend.address", "127.0.0.1");
        int port = Integer.getInteger("backend.port", 443);
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("backend.keystore", "target/backend.jks")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
        System.out.println("backend replacement listening on https://" + address + ":" + port);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request r = new Request(exchange);
            synchronized (this) {
                response = dispatch(r);
            }
        } catch (Http.Fail e) {
            response = Response.error(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.detail(500, String.valueOf(e));
        }
        System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.status());
        exchange.getResponseHeaders().set("Content-Type", response.contentType());
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        byte[] body = response.body();
        exchange.sendResponseHeaders(response.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Response dispatch(Request r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path().matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.matches(route.methods())) continue;
            JsonObject me = state.signedInDoctor();
            if (route.doctorOnly() && me == null) return Response.detail(403, "Authentication credentials were not provided.");
            try {
                return route.handler().handle(r, me, m.groupCount() > 0 ? m.group(1) : null);
            } catch (Http.Fail e) {
                return Response.error(e.getMessage());
            } catch (Http.NotFound e) {
                return Response.detail(404, "Not found.");
            }
        }
        return pathKnown ? Response.detail(405, "Method \"" + r.method + "\" not allowed.") : Response.detail(404, "Not found.");
    }

    // ---- for tests ----

    /** Back to the seed: seeded data only, nobody signed in, no OTPs, no uploads. */
    public synchronized void reset() {
        try {
            state = new State(seed);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the backend seed " + seed.toAbsolutePath(), e);
        }
        api = new Api(state);
    }

    /** The last OTP "sent" to this phone (also printed as "OTP for <phone>: <otp>"), or null. */
    public synchronized String lastOtp(String phone) {
        return state.lastOtps.get("+91" + State.digits(phone));
    }

    /** What is stored under this key of the doctor (e.g. device_id, fcm), as JSON text. */
    public synchronized String doctorValue(String phone, String key) {
        return String.valueOf(state.doctorByPhone(phone).get(key));
    }

    /** Makes this doctor the signed-in one, as a successful login would. */
    public synchronized void signIn(String phone) {
        JsonObject d = state.doctorByPhone(phone);
        if (d == null) throw new IllegalArgumentException("no doctor with phone " + phone);
        state.signedInDoctorId = State.integer(d, "id");
    }

    /**
     * The patient of the room writes a message: it is stored, and the push payload the app would
     * receive (OneSignal additionalData: {"action":"chat","chat_room_id":N,"chat":{ChatMessage}})
     * is returned for the test to deliver.
     */
    public synchronized String patientMessage(int roomId, String text) {
        JsonObject room = state.get("chat_rooms", roomId);
        if (room == null) throw new IllegalArgumentException("no chat room " + roomId);
        JsonObject m = new JsonObject();
        m.addProperty("text", text);
        m = api.addMessage(room, "patient", State.integer(room, "patient"), m);
        JsonObject payload = new JsonObject();
        payload.addProperty("action", "chat");
        payload.addProperty("chat_room_id", roomId);
        payload.add("chat", state.messageJson(m, "https://app.example"));
        return Http.GSON.toJson(payload);
    }
}
