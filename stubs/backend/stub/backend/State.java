// Replacement for the app's backend, written for this project (not the real service): the data it
// keeps in memory, seeded from stubs/backend/seed.json, and the JSON shapes the app's models read.
// Records are kept as Gson JsonObjects in named tables; references between them are ids, expanded
// into nested objects only when a record is sent (see the *Json methods).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class State {

    static final ZoneOffset IST = ZoneOffset.ofHoursMinutes(5, 30);
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static final String[] TABLES = {"hospitals", "doctors", "patients", "chat_rooms", "chat_messages",
            "reports", "consultations", "bots", "patient_bots", "bot_reminder_responses", "bot_fields",
            "bot_field_responses", "payments", "medicines"};

    record StoredFile(String contentType, byte[] bytes) { }
    record Otp(String otp, String secret) { }

    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<String, Otp> otps = new HashMap<>();          // "register:+91..." / "reset:+91..."
    final Map<String, String> lastOtps = new HashMap<>();   // phone -> last OTP sent
    final SecureRandom random = new SecureRandom();
    JsonObject config = new JsonObject();
    Integer signedInDoctorId;
    final byte[] tokenKey = new byte[32];   // signs the Firebase custom tokens

    State(Path seedFile) throws IOException {
        random.nextBytes(tokenKey);
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (String table : TABLES) {
            List<JsonObject> rows = new ArrayList<>();
            if (seed.has(table)) {
                for (JsonElement e : seed.getAsJsonArray(table)) rows.add(e.getAsJsonObject());
            }
            tables.put(table, rows);
        }
        if (seed.has("config")) config = seed.getAsJsonObject("config");
        if (seed.has("images")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
                files.put(e.getKey(), new StoredFile("image/png", png(e.getValue().getAsString())));
            }
        }
        for (JsonObject c : all("consultations")) {
            if (str(c, "prescription") == null && "completed".equals(str(c, "status"))) writePrescriptionPdf(c);
        }
    }

    // ---- tables ----

    List<JsonObject> all(String table) {
        return tables.get(table);
    }

    JsonObject get(String table, int id) {
        for (JsonObject o : all(table)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    JsonObject insert(String table, JsonObject o) {
        int id = 1;
        for (JsonObject row : all(table)) id = Math.max(id, row.get("id").getAsInt() + 1);
        JsonObject fields = o.deepCopy();   // re-added after the id, so that "id" comes first
        for (String key : fields.keySet()) o.remove(key);
        o.addProperty("id", id);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) o.add(e.getKey(), e.getValue());
        all(table).add(o);
        return o;
    }

    int pageSize(String list) {
        JsonObject sizes = config.has("page_size") ? config.getAsJsonObject("page_size") : new JsonObject();
        return sizes.has(list) ? sizes.get(list).getAsInt() : 10;
    }

    // ---- files ----

    /** Stores bytes under /files/<prefix>-<n>.<ext> and returns that path. */
    String storeFile(String prefix, String fileName, String contentType, byte[] bytes) {
        String type = sniffType(bytes, fileName, contentType);
        String ext = switch (type) {
            case "image/png" -> "png";
            case "image/jpeg" -> "jpg";
            case "image/gif" -> "gif";
            case "application/pdf" -> "pdf";
            case "application/msword" -> "doc";
            default -> "bin";
        };
        int n = files.size() + 1;
        while (files.containsKey(prefix + "-" + n + "." + ext)) n++;
        String name = prefix + "-" + n + "." + ext;
        files.put(name, new StoredFile(type, bytes));
        return "/files/" + name;
    }

    static String sniffType(byte[] b, String fileName, String declared) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 3 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') return "application/pdf";
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".doc") || name.endsWith(".docx")) return "application/msword";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        return declared != null && !declared.isEmpty() ? declared : "application/octet-stream";
    }

    /** A small solid-colour PNG, e.g. "#4a90d9". */
    static byte[] png(String colour) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- OTPs ----

    Otp issueOtp(String purpose, String phone) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        byte[] s = new byte[12];
        random.nextBytes(s);
        StringBuilder secret = new StringBuilder();
        for (byte b : s) secret.append(String.format("%02x", b));
        Otp o = new Otp(otp, secret.toString());
        otps.put(purpose + ":" + phone, o);
        lastOtps.put(phone, otp);
        System.out.println("OTP for " + phone + ": " + otp);
        return o;
    }

    /** True (and the OTP is used up) when otp and secret match the last one sent for this purpose. */
    boolean useOtp(String purpose, String phone, String otp, String secret) {
        Otp o = otps.get(purpose + ":" + phone);
        if (o == null || !o.otp().equals(otp) || !o.secret().equals(secret)) return false;
        otps.remove(purpose + ":" + phone);
        return true;
    }

    // ---- time ----

    static String now() {
        return OffsetDateTime.now(IST).truncatedTo(ChronoUnit.SECONDS).format(DATE_TIME);
    }

    static String today() {
        return LocalDate.now(IST).toString();
    }

    /** Orders datetime (or date) strings, newest first; ties go to the larger id. */
    static Comparator<JsonObject> newestFirst(String key) {
        return Comparator.comparing((JsonObject o) -> instant(str(o, key)), Comparator.nullsLast(Comparator.reverseOrder()))
                .thenComparing(o -> o.get("id").getAsInt(), Comparator.reverseOrder());
    }

    static OffsetDateTime instant(String s) {
        if (s == null) return null;
        if (s.length() == 10) return LocalDate.parse(s).atStartOfDay().atOffset(IST);
        return OffsetDateTime.parse(s, DATE_TIME);
    }

    // ---- lookups ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static Set<Integer> ids(JsonObject o, String key) {
        Set<Integer> ids = new TreeSet<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) ids.add(e.getAsInt());
        return ids;
    }

    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    JsonObject doctorByPhone(String phone) {
        for (JsonObject d : all("doctors")) {
            if (!digits(phone).isEmpty() && digits(str(d, "phone")).equals(digits(phone))) return d;
        }
        return null;
    }

    JsonObject signedInDoctor() {
        return signedInDoctorId == null ? null : get("doctors", signedInDoctorId);
    }

    /** Hospitals the patient and the doctor share, in the doctor's order. */
    List<Integer> sharedHospitals(JsonObject patient, JsonObject doctor) {
        List<Integer> shared = new ArrayList<>();
        Set<Integer> patientHospitals = ids(patient, "hospitals");
        for (int h : ids(doctor, "hospitals")) if (patientHospitals.contains(h)) shared.add(h);
        return shared;
    }

    boolean canSee(JsonObject doctor, JsonObject patient) {
        return patient != null && !sharedHospitals(patient, doctor).isEmpty();
    }

    String fullName(JsonObject person) {
        String first = str(person, "first_name"), last = str(person, "last_name");
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    // ---- JSON shapes sent to the app (base = "https://<host>", for file URLs) ----

    static JsonElement url(String base, String path) {
        if (path == null) return JsonNull.INSTANCE;
        return new com.google.gson.JsonPrimitive(path.startsWith("/") ? base + path : path);
    }

    JsonObject hospitalJson(int id) {
        JsonObject h = get("hospitals", id);
        return h == null ? null : h.deepCopy();
    }

    JsonObject doctorJson(JsonObject d, String base) {
        JsonObject o = d.deepCopy();
        for (String hidden : new String[]{"password", "hospitals", "device_id", "fcm"}) o.remove(hidden);
        o.add("photo", url(base, str(d, "photo")));
        Set<Integer> hospitals = ids(d, "hospitals");
        JsonObject first = hospitals.isEmpty() ? null : hospitalJson(ids(d, "hospitals").iterator().next());
        if (!o.has("referral_code") || o.get("referral_code").isJsonNull()) {
            o.add("referral_code", first == null ? JsonNull.INSTANCE : first.get("code"));
        }
        o.add("hospital", first == null ? JsonNull.INSTANCE : first);
        return o;
    }

    /** A patient as the signed-in doctor sees it: gd_hospitals are the hospitals they share. */
    JsonObject patientJson(JsonObject p, JsonObject doctor, String base) {
        JsonObject o = p.deepCopy();
        o.remove("hospitals");
        o.remove("ghost");
        o.add("photo", url(base, str(p, "photo")));
        List<Integer> hospitals = doctor == null ? new ArrayList<>(ids(p, "hospitals")) : sharedHospitals(p, doctor);
        JsonArray list = new JsonArray();
        for (int h : hospitals) list.add(hospitalJson(h));
        o.add("gd_hospitals", list);
        o.add("gd_hospital", hospitals.isEmpty() ? JsonNull.INSTANCE : hospitalJson(hospitals.get(0)));
        return o;
    }

    JsonObject memberJson(String type, JsonObject person, String base) {
        JsonObject m = new JsonObject();
        m.addProperty("id", integer(person, "id"));
        m.addProperty("type", type);
        m.addProperty("name", fullName(person));
        m.add("photo", url(base, str(person, "photo")));
        m.addProperty("username", str(person, "username"));
        if (type.equals("patient")) m.addProperty("patient_id", integer(person, "id"));
        if (type.equals("doctor")) m.addProperty("doctor_id", integer(person, "id"));
        return m;
    }

    List<JsonObject> roomMessages(int roomId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : all("chat_messages")) if (integer(m, "room") == roomId) list.add(m);
        list.sort(newestFirst("created_at"));
        return list;
    }

    JsonObject roomJson(JsonObject r, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(r, "id"));
        o.addProperty("hospital_id", integer(r, "hospital"));
        List<JsonObject> messages = roomMessages(integer(r, "id"));
        int unread = 0;
        for (JsonObject m : messages) {
            if ("patient".equals(str(m, "sender_type")) && !"SEEN".equals(str(m, "status"))) unread++;
        }
        o.addProperty("unread_count", unread);
        o.addProperty("active", r.get("active").getAsBoolean());
        JsonObject latest = messages.isEmpty() ? null : messages.get(0);
        o.addProperty("latest_message", latest == null ? "" : messagePreview(latest));
        o.addProperty("latest_message_time", latest == null ? str(r, "created_on") : str(latest, "created_at"));
        o.addProperty("expiry", str(r, "expiry"));
        JsonArray members = new JsonArray();
        members.add(memberJson("patient", get("patients", integer(r, "patient")), base));
        members.add(memberJson("doctor", get("doctors", integer(r, "doctor")), base));
        o.add("members", members);
        return o;
    }

    static String messagePreview(JsonObject m) {
        String text = str(m, "text");
        if (text != null && !text.isEmpty()) return text;
        String type = str(m, "file_type");
        return "pdf".equals(type) ? "PDF file" : "word".equals(type) ? "Word File" : "Image";
    }

    JsonObject messageJson(JsonObject m, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(m, "id"));
        String type = str(m, "sender_type");
        JsonObject sender = get(type.equals("doctor") ? "doctors" : "patients", integer(m, "sender"));
        JsonObject user = memberJson(type, sender, base);
        o.add("user", user);
        o.addProperty("text", str(m, "text") == null ? "" : str(m, "text"));
        o.addProperty("status", str(m, "status"));
        String file = str(m, "file");
        o.add("file", file == null ? new com.google.gson.JsonPrimitive("") : url(base, file));
        o.addProperty("file_type", str(m, "file_type"));
        o.addProperty("created_at", str(m, "created_at"));
        return o;
    }

    JsonObject reportJson(JsonObject r, JsonObject doctor, String base) {
        JsonObject o = r.deepCopy();
        o.remove("patient");
        o.add("gd_patient", patientJson(get("patients", integer(r, "patient")), doctor, base));
        JsonArray documents = new JsonArray();
        if (r.has("documents")) {
            for (JsonElement e : r.getAsJsonArray("documents")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                d.add("document", url(base, str(d, "document")));
                documents.add(d);
            }
        }
        o.add("documents", documents);
        return o;
    }

    JsonObject consultationJson(JsonObject c, JsonObject doctor, String base) {
        JsonObject o = c.deepCopy();
        for (String ref : new String[]{"patient", "doctor", "hospital"}) o.remove(ref);
        o.add("prescription", url(base, str(c, "prescription")));
        o.add("gd_patient", patientJson(get("patients", integer(c, "patient")), doctor, base));
        o.add("gd_doctor", doctorJson(get("doctors", integer(c, "doctor")), base));
        JsonObject hospital = hospitalJson(integer(c, "hospital"));
        o.add("gd_hospital", hospital == null ? JsonNull.INSTANCE : hospital);
        for (String list : new String[]{"medicines", "symptoms", "mtests"}) {
            if (!o.has(list)) o.add(list, new JsonArray());
        }
        return o;
    }

    JsonObject botJson(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("doctor");
        if (!o.has("reminders")) o.add("reminders", new JsonArray());
        return o;
    }

    JsonObject reminder(int reminderId) {
        for (JsonObject b : all("bots")) {
            if (!b.has("reminders")) continue;
            for (JsonElement e : b.getAsJsonArray("reminders")) {
                if (e.getAsJsonObject().get("id").getAsInt() == reminderId) return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject patientBotJson(JsonObject pb, JsonObject doctor, String base) {
        JsonObject o = pb.deepCopy();
        for (String ref : new String[]{"bot", "patient", "doctor", "hospital"}) o.remove(ref);
        o.add("bot", botJson(get("bots", integer(pb, "bot"))));
        JsonObject patient = get("patients", integer(pb, "patient"));
        o.add("gd_patient", patient == null ? JsonNull.INSTANCE : patientJson(patient, doctor, base));
        JsonObject hospital = hospitalJson(integer(pb, "hospital"));
        o.add("gd_hospital", hospital == null ? JsonNull.INSTANCE : hospital);
        return o;
    }

    JsonObject reminderResponseJson(JsonObject r, JsonObject doctor, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(r, "id"));
        o.addProperty("patient_response", str(r, "patient_response"));
        o.addProperty("created_on", str(r, "created_on"));
        o.add("gd_patient_bot", patientBotJson(get("patient_bots", integer(r, "patient_bot")), doctor, base));
        JsonObject reminder = reminder(integer(r, "bot_reminder"));
        o.add("bot_reminder", reminder == null ? JsonNull.INSTANCE : reminder.deepCopy());
        return o;
    }

    JsonArray filesJson(JsonObject owner, String key, String base) {
        JsonArray list = new JsonArray();
        if (owner.has(key)) {
            for (JsonElement e : owner.getAsJsonArray(key)) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                f.add("file", url(base, str(f, "file")));
                list.add(f);
            }
        }
        return list;
    }

    JsonObject botFieldJson(JsonObject f, String base) {
        JsonObject o = f.deepCopy();
        o.remove("files");
        o.add("bot_field_files", filesJson(f, "files", base));
        return o;
    }

    JsonObject botFieldResponseJson(JsonObject r, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(r, "id"));
        o.addProperty("text", str(r, "text"));
        o.addProperty("created_on", str(r, "created_on"));
        o.add("bot_field", botFieldJson(get("bot_fields", integer(r, "bot_field")), base));
        o.add("bot_field_file_responses", filesJson(r, "files", base));
        JsonArray children = new JsonArray();
        for (JsonObject child : all("bot_field_responses")) {
            if (integer(child, "parent") == integer(r, "id")) children.add(botFieldResponseJson(child, base));
        }
        o.add("field_response_children", children);
        return o;
    }

    JsonObject paymentJson(JsonObject p, JsonObject doctor, String base) {
        JsonObject o = p.deepCopy();
        o.remove("patient");
        o.remove("hospital");
        o.add("gd_patient", patientJson(get("patients", integer(p, "patient")), doctor, base));
        o.add("gd_hospital", hospitalJson(integer(p, "hospital")));
        return o;
    }

    List<JsonObject> reportsOf(int patientId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : all("reports")) if (integer(r, "patient") == patientId) list.add(r);
        return list;
    }

    /** A patient registered by a doctor (GhostPatient): its reports newest first. */
    JsonObject ghostPatientJson(JsonObject p, JsonObject doctor, String base) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "phone"}) o.add(key, p.get(key));
        List<JsonObject> reports = reportsOf(integer(p, "id"));
        reports.sort(newestFirst("created_on"));
        JsonArray list = new JsonArray();
        for (JsonObject r : reports) list.add(reportJson(r, doctor, base));
        o.add("reports", list);
        return o;
    }

    // ---- the prescription PDF ----

    /** Writes the consultation's PDF into the file store and sets its "prescription" path. */
    void writePrescriptionPdf(JsonObject c) {
        JsonObject doctor = get("doctors", integer(c, "doctor"));
        JsonObject patient = get("patients", integer(c, "patient"));
        JsonObject hospital = get("hospitals", integer(c, "hospital"));
        List<String> lines = new ArrayList<>();
        lines.add("Prescription " + str(c, "cid"));
        lines.add("");
        lines.add(("Dr. " + fullName(doctor)).replace("Dr. Dr. ", "Dr. ")
                + (hospital == null ? "" : ", " + str(hospital, "name")));
        lines.add("Patient: " + fullName(patient) + " (" + ("f".equals(str(patient, "gender")) ? "Female" : "Male") + ")");
        lines.add("Date: " + instant(str(c, "created_on"))
                .format(DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a", java.util.Locale.ENGLISH)));
        lines.add("");
        addList(lines, "Symptoms", c, "symptoms", s -> str(s, "symptom"));
        addText(lines, "Provisional diagnosis", str(c, "provisional_diagnosis"), ",");
        addList(lines, "Medicines", c, "medicines", m -> String.join(" ", nonEmpty(
                str(m, "brand_name") != null ? str(m, "brand_name") : str(m, "name"),
                str(m, "form"), str(m, "strength"))) + " - " + String.join(", ", nonEmpty(
                str(m, "frequency"), str(m, "duration"), str(m, "instruction"))));
        addList(lines, "Tests", c, "mtests", t -> str(t, "mtest")
                + (str(t, "reason") == null || str(t, "reason").isEmpty() ? "" : " (" + str(t, "reason") + ")"));
        addText(lines, "Advice", str(c, "doctor_advice"), "<br/>");
        addText(lines, "Refer to", str(c, "refer_to"), ",");
        addText(lines, "Follow up", str(c, "follow_up"), "\n");
        String name = "prescription-" + integer(c, "id") + ".pdf";
        files.put(name, new StoredFile("application/pdf", Pdf.page(lines)));
        c.addProperty("prescription", "/files/" + name);
    }

    private static List<String> nonEmpty(String... parts) {
        List<String> list = new ArrayList<>();
        for (String p : parts) if (p != null && !p.isEmpty()) list.add(p);
        return list;
    }

    private static void addText(List<String> lines, String heading, String text, String separator) {
        if (text == null || text.isEmpty()) return;
        lines.add(heading + ":");
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            if (!part.trim().isEmpty()) lines.add("  " + part.trim());
        }
    }

    private static void addList(List<String> lines, String heading, JsonObject c, String key,
                                java.util.function.Function<JsonObject, String> line) {
        if (!c.has(key) || c.getAsJsonArray(key).isEmpty()) return;
        lines.add(heading + ":");
        int n = 1;
        for (JsonElement e : c.getAsJsonArray(key)) lines.add("  " + (n++) + ". " + line.apply(e.getAsJsonObject()));
    }
}
