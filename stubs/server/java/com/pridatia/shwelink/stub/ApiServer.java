// Stand-in API server for the app (tests and the README's run command), not the real API: state in memory, seeded from seed.json.
package com.pridatia.shwelink.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Answers POST /api/&lt;Function&gt; with JSON shaped like the app's beans, and GET /images/&lt;name&gt;.png. */
public final class ApiServer {
    private static final DateTimeFormatter JOB_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter EXPIRE_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    private final HttpServer http;
    private final String base;
    private final JsonObject api;
    private final JsonArray imageTasks;
    private final JsonArray types;
    private final List<JsonObject> techs, jobs, customers, packages, notes;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private ApiServer(int port) throws IOException {
        JsonObject seed;
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        api = seed.getAsJsonObject("api");
        imageTasks = seed.getAsJsonArray("image_tasks");
        types = seed.getAsJsonArray("technicial_types");
        techs = list(seed, "technicians");
        jobs = list(seed, "jobs");
        customers = list(seed, "customers");
        packages = list(seed, "coupon_packages");
        notes = list(seed, "notifications");
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonObject j : jobs) {
            j.addProperty("created_at", ago(j, "created", now).toString());
            if (j.has("finished_days_ago")) j.addProperty("finished_at", ago(j, "finished", now).toString());
            if (!j.has("images")) j.add("images", new JsonObject());
            for (String prefix : j.getAsJsonObject("images").keySet()) uploads.put(j.get("job_id") + "/" + prefix, png(prefix));
        }
        for (JsonObject n : notes) n.addProperty("created_at", ago(n, "created", now).toString());
        for (JsonObject c : customers) c.addProperty("expire_date", LocalDate.now().plusDays(c.get("expire_in_days").getAsInt()).toString());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        http.createContext("/api/", this::api);
        http.createContext("/images/", this::image);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port with fresh state from seed.json. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in API server (not the real API) at " + server.base + "/api/");
    }

    // ---- HTTP ----

    private void api(HttpExchange ex) throws IOException {
        String fn = ex.getRequestURI().getPath().substring("/api/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject out;
        try {
            synchronized (this) {
                if (!ok(ex, "username") || !ok(ex, "password") || !ok(ex, "secretkey")) {
                    out = fail("-001", "Wrong API credentials");
                } else if (fn.equals("UploadImageJobTemporary")) {
                    out = upload(body);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    out = call(fn, text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject());
                }
            }
        } catch (RuntimeException e) {
            out = fail("-500", "Bad request: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean ok(HttpExchange ex, String header) {
        return api.get(header).getAsString().equals(ex.getRequestHeaders().getFirst(header));
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        if (name.endsWith(".png")) send(ex, 200, "image/png", png(name.substring(0, name.length() - 4)));
        else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- functions ----

    private JsonObject call(String fn, JsonObject b) {
        switch (fn) {
            case "TechnicialSignin": return signin(b);
            case "SetTechnicialPinCode": return setPinCode(b);
            case "CheckTechnicialLoginByPinCode": return checkPinCode(b);
        }
        if (b.has("technicial_id") && find(techs, "technicial_id", num(b, "technicial_id")) == null) {
            return fail("-010", "Signed out: unknown technician");
        }
        Integer id = tokens.get(str(b, "token"));
        if (id == null || (b.has("technicial_id") && num(b, "technicial_id") != id)) return fail("-008", "Please enter your passcode again");
        JsonObject t = find(techs, "technicial_id", id);
        switch (fn) {
            case "SetTechnicialDeviceToken": t.addProperty("device_token", str(b, "device_token")); return ok();
            case "GetTechnicialJobList": return jobList(t, str(b, "status"));
            case "GetTechnicialJobDetail": return jobDetail(t, num(b, "job_id"));
            case "SetJobReceived": return received(t, num(b, "job_id"));
            case "SetJobCancel": return cancel(t, num(b, "job_id"), str(b, "reason"));
            case "SetJobStartWork": return startWork(t, num(b, "job_id"));
            case "GetJobImageTask": return imageTask(t, num(b, "job_id"));
            case "GetJobSummaryPage": return summaryPage(t, num(b, "job_id"));
            case "SetJobSuccess": return success(t, num(b, "job_id"), str(b, "signature"));
            case "GetAddJobTechnicialType": return technicialTypes();
            case "SetAddJobDetail": return addJob(t, b);
            case "GetClientAndIpStatus": return clientAndIpStatus(t);
            case "GetTechnicialCustomer": return technicialCustomer(t);
            case "GetTechnicialCouponSummary": return couponSummary();
            case "SetCustomerCoupon": return useCoupon(t, num(b, "customer_id"), num(b, "coupon_id"));
            case "GetJobHistorySummary": return historySummary(t, num(b, "year"));
            case "GetJobHistoryListByMonthAndYear":
                return historyList(t, num(b, "year"), num(b, "month"), str(b, "approve_status"));
            case "GetJobHistoryDetail": return historyDetail(t, num(b, "job_id"));
            case "GetTechnicialNotifications": return notifications(t);
            case "SetNotificationRead": return notificationRead(t, num(b, "notification_id"));
            case "SetTechnicialLatitudeLongitude": return residence(t, str(b, "latitude"), str(b, "longitude"));
            default: return fail("-404", "Unknown function " + fn);
        }
    }

    private JsonObject signin(JsonObject b) {
        for (JsonObject t : techs) {
            if (t.get("username").getAsString().equals(str(b, "username")) && t.get("password").getAsString().equals(str(b, "password"))) {
                t.addProperty("storage_token", UUID.randomUUID().toString());
                t.remove("pincode");
                JsonObject data = new JsonObject();
                data.addProperty("technicial_id", t.get("technicial_id").getAsString());
                data.add("storage_token", t.get("storage_token"));
                JsonObject out = ok();
                out.add("data", data);
                return out;
            }
        }
        return fail("-003", "Wrong username or password");
    }

    /** The technician named by technicial_id whose sign-in (storage_token) is current, else null. */
    private JsonObject signedIn(JsonObject b) {
        JsonObject t = find(techs, "technicial_id", num(b, "technicial_id"));
        return t != null && t.has("storage_token") && t.get("storage_token").getAsString().equals(str(b, "storage_token")) ? t : null;
    }

    private JsonObject setPinCode(JsonObject b) {
        JsonObject t = signedIn(b);
        if (t == null) return fail("-010", "Signed out: please sign in again");
        if (!str(b, "pincode").matches("\\d{6}")) return fail("-009", "The passcode must have 6 digits");
        t.addProperty("pincode", str(b, "pincode"));
        JsonObject out = ok();
        out.addProperty("token", newToken(t));
        return out;
    }

    private JsonObject checkPinCode(JsonObject b) {
        JsonObject t = signedIn(b);
        if (t == null) return fail("-010", "Signed out: please sign in again");
        if (!t.has("pincode") || !t.get("pincode").getAsString().equals(str(b, "pincode"))) return fail("-009", "Wrong passcode");
        JsonObject data = pick(t, "image_profile", "shop_name", "firstname", "lastname", "code", "residence_latitude", "residence_longitude");
        data.addProperty("image_profile", imageUrl(t.get("image_profile").getAsString()));
        JsonArray products = new JsonArray();
        for (JsonElement p : t.getAsJsonArray("products")) products.add(pick(p.getAsJsonObject(), "technicial_available_this"));
        JsonObject out = ok();
        out.addProperty("token", newToken(t));
        out.add("data", data);
        out.add("technicialProductAvailable", products);
        return out;
    }

    private String newToken(JsonObject t) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, t.get("technicial_id").getAsInt());
        return token;
    }

    // ---- jobs ----

    private static boolean mine(JsonObject j, JsonObject t) {
        return j.has("technicial_id") && j.get("technicial_id").getAsInt() == t.get("technicial_id").getAsInt();
    }

    /** Available to this technician: not taken by anyone and not declined by this technician. */
    private static boolean open(JsonObject j, JsonObject t) {
        if (!status(j).equals("available")) return false;
        if (j.has("declined")) {
            for (JsonElement d : j.getAsJsonArray("declined")) {
                if (d.getAsJsonObject().get("technicial_id").getAsInt() == t.get("technicial_id").getAsInt()) return false;
            }
        }
        return true;
    }

    private static String status(JsonObject j) {
        return j.get("job_status").getAsString();
    }

    private JsonObject jobList(JsonObject t, String status) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject j : jobs) {
            boolean unsuccess = mine(j, t) && Arrays.asList("received", "working", "image_uploaded").contains(status(j));
            if (status.equals("available") ? open(j, t) : status.equals("unsuccess") && unsuccess) found.add(j);
        }
        found.sort(Comparator.comparing((JsonObject j) -> j.get("created_at").getAsString()).reversed());
        return withList(found.isEmpty() ? fail("000", "No data") : ok(), "jobList", found, true);
    }

    private JsonObject job(JsonObject j) {
        JsonObject o = pick(j, "job_id", "job_number", "job_title", "job_detail", "customer_contact", "customer_telephone",
                "customer_address", "customer_latitude", "customer_longitude", "job_status");
        o.addProperty("job_created", LocalDateTime.parse(j.get("created_at").getAsString()).format(JOB_DATE));
        return o;
    }

    private JsonObject jobDetail(JsonObject t, int jobId) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !(open(j, t) || mine(j, t))) return fail("000", "No such job");
        JsonObject detail = job(j);
        detail.addProperty("job_id", j.get("job_id").getAsString());
        detail.addProperty("partner_banner", imageUrl("partner_banner"));
        JsonObject out = ok();
        out.add("jobDetail", detail);
        return out;
    }

    private JsonObject received(JsonObject t, int jobId) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !open(j, t)) return fail("-002", "This job is no longer available");
        j.addProperty("job_status", "received");
        j.add("technicial_id", t.get("technicial_id"));
        return ok();
    }

    private JsonObject cancel(JsonObject t, int jobId, String reason) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !(open(j, t) || (mine(j, t) && status(j).equals("received")))) return fail("-002", "This job can't be declined");
        if (reason.trim().isEmpty()) return fail("-004", "Please enter the reason.");
        JsonObject d = new JsonObject();
        d.add("technicial_id", t.get("technicial_id"));
        d.addProperty("reason", reason);
        if (!j.has("declined")) j.add("declined", new JsonArray());
        j.getAsJsonArray("declined").add(d);
        j.addProperty("job_status", "available");
        j.remove("technicial_id");
        return ok();
    }

    private JsonObject startWork(JsonObject t, int jobId) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !mine(j, t) || !status(j).equals("received")) return fail("-002", "This job is not waiting to start");
        j.addProperty("job_status", "working");
        return ok();
    }

    private JsonObject imageTask(JsonObject t, int jobId) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !mine(j, t)) return fail("000", "No such job");
        List<JsonObject> tasks = new ArrayList<>();
        for (String prefix : taskPrefixes()) {
            JsonObject task = new JsonObject();
            task.addProperty("prefix", prefix);
            tasks.add(task);
        }
        return withList(ok(), "imageTask", tasks, false);
    }

    /** Multipart: job_id plus one file part per task, named "&lt;prefix&gt;[0]"; kept per job and prefix. */
    private JsonObject upload(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        for (Part p : Part.parse(body)) {
            if (p.filename == null) fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            else {
                files.put(p.name.replaceAll("\\[\\d*]$", ""), p.data);
                fields.put(p.name.replaceAll("\\[\\d*]$", "") + "/filename", p.filename);
            }
        }
        JsonObject j = find(jobs, "job_id", parse(fields.get("job_id")));
        if (j == null || !(status(j).equals("working") || status(j).equals("image_uploaded"))) return fail("-002", "No job to take pictures for");
        if (files.isEmpty()) return fail("-005", "No picture sent");
        for (String prefix : files.keySet()) {
            if (!taskPrefixes().contains(prefix)) return fail("-005", "Unknown image task " + prefix);
        }
        JsonObject images = j.getAsJsonObject("images");
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            uploads.put(j.get("job_id") + "/" + f.getKey(), f.getValue());
            images.addProperty(f.getKey(), fields.get(f.getKey() + "/filename"));
        }
        if (images.keySet().containsAll(taskPrefixes())) j.addProperty("job_status", "image_uploaded");
        return ok();
    }

    private List<String> taskPrefixes() {
        List<String> prefixes = new ArrayList<>();
        for (JsonElement task : imageTasks) prefixes.add(task.getAsJsonObject().get("prefix").getAsString());
        return prefixes;
    }

    private JsonObject summaryPage(JsonObject t, int jobId) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !mine(j, t)) return fail("000", "No such job");
        JsonObject detail = job(j);
        detail.addProperty("job_id", j.get("job_id").getAsString());
        List<JsonObject> pictures = new ArrayList<>();
        for (Map.Entry<String, JsonElement> image : j.getAsJsonObject("images").entrySet()) {
            JsonObject picture = new JsonObject();
            picture.addProperty("prefix", image.getKey());
            picture.add("file_name", image.getValue());
            pictures.add(picture);
        }
        JsonObject out = withList(ok(), "imageTask", pictures, false);
        out.add("jobDetail", detail);
        return out;
    }

    private JsonObject success(JsonObject t, int jobId, String signature) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !mine(j, t) || !status(j).equals("image_uploaded")) return fail("-002", "The job's pictures are not all uploaded");
        if (signature.isEmpty()) return fail("-004", "Please sign");
        j.addProperty("signature", signature);
        j.addProperty("job_status", "success");
        j.addProperty("approve_status", "unapproved");
        j.addProperty("finished_at", LocalDateTime.now().withSecond(0).withNano(0).toString());
        return ok();
    }

    private JsonObject technicialTypes() {
        JsonArray out = new JsonArray();
        for (JsonElement type : types) {
            JsonObject o = pick(type.getAsJsonObject(), "name");
            JsonArray skills = new JsonArray();
            for (JsonElement s : type.getAsJsonObject().getAsJsonArray("technicial_skill")) {
                JsonObject skill = pick(s.getAsJsonObject(), "technicial_skill_id", "technicial_skill_name");
                skill.addProperty("product_image", imageUrl(s.getAsJsonObject().get("product_image").getAsString()));
                skills.add(skill);
            }
            o.add("technicial_skill", skills);
            out.add(o);
        }
        JsonObject answer = ok();
        answer.add("tecnicialType", out);
        return answer;
    }

    private JsonObject skill(int id) {
        for (JsonElement type : types) {
            JsonObject s = find(list(type.getAsJsonObject(), "technicial_skill"), "technicial_skill_id", id);
            if (s != null) return s;
        }
        return null;
    }

    /** A job the technician adds on site: it is theirs and being worked at once (pictures, then signature). */
    private JsonObject addJob(JsonObject t, JsonObject b) {
        JsonObject s = skill(num(b, "technicial_skill_id"));
        if (s == null) return fail("-002", "Unknown skill");
        if (str(b, "job_detail").trim().isEmpty()) return fail("-004", "Please enter the job's detail");
        int id = 0;
        for (JsonObject j : jobs) id = Math.max(id, j.get("job_id").getAsInt());
        id++;
        JsonObject j = new JsonObject();
        j.addProperty("job_id", id);
        j.addProperty("job_number", "JB-" + id);
        j.add("job_title", s.get("technicial_skill_name"));
        j.addProperty("job_detail", str(b, "job_detail"));
        j.addProperty("customer_contact", str(b, "customer_name"));
        for (String key : new String[]{"customer_telephone", "customer_address", "customer_latitude", "customer_longitude",
                "customer_state", "customer_zipcode"}) {
            j.addProperty(key, str(b, key).trim());
        }
        j.add("technicial_skill_id", s.get("technicial_skill_id"));
        j.addProperty("job_status", "working");
        j.add("technicial_id", t.get("technicial_id"));
        j.addProperty("created_at", LocalDateTime.now().withSecond(0).withNano(0).toString());
        j.add("images", new JsonObject());
        jobs.add(j);
        JsonObject out = ok();
        out.addProperty("technicial_job_id", String.valueOf(id));
        return out;
    }

    // ---- customers and coupons ----

    private List<JsonObject> customersOf(JsonObject t) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : customers) if (mine(c, t)) found.add(c);
        return found;
    }

    private JsonObject clientAndIpStatus(JsonObject t) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : customersOf(t)) {
            JsonObject o = pick(c, "customer_id", "customer_firstname", "customer_lastname", "customer_telephone",
                    "product_serial_number", "connnect_status");
            LocalDate expire = LocalDate.parse(c.get("expire_date").getAsString());
            long days = ChronoUnit.DAYS.between(LocalDate.now(), expire);
            o.addProperty("remaining_days", Math.max(0, days));
            o.addProperty("expire_datetime", expire.format(EXPIRE_DATE));
            o.addProperty("expire_status", days < 0 ? "expired" : "active");
            rows.add(o);
        }
        JsonObject out = withList(ok(), "Customers", rows, false);
        out.add("technicial_id", t.get("technicial_id"));
        return out;
    }

    private JsonObject technicialCustomer(JsonObject t) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : customersOf(t)) {
            JsonObject o = pick(c, "customer_id", "customer_telephone", "product_serial_number", "address");
            o.addProperty("customer_contact", c.get("customer_firstname").getAsString() + " " + c.get("customer_lastname").getAsString());
            o.addProperty("expire_datetime", LocalDate.parse(c.get("expire_date").getAsString()).format(EXPIRE_DATE));
            rows.add(o);
        }
        return withList(ok(), "technicialCustomer", rows, false);
    }

    /** The packages that still have coupons, each with its coupons left. */
    private JsonObject couponSummary() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : packages) {
            JsonArray coupons = p.getAsJsonArray("coupons");
            if (coupons.size() == 0) continue;
            JsonObject o = pick(p, "package_name", "package_total_to_pay", "package_currency", "package_days");
            o.addProperty("package_image", imageUrl(p.get("package_image").getAsString()));
            o.addProperty("total_coupon", coupons.size());
            JsonArray list = new JsonArray();
            for (JsonElement c : coupons) {
                JsonObject coupon = new JsonObject();
                coupon.add("coupon_id", c);
                list.add(coupon);
            }
            o.add("coupon_list", list);
            rows.add(o);
        }
        return withList(ok(), "technicialCoupon", rows, false);
    }

    /** Uses the coupon up and moves the customer's expiry on by the package's days. */
    private JsonObject useCoupon(JsonObject t, int customerId, int couponId) {
        JsonObject c = find(customers, "customer_id", customerId);
        if (c == null || !mine(c, t)) return fail("-006", "Unknown customer");
        for (JsonObject p : packages) {
            JsonArray coupons = p.getAsJsonArray("coupons");
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i).getAsInt() == couponId) {
                    coupons.remove(i);
                    LocalDate expire = LocalDate.parse(c.get("expire_date").getAsString());
                    c.addProperty("expire_date", expire.plusDays(p.get("package_days").getAsInt()).toString());
                    return ok();
                }
            }
        }
        return fail("-007", "This coupon is used already");
    }

    // ---- history ----

    private List<JsonObject> finished(JsonObject t, int year, int month) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject j : jobs) {
            if (!mine(j, t) || !status(j).equals("success")) continue;
            LocalDateTime at = LocalDateTime.parse(j.get("finished_at").getAsString());
            if (at.getYear() == year && (month == 0 || at.getMonthValue() == month)) found.add(j);
        }
        return found;
    }

    private JsonObject historySummary(JsonObject t, int year) {
        List<JsonObject> rows = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            int total = 0, unapproved = 0;
            for (JsonObject j : finished(t, year, m)) {
                total++;
                if (!"approved".equals(str(j, "approve_status"))) unapproved++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("month", String.valueOf(m));
            o.addProperty("month_name", MONTHS[m - 1]);
            o.addProperty("total_job", total);
            o.addProperty("total_job_unapproved", unapproved);
            rows.add(o);
        }
        return withList(ok(), "historySummary", rows, false);
    }

    private JsonObject historyList(JsonObject t, int year, int month, String approve) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject j : finished(t, year, month)) {
            if (!approve.isEmpty() && !approve.equals(str(j, "approve_status"))) continue;
            JsonObject o = job(j);
            o.remove("job_status");
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("job_id").getAsInt()).reversed());
        return withList(rows.isEmpty() ? fail("000", "No data") : ok(), "jobList", rows, false);
    }

    private JsonObject historyDetail(JsonObject t, int jobId) {
        JsonObject j = find(jobs, "job_id", jobId);
        if (j == null || !mine(j, t)) return fail("000", "No such job");
        JsonObject detail = job(j);
        for (String key : new String[]{"job_id", "customer_latitude", "customer_longitude"}) detail.remove(key);
        JsonObject out = ok();
        out.add("jobDetail", detail);
        return out;
    }

    // ---- notifications and profile ----

    private JsonObject notifications(JsonObject t) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : notes) if (mine(n, t)) mine.add(n);
        mine.sort(Comparator.comparing((JsonObject n) -> n.get("created_at").getAsString()).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : mine) {
            JsonObject o = pick(n, "notification_id", "type", "personal_reference", "message", "read_status");
            o.addProperty("created_txt", LocalDateTime.parse(n.get("created_at").getAsString()).format(JOB_DATE));
            rows.add(o);
        }
        return withList(ok(), "notifications", rows, false);
    }

    private JsonObject notificationRead(JsonObject t, int id) {
        JsonObject n = find(notes, "notification_id", id);
        if (n == null || !mine(n, t)) return fail("000", "No such notification");
        n.addProperty("read_status", 1);
        return ok();
    }

    private JsonObject residence(JsonObject t, String lat, String lon) {
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return fail("-005", "No position given");
        }
        t.addProperty("residence_latitude", lat);
        t.addProperty("residence_longitude", lon);
        return ok();
    }

    // ---- helpers ----

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("result_code", "200");
        o.addProperty("result_desc", "Success");
        return o;
    }

    private static JsonObject fail(String code, String desc) {
        JsonObject o = ok();
        o.addProperty("status", false);
        o.addProperty("result_code", code);
        o.addProperty("result_desc", desc);
        return o;
    }

    private JsonObject withList(JsonObject out, String key, List<JsonObject> rows, boolean asJobs) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(asJobs ? job(r) : r);
        out.add(key, a);
        return out;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject find(List<JsonObject> l, String key, int id) {
        for (JsonObject o : l) if (o.has(key) && o.get(key).getAsInt() == id) return o;
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    /** The body's value as text ("" if absent). */
    private static String str(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : "";
    }

    private static int num(JsonObject b, String key) {
        return parse(str(b, key));
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static LocalDateTime ago(JsonObject o, String what, LocalDateTime now) {
        long days = o.has(what + "_days_ago") ? o.get(what + "_days_ago").getAsLong() : 0;
        long hours = o.has(what + "_hours_ago") ? o.get(what + "_hours_ago").getAsLong() : 0;
        return now.minusDays(days).minusHours(hours);
    }

    private String imageUrl(String name) {
        return base + "/images/" + name + ".png";
    }

    /** A 32x32 PNG of one colour taken from the name's hash. */
    static byte[] png(String name) {
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040, size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One part of a multipart/form-data body; the boundary is read from the body's first line. */
    static final class Part {
        private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
        String name, filename;
        byte[] data;

        static List<Part> parse(byte[] body) {
            List<Part> parts = new ArrayList<>();
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol < 0) return parts;
            byte[] delim = ("\r\n" + new String(body, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = eol + 2;
            while (true) {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (next < 0) return parts;
                String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
                Part p = new Part();
                Matcher m = NAME.matcher(head);
                p.name = m.find() ? m.group(1) : "";
                m = FILENAME.matcher(head);
                p.filename = m.find() ? m.group(1) : null;
                p.data = Arrays.copyOfRange(body, headEnd + 4, next);
                parts.add(p);
                pos = next + delim.length + 2;
                if (pos > body.length || body[pos - 2] == '-') return parts;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
