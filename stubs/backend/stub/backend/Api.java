// Replacement for the app's backend, written for this project (not the real service): what each
// endpoint does, computed from the State. "me" is the signed-in doctor (the doctor of the last
// successful login; the app sends no credential). Answer shapes follow what the app's callers parse:
// {"success":true,"data":...} for /api/gd_doctors and /api/bot, bare objects and DRF-style pages
// {"count","next","previous","results"} for /api/v1, {"error":{"message":...}} for business errors.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stub.backend.Http.Fail;
import stub.backend.Http.NotFound;
import stub.backend.Http.Part;
import stub.backend.Http.Request;
import stub.backend.Http.Response;

import static stub.backend.State.integer;
import static stub.backend.State.str;

/**
 * Each handler reads form or query values through the Request and checks them: the private
 * validators throw Fail, and the ownership checks myPatient and myRoom throw NotFound. It then
 * reads or changes the JsonObject records kept in State and builds a Response. A record is
 * inserted before the fields that need its new id are added, such as the doctor and patient
 * username, clinic code, consultation cid and report code. Patients, reports and bot responses are
 * shown only through State.canSee and the clinics shared with the signed-in doctor. The /api/v1
 * lists go through page, which slices them by r.page() and the size State gives for each list.
 */
final class Api {

    private final State s;

    Api(State state) {
        this.s = state;
    }

    // ---- sign-in, sign-up, password reset (public) ----

    Response login(Request r) {
        JsonObject d = s.doctorByPhone(r.p("phone"));
        if (d == null || !str(d, "phone").equals(r.p("phone")) || r.p("password") == null || !r.p("password").equals(str(d, "password"))) {
            return Response.error("Invalid phone number or password");
        }
        s.signedInDoctorId = integer(d, "id");
        return Response.ok();
    }

    /** Step 1 (phone only) sends an OTP; step 2 (with otp and secret) creates the doctor. */
    Response register(Request r) {
        String phone = phone(r);
        if (r.p("otp") == null && r.p("secret") == null) {
            if (s.doctorByPhone(phone) != null) return Response.error("This phone number is already registered. Please login");
            return otpSent(phone, s.issueOtp("register", phone));
        }
        if (s.doctorByPhone(phone) != null) return Response.error("This phone number is already registered. Please login");
        JsonObject d = new JsonObject();
        d.addProperty("title", "Dr.");
        d.addProperty("first_name", r.need("first_name", "Please enter your name"));
        d.addProperty("last_name", r.p("last_name") == null ? "" : r.p("last_name").trim());
        d.addProperty("phone", "+91" + State.digits(phone));
        d.addProperty("gender", gender(r.need("gender", "Please select your gender")));
        d.addProperty("birth_date", date(r.need("birth_date", "Please enter your date of birth")));
        d.addProperty("password", password(r.p("password")));
        d.addProperty("fees", fees(r.p("fees")));
        d.addProperty("address", r.p("address"));
        d.addProperty("aadhaar_number", r.p("aadhaar"));
        JsonArray hospitals = new JsonArray();
        if (r.p("referral") != null && !r.p("referral").trim().isEmpty()) {
            JsonObject h = hospitalByCode(r.p("referral"));
            if (h == null) return Response.error("Invalid referral code");
            hospitals.add(integer(h, "id"));
        }
        d.add("hospitals", hospitals);
        // Checked last, so that a form error leaves the OTP usable for the corrected form.
        if (!s.useOtp("register", phone, r.p("otp"), r.p("secret"))) return Response.error("Invalid OTP");
        s.insert("doctors", d);
        d.addProperty("username", "dr" + integer(d, "id"));
        Part photo = r.files.get("photo");
        if (photo != null && photo.bytes().length > 0) {
            d.addProperty("photo", s.storeFile("doctor", photo.fileName(), photo.contentType(), photo.bytes()));
        }
        return Response.ok(s.doctorJson(d, r.base));
    }

    /** Step 1: phone -> OTP and secret. Step 2: phone, otp, secret, password -> new password. */
    Response passwordReset(Request r) {
        String phone = phone(r);
        JsonObject d = s.doctorByPhone(phone);
        if (d == null) return Response.error("No doctor is registered with this phone number");
        if (r.p("otp") == null && r.p("secret") == null) return otpSent(phone, s.issueOtp("reset", phone));
        String password = password(r.p("password"));
        if (!s.useOtp("reset", phone, r.p("otp"), r.p("secret"))) return Response.error("Invalid OTP");
        d.addProperty("password", password);
        JsonObject data = new JsonObject();
        data.addProperty("message", "Password changed. Please login");
        return Response.ok(data);
    }

    private static String phone(Request r) {
        String phone = r.need("phone", "Please enter your phone number");
        if (State.digits(phone).length() != 10) throw new Fail("Please enter a valid phone number");
        return "+91" + State.digits(phone);
    }

    private static Response otpSent(String phone, State.Otp otp) {
        JsonObject data = new JsonObject();
        data.addProperty("secret", otp.secret());
        data.addProperty("message", "OTP sent to " + phone);
        return Response.ok(data);
    }

    private static String password(String password) {
        if (password == null || password.length() < 8) throw new Fail("Password must be at least 8 characters");
        if (password.matches("\\d+(\\.\\d+)?")) throw new Fail("Password cannot be only numbers");
        return password;
    }

    private static String gender(String g) {
        g = g.trim().toLowerCase(Locale.ROOT);
        if (!g.equals("m") && !g.equals("f")) throw new Fail("Gender must be m or f");
        return g;
    }

    private static String date(String d) {
        try {
            return LocalDate.parse(d.trim()).toString();
        } catch (RuntimeException e) {
            throw new Fail("Date must be in the form yyyy-MM-dd");
        }
    }

    private static int fees(String fees) {
        try {
            return fees == null || fees.isEmpty() ? 0 : Integer.parseInt(fees.trim());
        } catch (NumberFormatException e) {
            throw new Fail("Fees must be a number");
        }
    }

    Response versions(Request r) {
        JsonObject android = new JsonObject();
        android.addProperty("minimum_version", s.config.has("minimum_version") ? s.config.get("minimum_version").getAsInt() : 1);
        JsonObject app = new JsonObject();
        app.add("android", android);
        JsonObject data = new JsonObject();
        data.add("tgd_doctor_app", app);
        return Response.ok(data);
    }

    // ---- the doctor ----

    Response profile(Request r, JsonObject me) {
        return Response.ok(s.doctorJson(me, r.base));
    }

    Response updateProfile(Request r, JsonObject me) {
        String[] text = {"title", "first_name", "last_name", "email", "address", "aadhaar_number", "bio",
                "education", "registration", "org_type", "business_name", "ifsc", "bank_account", "beneficiary", "timings"};
        if (r.p("first_name") != null && r.p("first_name").trim().isEmpty()) return Response.error("Please enter your name");
        // checked before anything changes, so that a bad field leaves the profile as it was
        String gender = r.p("gender") == null ? null : gender(r.p("gender"));
        String birthDate = r.p("birth_date") == null ? null : date(r.p("birth_date"));
        Integer fees = r.p("fees") == null ? null : fees(r.p("fees"));
        for (String key : text) if (r.p(key) != null) me.addProperty(key, r.p(key).trim());
        if (r.p("aadhaar") != null) me.addProperty("aadhaar_number", r.p("aadhaar").trim());
        if (gender != null) me.addProperty("gender", gender);
        if (birthDate != null) me.addProperty("birth_date", birthDate);
        if (fees != null) me.addProperty("fees", fees);
        Part photo = r.files.get("photo");
        if (photo != null && photo.bytes().length > 0) {
            me.addProperty("photo", s.storeFile("doctor", photo.fileName(), photo.contentType(), photo.bytes()));
        }
        return Response.ok(s.doctorJson(me, r.base));
    }

    /** A custom token "header.payload.signature", each part base64url; the payload's uid is the username. */
    Response firebaseToken(Request r, JsonObject me) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject header = new JsonObject();
        // Firebase Authentication accepts a custom token only when it is signed with RS256 by a
        // service-account private key and carries iss, sub, aud, iat, exp and uid claims, as the
        // Firebase Admin SDK makes them. This one is signed with HS256 using State's tokenKey and
        // holds only uid and iat, so Firebase would reject it.
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("uid", str(me, "username"));
        payload.addProperty("iat", OffsetDateTime.now().toEpochSecond());
        String unsigned = b64.encodeToString(Http.GSON.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(Http.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        String signature;
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(s.tokenKey, "HmacSHA256"));
            signature = b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", unsigned + "." + signature);
        return Response.ok(data);
    }

    Response fcmRegister(Request r, JsonObject me) {
        JsonObject fcm = new JsonObject();
        fcm.addProperty("registration_id", r.need("registration_id", "registration_id is required"));
        for (String key : new String[]{"type", "name", "user_type"}) fcm.addProperty(key, r.p(key));
        me.add("fcm", fcm);
        return Response.ok();
    }

    Response device(Request r, JsonObject me) {
        me.addProperty("device_id", r.need("device_id", "device_id is required"));
        return Response.ok();
    }

    // ---- clinics and payments ----

    Response hospitals(Request r, JsonObject me) {
        JsonArray list = new JsonArray();
        for (int h : State.ids(me, "hospitals")) list.add(s.hospitalJson(h));
        JsonObject data = new JsonObject();
        data.add("hospitals", list);
        return Response.ok(data);
    }

    Response createClinic(Request r, JsonObject me) {
        String name = r.need("name", "Please enter the clinic name");
        for (JsonObject h : s.all("hospitals")) {
            if (str(h, "name").equalsIgnoreCase(name)) return Response.error("A clinic with this name already exists");
        }
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        h.addProperty("address", r.p("address"));
        s.insert("hospitals", h);
        StringBuilder initials = new StringBuilder();
        for (String word : name.split("\\s+")) {
            if (!word.isEmpty() && Character.isLetter(word.charAt(0)) && initials.length() < 3) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        String code = initials + String.format("%03d", integer(h, "id"));
        while (hospitalByCode(code) != null) code = initials + String.format("%03d", s.random.nextInt(1000));
        h.addProperty("code", code);
        join(me, h);
        return Response.ok(h.deepCopy());
    }

    Response joinClinic(Request r, JsonObject me) {
        JsonObject h = hospitalByCode(r.need("code", "Please enter the clinic code"));
        if (h == null) return Response.error("Invalid clinic code");
        if (State.ids(me, "hospitals").contains(integer(h, "id"))) return Response.error("You are already a member of this clinic");
        join(me, h);
        return Response.ok(h.deepCopy());
    }

    private void join(JsonObject doctor, JsonObject hospital) {
        if (!doctor.has("hospitals")) doctor.add("hospitals", new JsonArray());
        doctor.getAsJsonArray("hospitals").add(integer(hospital, "id"));
    }

    private JsonObject hospitalByCode(String code) {
        for (JsonObject h : s.all("hospitals")) {
            if (str(h, "code") != null && str(h, "code").equalsIgnoreCase(code.trim())) return h;
        }
        return null;
    }

    Response payments(Request r, JsonObject me) {
        Set<Integer> mine = State.ids(me, "hospitals");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.all("payments")) if (mine.contains(integer(p, "hospital"))) list.add(p);
        list.sort(State.newestFirst("created_on"));
        JsonArray payments = new JsonArray();
        for (JsonObject p : list) payments.add(s.paymentJson(p, me, r.base));
        JsonObject data = new JsonObject();
        data.add("payments", payments);
        return Response.ok(data);
    }

    // ---- patients ----

    /** The doctor's patients (sharing a clinic), newest first, optionally filtered by ?search=. */
    private List<JsonObject> myPatients(Request r, JsonObject me) {
        String search = r.p("search") == null ? "" : r.p("search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.all("patients")) {
            if (!s.canSee(me, p)) continue;
            String text = (s.fullName(p) + " " + str(p, "phone")).toLowerCase(Locale.ROOT);
            if (text.contains(search)) list.add(p);
        }
        list.sort(Comparator.comparing((JsonObject p) -> integer(p, "id")).reversed());
        return list;
    }

    Response patientsV1(Request r, JsonObject me) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject p : myPatients(r, me)) list.add(s.patientJson(p, me, r.base));
        return Response.json(page(r, list, s.pageSize("patients"), "search"));
    }

    /** The older form: {"success":true,"data":{"patients":[...]}}, an empty page past the end. */
    Response patients(Request r, JsonObject me) {
        List<JsonObject> all = myPatients(r, me);
        int size = s.pageSize("patients"), from = (r.page() - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) list.add(s.patientJson(all.get(i), me, r.base));
        JsonObject data = new JsonObject();
        data.add("patients", list);
        return Response.ok(data);
    }

    Response patientDetails(Request r, JsonObject me, int id) {
        return Response.json(s.patientJson(myPatient(me, id), me, r.base));
    }

    private JsonObject myPatient(JsonObject me, int id) {
        JsonObject p = s.get("patients", id);
        if (!s.canSee(me, p)) throw new NotFound();
        return p;
    }

    /** Reports (newest done_on first) and consultations (newest first) of one patient. */
    Response patientReports(Request r, JsonObject me) {
        JsonObject p = s.get("patients", intOr(r.p("id"), -1));
        if (!s.canSee(me, p)) return Response.error("Patient not found");
        List<JsonObject> reports = s.reportsOf(integer(p, "id"));
        reports.sort(State.newestFirst("done_on"));
        List<JsonObject> consults = new ArrayList<>();
        for (JsonObject c : s.all("consultations")) if (integer(c, "patient") == integer(p, "id")) consults.add(c);
        consults.sort(State.newestFirst("created_on"));
        JsonArray reportList = new JsonArray(), consultList = new JsonArray();
        for (JsonObject rep : reports) reportList.add(s.reportJson(rep, me, r.base));
        for (JsonObject c : consults) consultList.add(s.consultationJson(c, me, r.base));
        JsonObject data = new JsonObject();
        data.add("reports", reportList);
        data.add("consults", consultList);
        return Response.ok(data);
    }

    /** A patient's bot-field responses, newest first; ?tags= (comma separated) keeps tagged fields. */
    Response botFieldResponses(Request r, JsonObject me) {
        JsonObject p = s.get("patients", intOr(r.p("patient_id"), -1));
        if (!s.canSee(me, p)) return Response.error("Patient not found");
        List<String> tags = new ArrayList<>();
        if (r.p("tags") != null) for (String t : r.p("tags").split(",")) if (!t.isBlank()) tags.add(t.trim());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject resp : s.all("bot_field_responses")) {
            if (integer(resp, "patient") != integer(p, "id") || integer(resp, "parent") != 0) continue;
            JsonObject field = s.get("bot_fields", integer(resp, "bot_field"));
            if (tags.isEmpty() || tags.stream().anyMatch(t -> hasTag(field, t))) list.add(resp);
        }
        list.sort(State.newestFirst("created_on"));
        List<JsonElement> results = new ArrayList<>();
        for (JsonObject resp : list) results.add(s.botFieldResponseJson(resp, r.base));
        return Response.json(page(r, results, s.pageSize("bot_field_responses")));
    }

    private static boolean hasTag(JsonObject field, String tag) {
        if (field == null || !field.has("tags")) return false;
        for (JsonElement t : field.getAsJsonArray("tags")) if (t.getAsString().equals(tag)) return true;
        return false;
    }

    /** Reports and bot reminder responses of the doctor's patients, each newest first, by page. */
    Response feed(Request r, JsonObject me) {
        int size = s.pageSize("feed"), from = (r.page() - 1) * size;
        List<JsonObject> reports = new ArrayList<>();
        for (JsonObject rep : s.all("reports")) if (s.canSee(me, s.get("patients", integer(rep, "patient")))) reports.add(rep);
        reports.sort(State.newestFirst("created_on"));
        List<JsonObject> responses = new ArrayList<>();
        for (JsonObject resp : s.all("bot_reminder_responses")) {
            JsonObject pb = s.get("patient_bots", integer(resp, "patient_bot"));
            if (pb != null && s.canSee(me, s.get("patients", integer(pb, "patient")))) responses.add(resp);
        }
        responses.sort(State.newestFirst("created_on"));
        JsonArray reportList = new JsonArray(), responseList = new JsonArray();
        for (int i = from; i < reports.size() && i < from + size; i++) reportList.add(s.reportJson(reports.get(i), me, r.base));
        for (int i = from; i < responses.size() && i < from + size; i++) {
            responseList.add(s.reminderResponseJson(responses.get(i), me, r.base));
        }
        JsonObject data = new JsonObject();
        data.add("reports", reportList);
        data.add("bot_responses", responseList);
        return Response.ok(data);
    }

    // ---- prescriptions ----

    Response searchMedicines(Request r, JsonObject me) {
        String q = r.p("medicine") == null ? "" : r.p("medicine").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (JsonObject m : s.all("medicines")) {
                String text = (str(m, "brand_name") + " " + str(m, "generic_name")).toLowerCase(Locale.ROOT);
                if (text.contains(q)) found.add(m);
            }
        }
        found.sort(Comparator.comparing((JsonObject m) -> !str(m, "brand_name").toLowerCase(Locale.ROOT).startsWith(q))
                .thenComparing(m -> str(m, "brand_name")));
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < 20; i++) list.add(found.get(i).deepCopy());
        return Response.ok(list);
    }

    /** Stores a consultation from Consultation.getParams() and writes its prescription PDF. */
    Response createConsultation(Request r, JsonObject me) {
        JsonObject p = s.get("patients", r.needInt("gd_patient", "Please select a patient"));
        if (!s.canSee(me, p)) return Response.error("Patient not found");
        List<Integer> shared = s.sharedHospitals(p, me);
        int hospital = r.p("gd_hospital") == null ? shared.get(0) : intOr(r.p("gd_hospital"), -1);
        if (!shared.contains(hospital)) return Response.error("The patient is not in this clinic");
        JsonObject c = new JsonObject();
        c.addProperty("patient", integer(p, "id"));
        c.addProperty("doctor", integer(me, "id"));
        c.addProperty("hospital", hospital);
        c.addProperty("status", r.p("status") == null || r.p("status").isEmpty() ? "completed" : r.p("status"));
        for (String key : new String[]{"follow_up", "doctor_advice", "provisional_diagnosis", "refer_to", "refer_reason"}) {
            c.addProperty(key, r.p(key) == null ? "" : r.p(key));
        }
        for (String key : new String[]{"medicines", "symptoms", "mtests"}) c.add(key, jsonArray(r.p(key), key));
        if (c.getAsJsonArray("medicines").isEmpty() && c.getAsJsonArray("symptoms").isEmpty()
                && c.getAsJsonArray("mtests").isEmpty() && str(c, "provisional_diagnosis").isEmpty()
                && str(c, "doctor_advice").isEmpty() && str(c, "refer_to").isEmpty()) {
            return Response.error("The prescription is empty");
        }
        String now = State.now();
        c.addProperty("created_on", now);
        c.addProperty("start_time", now);
        c.addProperty("end_time", now);
        c.add("prescription", JsonNull.INSTANCE);
        s.insert("consultations", c);
        c.addProperty("cid", String.format("CN%05d", integer(c, "id")));
        if ("completed".equals(str(c, "status"))) s.writePrescriptionPdf(c);
        return Response.ok(s.consultationJson(c, me, r.base));
    }

    private static JsonArray jsonArray(String text, String name) {
        if (text == null || text.isBlank()) return new JsonArray();
        try {
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("Invalid " + name);
        }
    }

    /** The doctor's consultations not completed yet. */
    Response pendingConsultations(Request r, JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.all("consultations")) {
            if (integer(c, "doctor") == integer(me, "id") && !"completed".equals(str(c, "status"))) list.add(c);
        }
        list.sort(State.newestFirst("created_on"));
        JsonArray data = new JsonArray();
        for (JsonObject c : list) data.add(s.consultationJson(c, me, r.base));
        return Response.ok(data);
    }

    // ---- patients registered by the doctor ("ghost" patients) ----

    /** Creates the patient in the clinic, or updates the one with this phone (by id if given). */
    Response ghostPatient(Request r, JsonObject me) {
        String first = r.need("first_name", "Please enter the patient name");
        String phone = r.need("phone", "Please enter a valid phone number");
        if (State.digits(phone).length() != 10) return Response.error("Please enter a valid phone number");
        int hospital = r.needInt("gd_hospital", "Please select a clinic");
        if (!State.ids(me, "hospitals").contains(hospital)) return Response.error("You are not a member of this clinic");
        JsonObject p = null;
        if (r.p("id") != null) p = myPatient(me, intOr(r.p("id"), -1));
        for (JsonObject other : s.all("patients")) {
            if (p == null && State.digits(str(other, "phone")).equals(State.digits(phone))) p = other;
        }
        if (p == null) {
            p = new JsonObject();
            p.addProperty("ghost", true);
            p.addProperty("gender", "m");
            p.add("hospitals", new JsonArray());
            s.insert("patients", p);
            p.addProperty("username", "pt" + integer(p, "id"));
        }
        if (p.has("ghost") && p.get("ghost").getAsBoolean()) {
            p.addProperty("first_name", first);
            p.addProperty("last_name", r.p("last_name") == null ? "" : r.p("last_name").trim());
            p.addProperty("phone", "+91" + State.digits(phone));
        }
        if (!State.ids(p, "hospitals").contains(hospital)) p.getAsJsonArray("hospitals").add(hospital);
        return Response.ok(s.ghostPatientJson(p, me, r.base));
    }

    Response ghostPrescriptionUpload(Request r, JsonObject me) {
        JsonObject p = s.get("patients", r.needInt("gd_ghost_patient", "Please select a patient"));
        if (!s.canSee(me, p)) return Response.error("Patient not found");
        Part file = r.files.get("document");
        if (file == null) file = r.files.values().stream().findFirst().orElse(null);
        if (file == null || file.bytes().length == 0) return Response.error("Please attach the prescription");
        JsonObject document = new JsonObject();
        document.addProperty("id", nextDocumentId());
        document.addProperty("document", s.storeFile("upload", file.fileName(), file.contentType(), file.bytes()));
        document.addProperty("document_type", r.p("document_type") == null ? "image" : r.p("document_type"));
        JsonArray documents = new JsonArray();
        documents.add(document);
        JsonObject report = new JsonObject();
        report.addProperty("patient", integer(p, "id"));
        report.addProperty("title", r.p("title") == null || r.p("title").isBlank() ? "Prescription" : r.p("title"));
        report.addProperty("type", "prescription");
        report.addProperty("notes", "");
        report.addProperty("done_on", State.today());
        report.addProperty("created_on", State.now());
        report.add("documents", documents);
        s.insert("reports", report);
        report.addProperty("report_code", String.format("RP%05d", integer(report, "id")));
        return Response.ok(s.ghostPatientJson(p, me, r.base));
    }

    private int nextDocumentId() {
        int id = 1;
        for (JsonObject rep : s.all("reports")) {
            if (!rep.has("documents")) continue;
            for (JsonElement d : rep.getAsJsonArray("documents")) id = Math.max(id, integer(d.getAsJsonObject(), "id") + 1);
        }
        return id;
    }

    // ---- chat ----

    /** {"room_id":N}: the room of this doctor, patient and clinic, made if there is none. */
    Response getOrCreateRoom(Request r, JsonObject me) {
        JsonObject p = s.get("patients", r.needInt("patient", "Please select a patient"));
        if (!s.canSee(me, p)) return Response.error("Patient not found");
        int hospital = r.needInt("hospital", "Please select a clinic");
        if (!s.sharedHospitals(p, me).contains(hospital)) return Response.error("The patient is not in this clinic");
        JsonObject room = null;
        for (JsonObject c : s.all("chat_rooms")) {
            if (integer(c, "doctor") == integer(me, "id") && integer(c, "patient") == integer(p, "id")
                    && integer(c, "hospital") == hospital) room = c;
        }
        if (room == null) {
            room = new JsonObject();
            room.addProperty("doctor", integer(me, "id"));
            room.addProperty("patient", integer(p, "id"));
            room.addProperty("hospital", hospital);
            room.addProperty("active", true);
            room.addProperty("created_on", State.now());
            room.addProperty("expiry", OffsetDateTime.now(State.IST).plusDays(7).withNano(0).format(State.DATE_TIME));
            s.insert("chat_rooms", room);
        }
        JsonObject o = new JsonObject();
        o.addProperty("room_id", integer(room, "id"));
        return Response.json(o);
    }

    private JsonObject myRoom(JsonObject me, int id) {
        JsonObject room = s.get("chat_rooms", id);
        if (room == null || integer(room, "doctor") != integer(me, "id")) throw new NotFound();
        return room;
    }

    /** PUT with no body returns the room; "active" (true/false) starts or ends the chat session. */
    Response updateRoom(Request r, JsonObject me, int id) {
        JsonObject room = myRoom(me, id);
        if (r.p("active") != null) {
            boolean active = Boolean.parseBoolean(r.p("active").trim()) || r.p("active").trim().equals("1");
            if (active && !room.get("active").getAsBoolean()) {
                room.addProperty("expiry", OffsetDateTime.now(State.IST).plusDays(7).withNano(0).format(State.DATE_TIME));
            }
            room.addProperty("active", active);
        }
        return Response.json(s.roomJson(room, r.base));
    }

    Response rooms(Request r, JsonObject me) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject room : s.all("chat_rooms")) {
            if (integer(room, "doctor") == integer(me, "id")) mine.add(s.roomJson(room, r.base));
        }
        mine.sort(State.newestFirst("latest_message_time"));
        return Response.json(page(r, new ArrayList<>(mine), s.pageSize("chat_rooms")));
    }

    /** The room's messages, newest first, by page. */
    Response messages(Request r, JsonObject me, int id) {
        JsonObject room = myRoom(me, id);
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject m : s.roomMessages(integer(room, "id"))) list.add(s.messageJson(m, r.base));
        return Response.json(page(r, list, s.pageSize("chat_messages")));
    }

    /** Sends "text", or a file (part "file", or the only part) with optional "text" and "file_type". */
    Response sendMessage(Request r, JsonObject me, int id) {
        JsonObject room = myRoom(me, id);
        Part file = r.files.get("file");
        if (file == null) file = r.files.values().stream().findFirst().orElse(null);
        String text = r.p("text") == null ? "" : r.p("text");
        if (text.isBlank() && (file == null || file.bytes().length == 0)) return Response.error("The message is empty");
        JsonObject m = new JsonObject();
        if (file != null && file.bytes().length > 0) {
            String path = s.storeFile("chat", file.fileName(), file.contentType(), file.bytes());
            String type = r.p("file_type");
            if (type == null) type = path.endsWith(".pdf") ? "pdf" : path.endsWith(".doc") ? "word" : "image";
            m.addProperty("file", path);
            m.addProperty("file_type", type);
        }
        m.addProperty("text", text);
        return Response.json(s.messageJson(addMessage(room, "doctor", integer(me, "id"), m), r.base));
    }

    JsonObject addMessage(JsonObject room, String senderType, int senderId, JsonObject m) {
        m.addProperty("room", integer(room, "id"));
        m.addProperty("sender_type", senderType);
        m.addProperty("sender", senderId);
        m.addProperty("status", "DELIVERED");
        m.addProperty("created_at", State.now());
        return s.insert("chat_messages", m);
    }

    /** Marks the patient's messages in the room as seen by the doctor. */
    Response seen(Request r, JsonObject me, int id) {
        JsonObject room = myRoom(me, id);
        for (JsonObject m : s.roomMessages(integer(room, "id"))) {
            if ("patient".equals(str(m, "sender_type"))) m.addProperty("status", "SEEN");
        }
        JsonObject data = new JsonObject();
        data.addProperty("unread_count", 0);
        return Response.ok(data);
    }

    // ---- bots ----

    private boolean canUse(JsonObject me, JsonObject bot) {
        return bot != null && (integer(bot, "doctor") == 0 || integer(bot, "doctor") == integer(me, "id"));
    }

    /** Bots the doctor can assign: their own and the shared ones; ?cid= narrows to one cid. */
    Response bots(Request r, JsonObject me) {
        String cid = r.p("cid") == null ? "" : r.p("cid").trim();
        JsonArray list = new JsonArray();
        for (JsonObject b : s.all("bots")) {
            if (canUse(me, b) && (cid.isEmpty() || cid.equalsIgnoreCase(str(b, "cid")))) list.add(s.botJson(b));
        }
        return Response.ok(list);
    }

    /** Creates a bot, or updates the doctor's own bot when "id" is given (Bot.getParams()). */
    Response createBot(Request r, JsonObject me) {
        String name = r.need("name", "Please enter the bot name");
        int price = r.p("default_price") == null ? 0 : r.needInt("default_price", "Please enter a valid price");
        if (price < 0) return Response.error("Please enter a valid price");
        JsonArray reminders = jsonArray(r.p("reminders"), "reminders");
        JsonObject bot;
        if (r.p("id") != null && intOr(r.p("id"), 0) > 0) {
            bot = s.get("bots", intOr(r.p("id"), 0));
            if (bot == null || integer(bot, "doctor") != integer(me, "id")) return Response.error("Bot not found");
        } else {
            bot = new JsonObject();
            bot.addProperty("doctor", integer(me, "id"));
            s.insert("bots", bot);
            Set<Integer> hospitals = State.ids(me, "hospitals");
            bot.addProperty("cid", r.p("cid") != null ? r.p("cid")
                    : hospitals.isEmpty() ? null : str(s.get("hospitals", hospitals.iterator().next()), "code"));
        }
        bot.addProperty("name", name);
        bot.addProperty("default_price", price);
        int nextReminder = maxId("reminders") + 1, nextResponse = maxId("responses") + 1;
        JsonArray stored = new JsonArray();
        for (JsonElement e : reminders) {
            JsonObject in = e.getAsJsonObject(), rem = new JsonObject();
            rem.addProperty("id", integer(in, "id") > 0 ? integer(in, "id") : nextReminder++);
            rem.addProperty("text", str(in, "text"));
            rem.addProperty("type", str(in, "type") == null ? "text" : str(in, "type"));
            rem.addProperty("time", integer(in, "time"));
            rem.addProperty("repeat_after_days", integer(in, "repeat_after_days"));
            JsonArray responses = new JsonArray();
            if (in.has("responses")) {
                for (JsonElement re : in.getAsJsonArray("responses")) {
                    JsonObject resp = new JsonObject();
                    JsonObject from = re.getAsJsonObject();
                    resp.addProperty("id", integer(from, "id") > 0 ? integer(from, "id") : nextResponse++);
                    resp.addProperty("text", str(from, "text"));
                    responses.add(resp);
                }
            }
            rem.add("responses", responses);
            stored.add(rem);
        }
        bot.add("reminders", stored);
        return Response.ok(s.botJson(bot));
    }

    private int maxId(String level) {
        int max = 0;
        for (JsonObject b : s.all("bots")) {
            if (!b.has("reminders")) continue;
            for (JsonElement e : b.getAsJsonArray("reminders")) {
                JsonObject rem = e.getAsJsonObject();
                if (level.equals("reminders")) max = Math.max(max, integer(rem, "id"));
                else if (rem.has("responses")) {
                    for (JsonElement re : rem.getAsJsonArray("responses")) max = Math.max(max, integer(re.getAsJsonObject(), "id"));
                }
            }
        }
        return max;
    }

    Response assignBot(Request r, JsonObject me) {
        JsonObject bot = s.get("bots", intOr(r.p("bot"), -1));
        if (!canUse(me, bot)) return Response.error("Bot not found");
        // Without gd_patient (the bot list) the bot is assigned for one of the doctor's clinics.
        JsonObject p = s.get("patients", intOr(r.p("gd_patient"), -1));
        if (r.p("gd_patient") != null && !s.canSee(me, p)) return Response.error("Patient not found");
        List<Integer> shared = p == null ? new ArrayList<>(State.ids(me, "hospitals")) : s.sharedHospitals(p, me);
        int hospital = intOr(r.p("gd_hospital"), shared.isEmpty() ? -1 : shared.get(0));
        if (!shared.contains(hospital)) return Response.error(p == null ? "You are not in this clinic" : "The patient is not in this clinic");
        int fee = intOr(r.p("fee"), -1), days = intOr(r.p("end_after_days"), -1);
        if (fee < 0) return Response.error("Please enter a valid price");
        if (days <= 0) return Response.error("Please enter a valid duration");
        for (JsonObject pb : s.all("patient_bots")) {
            if (p != null && integer(pb, "bot") == integer(bot, "id") && integer(pb, "patient") == integer(p, "id")
                    && pb.get("is_active").getAsBoolean()) {
                return Response.error("This bot is already assigned to the patient");
            }
        }
        JsonObject pb = new JsonObject();
        pb.addProperty("bot", integer(bot, "id"));
        pb.addProperty("patient", p == null ? null : integer(p, "id"));
        pb.addProperty("doctor", integer(me, "id"));
        pb.addProperty("hospital", hospital);
        pb.addProperty("fee", fee);
        pb.addProperty("end_after_days", days);
        pb.addProperty("is_active", true);
        pb.addProperty("paid", fee == 0);
        pb.addProperty("created_on", State.now());
        s.insert("patient_bots", pb);
        return Response.ok(s.patientBotJson(pb, me, r.base));
    }

    /** The patient's answers to bot reminders, newest first. */
    Response botHistory(Request r, JsonObject me) {
        JsonObject p = s.get("patients", intOr(r.p("gd_patient"), -1));
        if (!s.canSee(me, p)) return Response.error("Patient not found");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject resp : s.all("bot_reminder_responses")) {
            JsonObject pb = s.get("patient_bots", integer(resp, "patient_bot"));
            if (pb != null && integer(pb, "patient") == integer(p, "id")) list.add(resp);
        }
        list.sort(State.newestFirst("created_on"));
        JsonArray data = new JsonArray();
        for (JsonObject resp : list) data.add(s.reminderResponseJson(resp, me, r.base));
        return Response.ok(data);
    }

    // ---- files ----

    Response file(String name) {
        State.StoredFile f = s.files.get(name);
        if (f == null) throw new NotFound();
        return new Response(200, f.contentType(), f.bytes());
    }

    // ---- helpers ----

    private static int intOr(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * One page of a list: {"count","next","previous","results"} with absolute links on the
     * request's host (JSON null at either end). Parameters named in carry stay in the links.
     */
    private static JsonObject page(Request r, List<JsonElement> all, int size, String... carry) {
        int page = r.page(), from = (page - 1) * size;
        JsonArray results = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) results.add(all.get(i));
        StringBuilder extra = new StringBuilder();
        for (String key : carry) {
            if (r.p(key) != null && !r.p(key).isEmpty()) {
                extra.append('&').append(key).append('=').append(URLEncoder.encode(r.p(key), StandardCharsets.UTF_8));
            }
        }
        String link = r.base + r.path + "?page=";
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.add("next", from + size < all.size() ? new JsonPrimitive(link + (page + 1) + extra) : JsonNull.INSTANCE);
        o.add("previous", page > 1 ? new JsonPrimitive(link + (page - 1) + extra) : JsonNull.INSTANCE);
        o.add("results", results);
        return o;
    }
}
