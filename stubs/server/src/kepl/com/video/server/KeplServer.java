/*
 * KeplServer: a small STAND-IN for the KEPL Video app's backend. The real backend can't be had;
 * this is NOT the real server and makes no claim to behave like it beyond what the app's code
 * shows. It answers the app's requests (GET <any path>?request=NAME&...,
 * form POSTs with the same fields in the body, plus the multipart POST upload_userprofile_image)
 * with the JSON shapes the app's model classes read, with HTTP 200 and "response" ("true"/"false")
 * and "message" (tests may set an error status instead).
 *
 * Plain JDK com.sun.net.httpserver + Gson. State lives in memory, seeded from seed.json beside this
 * source tree (stubs/server/seed.json); media placeholders are served from stubs/server/media/.
 * The OTP "SMS" is printed on the console and kept readable through lastOtp(...).
 *
 * Start (from the repo root; Java 11+ runs this one source file directly; args: [port] [seed.json]):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar stubs/server/src/kepl/com/video/server/KeplServer.java
 * Tests:  KeplServer s = KeplServer.start(8089); ... s.stop();   (fresh state from the seed each start)
 */
package kepl.com.video.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class KeplServer {

    // ------------------------------------------------------------------ seed / state classes
    // Fields read from seed.json are plain; runtime-only fields are transient (Gson skips them).

    public static class User {
        public String id, firstname = "", lastname = "", mobile = "", password = "", imei = "", token = "",
                country_id = "", personal_email = "", company_email = "", company = "", profile = "",
                pancard = "", aadhaarcard = "", model_number = "", device_token = "", profile_image = "";
        public int points;
        public boolean active = true;
        public List<String> topics = new ArrayList<>(), courses = new ArrayList<>(), watched = new ArrayList<>();
        public transient Set<String> tokens = new LinkedHashSet<>();
        /** quiz id -> (question id -> last answer was right) */
        public transient Map<String, Map<String, Boolean>> answers = new HashMap<>();
        public transient Set<String> correctOnce = new HashSet<>(), completedCourses = new LinkedHashSet<>();
        /** ledger key -> entry; points = sum of entries */
        public transient LinkedHashMap<String, PointEntry> ledger = new LinkedHashMap<>();
        public transient Map<String, String> lastQuizByKind = new HashMap<>();
        public transient long resetUntil, lastSeenNotification;
        public transient String lastStartDay = "";

        public String fullname() { return (firstname + " " + lastname).trim(); }
    }

    public static class PointEntry {
        public String action_name, course_id; public int points;
        PointEntry(String a, String c) { action_name = a; course_id = c; }
    }

    static class Country { String id, name, code, flag; }
    static class Topic { String id, name, image; }
    static class Option { String id, text; boolean correct; }
    static class Question { String id, text; boolean multi; List<Option> options = new ArrayList<>(); }

    static class Quiz {
        String id, name; int time, points_per_answer = 10; List<Question> questions = new ArrayList<>();
        transient String kind; transient Course course; transient Module module; transient Chapter chapter;
        transient Video video; transient int no;
    }

    static class Video {
        String id, name, summary = "", thumbnail = "", file = "", unique_key = ""; int duration, points;
        List<Quiz> quizzes = new ArrayList<>();
        transient Course course; transient Module module; transient Chapter chapter;
    }

    static class Chapter { String id, name; List<Video> videos = new ArrayList<>(); Quiz quiz; transient int no; transient Module module; }
    static class Module { String id, name; List<Chapter> chapters = new ArrayList<>(); Quiz quiz; transient int no; }

    static class Course {
        String id, fullname, shortname = "", summary = "", thumbnail = "", is_sequential = "0", paid = "0", price = "0",
                course_type = "free", profile = "all", company = "KEPL", startdate = "", enddate = "", badge_name = "";
        int completion_points;
        List<String> tags = new ArrayList<>();
        List<Module> modules = new ArrayList<>();
        Quiz quiz;
        transient boolean libraryOnly;
    }

    public static class Conf {
        public String id, name, type, profile = "all", company = "", course_id = "", chattime = "", chattime_end = "";
        public int max_limit = 50;
    }

    public static class Friendship { public String from, to, status, message = "", blocker = ""; }
    static class SeedMsg { String conference_id, userid, text; }
    static class Tour { String video_name, file, thumbnail; }

    static class Seed {
        List<Country> countries = new ArrayList<>(); List<Topic> topics = new ArrayList<>();
        List<User> users = new ArrayList<>(); List<Friendship> friendships = new ArrayList<>();
        List<Course> courses = new ArrayList<>(), library = new ArrayList<>();
        List<Conf> conferences = new ArrayList<>(); List<SeedMsg> messages = new ArrayList<>();
        Map<String, String> pages = new LinkedHashMap<>(); Tour app_tour;
    }

    public static class ChatMessage {
        public final long seq, time; public final String conferenceId, userid, username, fullname, text;
        ChatMessage(long seq, String conf, User u, String text) {
            this.seq = seq; this.time = System.currentTimeMillis(); conferenceId = conf; userid = u.id;
            username = u.mobile; fullname = u.fullname(); this.text = text;
        }
    }

    public static class Notification {
        public final String id, userid; public final long seq, time; public String type;
        public final Map<String, String> props;
        Notification(long seq, String userid, String type, Map<String, String> props) {
            this.seq = seq; id = String.valueOf(seq); this.userid = userid; this.type = type; this.props = props;
            time = System.currentTimeMillis();
        }
    }

    public static class Member { public long joined, lastActivity, popupSent; }
    public static class Invitation { public String conferenceId, from, to, notificationId, status = "pending"; }
    static class Otp { String purpose, key, mobile, userid, payload, code; long expires; int wrong; }

    /** Parameters of one request: query + form fields, missing ones read as "". */
    static class P {
        final Map<String, String> m = new HashMap<>(); final Map<String, byte[]> files = new HashMap<>();
        String get(String k) { String v = m.get(k); return v == null ? "" : v; }
    }

    // ------------------------------------------------------------------ fields

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter WINDOW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final Object lock = new Object();
    private final SecureRandom rnd = new SecureRandom();
    private final Path mediaDir;
    private final int port;
    private HttpServer http;
    private ExecutorService pool;
    private final ThreadLocal<String> base = new ThreadLocal<>();

    private final Map<String, Function<P, Map<String, Object>>> handlers = new LinkedHashMap<>();
    private final Map<String, Country> countries = new LinkedHashMap<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Course> courses = new LinkedHashMap<>();   // content courses + library-only ones
    private final Map<String, Module> modules = new HashMap<>();
    private final Map<String, Chapter> chapters = new HashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, Quiz> quizzes = new LinkedHashMap<>();
    private final Map<String, Conf> confs = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<String, Member>> members = new HashMap<>();
    private final Map<String, List<ChatMessage>> chats = new HashMap<>();
    private final List<Friendship> friendships = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastOtpByMobile = new HashMap<>(), lastOtpByUser = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<Map<String, String>> abuseReports = new ArrayList<>(), tickets = new ArrayList<>();
    private final Map<String, String> pages = new LinkedHashMap<>();
    private Tour tour;
    private long seq = 1000;                 // chat message / notification sequence (the chat cursor)
    private volatile int failStatus;        // tests: answer API requests with this HTTP status (0: normally)
    private long pollMillis = 25_000, idleMillis = 5 * 60_000, evictMillis = 90_000, congratsWaitMillis = 1000;

    // ------------------------------------------------------------------ start / stop

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path seed = args.length > 1 ? Paths.get(args[1]) : defaultSeed();
        KeplServer s = new KeplServer(seed, port);
        s.startHttp();
        System.out.println("KEPL stand-in server listening on http://127.0.0.1:" + s.port() + "/ (seed " + seed + ")");
    }

    /** Starts a fresh server (state freshly seeded) on 127.0.0.1:port; seed from -Dkepl.seed or stubs/server/seed.json. */
    public static KeplServer start(int port) throws IOException { return start(port, defaultSeed()); }

    public static KeplServer start(int port, Path seed) throws IOException {
        KeplServer s = new KeplServer(seed, port);
        s.startHttp();
        return s;
    }

    public void stop() {
        synchronized (lock) { lock.notifyAll(); }
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    static Path defaultSeed() {
        String prop = System.getProperty("kepl.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        for (String c : new String[]{"stubs/server/seed.json", "seed.json", "../../stubs/server/seed.json"})
            if (Files.isRegularFile(Paths.get(c))) return Paths.get(c);
        return Paths.get("stubs/server/seed.json");
    }

    public KeplServer(Path seedFile, int port) throws IOException {
        this.port = port;
        Path dir = seedFile.toAbsolutePath().getParent();
        this.mediaDir = dir.resolve("media").normalize();
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) { load(GSON.fromJson(r, Seed.class)); }
        routes();
    }

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "kepl-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http != null ? http.getAddress().getPort() : port; }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    private void load(Seed s) {
        for (Country c : s.countries) countries.put(c.id, c);
        for (Topic t : s.topics) topics.put(t.id, t);
        for (User u : s.users) {
            u.mobile = digits(u.mobile);
            if (!u.token.isEmpty()) u.tokens.add(u.token);
            if (u.points > 0) award(u, "seed", "Points earned before", u.points, null);
            users.put(u.id, u);
        }
        friendships.addAll(s.friendships);
        for (Course c : s.library) { c.libraryOnly = true; s.courses.add(c); }
        for (Course c : s.courses) {
            courses.put(c.id, c);
            int mi = 0;
            for (Module m : c.modules) {
                m.no = ++mi; modules.put(m.id, m);
                int ci = 0;
                for (Chapter ch : m.chapters) {
                    ch.no = ++ci; ch.module = m; chapters.put(ch.id, ch);
                    for (Video v : ch.videos) {
                        v.course = c; v.module = m; v.chapter = ch; videos.put(v.id, v);
                        v.quizzes.sort(Comparator.comparingInt(q -> q.time));
                        int qi = 0;
                        for (Quiz q : v.quizzes) { index(q, "video", c, m, ch); q.video = v; q.no = ++qi; }
                    }
                    if (ch.quiz != null) index(ch.quiz, "chapter", c, m, ch);
                }
                if (m.quiz != null) index(m.quiz, "module", c, m, null);
            }
            if (c.quiz != null) index(c.quiz, "course", c, null, null);
        }
        for (Conf c : s.conferences) { confs.put(c.id, c); members.put(c.id, new LinkedHashMap<>()); chats.put(c.id, new ArrayList<>()); }
        for (SeedMsg m : s.messages) {
            User u = users.get(m.userid);
            if (u != null && chats.containsKey(m.conference_id)) chats.get(m.conference_id).add(new ChatMessage(++seq, m.conference_id, u, m.text));
        }
        pages.putAll(s.pages);
        tour = s.app_tour;
        for (User u : users.values()) {
            for (String vid : u.watched) if (videos.containsKey(vid)) award(u, "video:" + vid, "Watched: " + videos.get(vid).name, videos.get(vid).points, videos.get(vid).course);
            for (String cid : u.courses) if (courses.containsKey(cid)) checkCourse(u, courses.get(cid));
        }
    }

    private void index(Quiz q, String kind, Course c, Module m, Chapter ch) {
        q.kind = kind; q.course = c; q.module = m; q.chapter = ch; quizzes.put(q.id, q);
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Last OTP generated for this mobile (any purpose; digits of the number, with country code). */
    public String lastOtp(String mobile) { synchronized (lock) { return lastOtpByMobile.get(digits(mobile)); } }
    public String lastOtpForUser(String userid) { synchronized (lock) { return lastOtpByUser.get(userid); } }
    public User user(String id) { synchronized (lock) { return users.get(id); } }
    public User userByMobile(String mobile) { synchronized (lock) { return findByMobile(mobile); } }
    public List<User> users() { synchronized (lock) { return new ArrayList<>(users.values()); } }
    public int points(String userid) { synchronized (lock) { User u = users.get(userid); return u == null ? 0 : totalPoints(u); } }
    /** "none", "pending" (from a to b or b to a), "accepted" or "blocked". */
    public String friendStatus(String a, String b) { synchronized (lock) { Friendship f = rel(a, b); return f == null ? "none" : f.status; } }
    public List<Friendship> friendships() { synchronized (lock) { return new ArrayList<>(friendships); } }
    public List<String> friendIds(String userid) { synchronized (lock) { return ids(friendsOf(userid)); } }
    public List<String> blockedIds(String userid) { synchronized (lock) { return ids(blockedBy(userid)); } }
    public List<Notification> notifications(String userid) { synchronized (lock) { return notifs(userid); } }
    public int unreadNotifications(String userid) { synchronized (lock) { User u = users.get(userid); return u == null ? 0 : unread(u); } }
    public Set<String> conferenceMembers(String confId) { synchronized (lock) { return new LinkedHashSet<>(members.getOrDefault(confId, new LinkedHashMap<>()).keySet()); } }
    public List<ChatMessage> conferenceMessages(String confId) { synchronized (lock) { return new ArrayList<>(chats.getOrDefault(confId, new ArrayList<>())); } }
    public List<Invitation> invitations() { synchronized (lock) { return new ArrayList<>(invitations); } }
    public List<Map<String, String>> abuseReports() { synchronized (lock) { return new ArrayList<>(abuseReports); } }
    public List<Map<String, String>> supportTickets() { synchronized (lock) { return new ArrayList<>(tickets); } }
    /** SMS and e-mails the server "sent" (also printed on the console). */
    public List<String> outbox() { synchronized (lock) { return new ArrayList<>(outbox); } }
    public boolean hasWatched(String userid, String videoId) { synchronized (lock) { User u = users.get(userid); return u != null && u.watched.contains(videoId); } }
    public void setFailStatus(int code) { failStatus = code; }
    public void setPollMillis(long ms) { synchronized (lock) { pollMillis = ms; } }
    public void setIdleMillis(long idle, long evictAfterPopup) { synchronized (lock) { idleMillis = idle; evictMillis = evictAfterPopup; } }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/")) { serveMedia(ex, URLDecoder.decode(path.substring(7), "UTF-8")); return; }
            if (path.startsWith("/certificate/")) { serveCertificate(ex, path.substring(13)); return; }
            if (failStatus != 0) { send(ex, failStatus, "text/plain", "error".getBytes(StandardCharsets.UTF_8)); return; }
            P p = new P();
            parseForm(ex.getRequestURI().getRawQuery(), p.m);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
                if (ct.toLowerCase().startsWith("multipart/") && b.find()) parseMultipart(body, b.group(1), p);
                else parseForm(new String(body, StandardCharsets.UTF_8), p.m);
            }
            base.set(publicBase(ex));
            Map<String, Object> out;
            try {
                synchronized (lock) { out = dispatch(p); }
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = fail("Server error: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> dispatch(P p) {
        String r = p.get("request").trim();
        Function<P, Map<String, Object>> h = handlers.get(r);
        if (h != null) return h.apply(p);
        if (pages.containsKey(r)) return ok("", pages.get(r));    // getfaq(type): WebviewActivity pages
        return fail(r.isEmpty() ? "Missing request" : "Invalid request: " + r);
    }

    private String publicBase(HttpExchange ex) {
        String prop = System.getProperty("kepl.publicBase");
        if (prop != null && !prop.isEmpty()) return prop.replaceAll("/+$", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.matches("[A-Za-z0-9.\\-\\[\\]:]+")) return "http://" + host;
        return "http://127.0.0.1:" + port();
    }

    private String media(String file) { return file == null || file.isEmpty() ? "" : base.get() + "/media/" + file; }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        synchronized (lock) { if (name.startsWith("profile/")) data = uploads.get(name.substring(8)); }
        if (data == null && !name.startsWith("profile/")) {
            Path f = mediaDir.resolve(name).normalize();
            if (f.startsWith(mediaDir) && Files.isRegularFile(f)) data = Files.readAllBytes(f);
        }
        if (data == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.matches() && data.length > 0) {
            long start = m.group(1).isEmpty() ? Math.max(0, data.length - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
            long end = m.group(1).isEmpty() || m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
            if (start >= data.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
            return;
        }
        send(ex, 200, type, data);
    }

    private void serveCertificate(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        String html = null;
        synchronized (lock) {
            User u = parts.length == 2 ? users.get(parts[0]) : null;
            Course c = parts.length == 2 ? courses.get(parts[1]) : null;
            if (u != null && c != null && u.completedCourses.contains(c.id))
                html = "<html><body><h1>Certificate of completion</h1><p>" + u.fullname() + " has completed <b>"
                        + c.fullname + "</b> on KEPL Video.</p></body></html>";
        }
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = dec(i < 0 ? part : part.substring(0, i)).trim();
            if (!k.isEmpty()) into.put(k, i < 0 ? "" : dec(part.substring(i + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static void parseMultipart(byte[] body, String boundary, P p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern nameP = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""), fileP = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
                Matcher n = nameP.matcher(headers);
                if (n.find()) {
                    if (fileP.matcher(headers).find()) p.files.put(n.group(1), content);
                    p.m.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ JSON helpers

    /** Ordered JSON object from key/value pairs; numbers and booleans become strings. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            m.put((String) kv[i], v instanceof Number || v instanceof Boolean ? String.valueOf(v) : v);
        }
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) { Map<String, Object> m = obj("response", "true", "message", msg); if (data != null) m.put("data", data); return m; }
    static Map<String, Object> ok(String msg) { return ok(msg, null); }
    static Map<String, Object> fail(String msg) { return obj("response", "false", "message", msg); }
    static Map<String, Object> fail(String msg, Object data) { Map<String, Object> m = fail(msg); m.put("data", data); return m; }
    static Map<String, Object> with(Map<String, Object> m, Object... kv) { m.putAll(obj(kv)); return m; }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }
    static String pct(double part, double whole) { return whole <= 0 ? "0" : String.format(Locale.ROOT, "%.1f", 100.0 * part / whole); }
    static boolean nonId(String s) { return s.isEmpty() || s.equals("0") || s.equalsIgnoreCase("all") || s.equalsIgnoreCase("null"); }
    static List<String> split(String s) { return Arrays.stream(s.split("[,\\s]+")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList()); }
    static List<String> ids(List<User> l) { return l.stream().map(u -> u.id).collect(Collectors.toList()); }
    static String label(String profile) { return "A".equalsIgnoreCase(profile) ? "Advisor" : "I".equalsIgnoreCase(profile) ? "Investor" : "Member"; }

    static String passwordError(String pw) {
        if (pw.length() < 8 || pw.length() > 16) return "Password must be 8 to 16 characters long";
        if (!pw.matches(".*[a-z].*") || !pw.matches(".*[A-Z].*") || !pw.matches(".*[^A-Za-z0-9].*"))
            return "Password needs a lower case letter, an upper case letter and a special character";
        return null;
    }

    static String companyFromEmail(String email) {
        int at = email.indexOf('@');
        if (at < 0) return "";
        String d = email.substring(at + 1).split("\\.")[0].replace('-', ' ');
        return Arrays.stream(d.split(" ")).filter(w -> !w.isEmpty())
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" "));
    }

    // ------------------------------------------------------------------ lookups

    private User findByMobile(String s) {
        String d = digits(s);
        if (d.length() < 6) return null;
        for (User u : users.values()) if (u.mobile.equals(d)) return u;
        List<User> l = users.values().stream().filter(u -> u.mobile.length() >= 10 && d.length() >= 10
                && (u.mobile.endsWith(d) || d.endsWith(u.mobile))).collect(Collectors.toList());
        return l.size() == 1 ? l.get(0) : null;
    }

    private User findByEmail(String e) {
        String x = e.trim();
        if (x.isEmpty()) return null;
        for (User u : users.values()) if (x.equalsIgnoreCase(u.personal_email) || x.equalsIgnoreCase(u.company_email)) return u;
        return null;
    }

    private User byToken(String token) {
        if (token.isEmpty()) return null;
        for (User u : users.values()) if (u.active && u.tokens.contains(token)) return u;
        return null;
    }

    /** The user named by userid whose token is valid (or the token's user if no userid is sent); null otherwise. */
    private User auth(P p) {
        User u = byToken(p.get("token"));
        String id = p.get("userid");
        return u != null && (id.isEmpty() || id.equals(u.id)) ? u : null;
    }

    private static final String SESSION = "Your session has expired. Please log in again.";

    public String countryName(User u) { Country c = countries.get(u.country_id); return c == null ? "" : c.name; }
    private String pic(User u) { return u.profile_image.isEmpty() ? "" : media(u.profile_image); }
    private int totalPoints(User u) { return u.ledger.values().stream().mapToInt(e -> e.points).sum(); }
    private int coursePoints(User u, Course c) { return u.ledger.values().stream().filter(e -> c.id.equals(e.course_id)).mapToInt(e -> e.points).sum(); }

    private void award(User u, String key, String action, int pts, Course c) {
        if (pts <= 0) return;
        u.ledger.computeIfAbsent(key, k -> new PointEntry(action, c == null ? null : c.id)).points += pts;
    }

    private String newToken(User u) {
        String t = new java.math.BigInteger(80, rnd).toString(16);
        u.tokens.add(t);
        return t;
    }

    private Map<String, Object> loginData(User u, String token) {
        return obj("id", u.id, "userid", u.id, "fullname", u.fullname(), "username", u.mobile, "mobile", u.mobile,
                "login_profile", u.profile, "user_token", token, "country", countryName(u), "profile_image_path", pic(u));
    }

    /** UserData; PAN and Aadhaar only in the user's own profile. */
    private Map<String, Object> userData(User u, boolean self) {
        return obj("id", u.id, "firstname", u.firstname, "lastname", u.lastname, "fullname", u.fullname(), "username", u.mobile,
                "email", u.personal_email, "email2", u.company_email, "email_verify", "1", "email_verify2", u.company_email.isEmpty() ? "0" : "1",
                "phone1", u.mobile, "aadhaarcard", self ? u.aadhaarcard : "", "pancard", self ? u.pancard : "", "profile", u.profile,
                "country", countryName(u), "profile_image_path", pic(u));
    }

    // ------------------------------------------------------------------ OTP ("SMS" = console)

    private Otp newOtp(String purpose, String key, String mobile, String userid, String payload) {
        Otp o = new Otp();
        o.purpose = purpose; o.key = key; o.mobile = digits(mobile); o.userid = userid; o.payload = payload;
        o.code = String.format("%04d", rnd.nextInt(10000));
        o.expires = System.currentTimeMillis() + 3 * 60_000;
        otps.put(purpose + ":" + key, o);
        lastOtpByMobile.put(o.mobile, o.code);
        if (userid != null) lastOtpByUser.put(userid, o.code);
        String sms = "[SMS to +" + o.mobile + "] Your KEPL OTP is " + o.code + " (" + purpose + ", valid 3 minutes)";
        System.out.println(sms);
        outbox.add(sms);
        return o;
    }

    private Otp regenerate(Otp o) { return newOtp(o.purpose, o.key, o.mobile, o.userid, o.payload); }

    /** Checks and consumes the OTP; returns an error text or null. */
    private String checkOtp(String purpose, String key, String code) {
        Otp o = otps.get(purpose + ":" + key);
        if (o == null) return "No OTP was sent for this request. Please request a new one.";
        if (System.currentTimeMillis() > o.expires) { otps.remove(purpose + ":" + key); return "The OTP has expired. Please resend it."; }
        if (!o.code.equals(code.trim())) {
            if (++o.wrong >= 5) otps.remove(purpose + ":" + key);
            return "Invalid OTP";
        }
        otps.remove(purpose + ":" + key);
        return null;
    }

    private String identityError(User u, P p) {
        if (!u.password.equals(p.get("password"))) return "Password is incorrect";
        String email = p.get("email").trim();
        if (!email.equalsIgnoreCase(u.personal_email) && !(email.equalsIgnoreCase(u.company_email) && !email.isEmpty()))
            return "E-mail does not match our records";
        String pan = p.get("pancard").trim(), aad = digits(p.get("aadhaarcard"));
        if (pan.isEmpty() && aad.isEmpty()) return "Enter your PAN or Aadhaar number";
        if (!pan.isEmpty() && !pan.equalsIgnoreCase(u.pancard)) return "PAN does not match our records";
        if (!aad.isEmpty() && !aad.equals(u.aadhaarcard)) return "Aadhaar number does not match our records";
        return null;
    }

    // ------------------------------------------------------------------ routes

    private void on(String name, Function<P, Map<String, Object>> h) { handlers.put(name, h); }

    private void routes() {
        // accounts
        on("login", this::login);
        on("checkUserWithOTP", this::checkUserWithOtp);
        on("generate_otp_mobile", this::generateOtpMobile);
        on("create_user", this::createUser);
        on("forgotpass_usercheck_genotp", this::forgotGenOtp);
        on("verify_otp_mobile", this::verifyOtpMobile);
        on("forgot_password", this::forgotPassword);
        on("change_password", this::changePassword);
        on("advisor_or_investor", this::advisorOrInvestor);
        on("update_mobile", this::updateMobile);
        on("verify_otp_changedmobile", this::verifyChangedMobile);
        on("update_new_device", this::updateNewDevice);
        on("verify_otp_changeddevice", this::verifyChangedDevice);
        on("resend_otp", this::resendOtp);
        on("contact_administrator", this::contactAdmin);
        on("upload_userprofile_image", this::uploadPicture);
        on("get_user_details", this::userDetails);
        on("update_user_details", this::updateUser);
        on("get_country_list", p -> ok("", countries.values().stream().map(c -> obj("id", c.id, "name", c.name, "code", c.code,
                "image_path", media(c.flag))).collect(Collectors.toList())));
        on("deactivate_account", this::deactivate);
        on("app_start_day", this::appStartDay);
        on("getappstartDay", this::appStartDay);
        // topics
        on("get_tagcatagory_list", p -> topicsReply(p, false));
        on("get_tagcatagory_list_filter", p -> topicsReply(p, true));
        on("update_with_selected_tag_catagory", this::updateTopics);
        // learning
        on("get_my_courses", this::myCourses);
        on("send_achieve_email", this::sendCertificate);
        on("get_course_details", this::courseDetails);
        on("get_video_details", this::videoDetails);
        on("get_course_attempt_status", this::attempt);
        on("course_quiz_attempt", this::attempt);
        on("course_quiz_congratulation", this::courseCongrats);
        on("course_mod_chap_quiz_congratulation", p -> lastQuizCongrats(p, "chapter"));
        on("course_module_quiz_congratulation", p -> lastQuizCongrats(p, "module"));
        on("video_quiz_congratulation", this::videoCongrats);
        on("get_app_tour", p -> tour == null ? fail("No app tour available")
                : ok("", obj("video_name", tour.video_name, "video_path", media(tour.file), "video_thumnail", media(tour.thumbnail))));
        on("get_random_videos", p -> videoList(p, false));
        on("search_videos", p -> videoList(p, true));
        on("get_library", this::library);
        on("get_offline_videos", this::offlineVideos);
        on("get_leaderboard", this::leaderboard);
        on("faq", p -> ok("", pages.getOrDefault("get_faq", "")));
        on("report_abuse_message", p -> fail(pages.getOrDefault("report_abuse_message", "Long-press a message and select its text to report it.")));
        // friends and notifications
        on("invite_friend", this::inviteFriend);
        on("friend_request_status_update", this::friendAction);
        on("friend_request_notification", this::notificationList);
        on("set_last_seen_notification_time", this::setLastSeen);
        on("friend_request_notification_count", this::notificationCount);
        on("get_friends_list", p -> friendsReply(p, false));
        on("get_blocked_friends_list", p -> friendsReply(p, true));
        // conferences
        on("get_conference_list", this::conferenceList);
        on("join_mongo_conference", this::joinConference);
        on("get_mongo_conference_messages", this::getMessages);
        on("send_mongo_message", this::sendMessage);
        on("leave_mongo_conference", this::leaveConference);
        on("check_user_idle_conference", this::idleCheck);
        on("stay_in_conference", this::stay);
        on("send_abuse_email", this::reportAbuse);
        on("invite_conference_cheking", this::inviteCheck);
        on("get_conference_friend_list", this::conferenceFriendList);
        on("conference_friend_request_status_update", this::conferenceInvite);
        on("conference_join_now", this::joinNow);
        on("conference_join_later", this::joinLater);
    }

    // ------------------------------------------------------------------ accounts

    private Map<String, Object> login(P p) {
        User u = findByMobile(p.get("username"));
        if (u == null) return with(fail("No account is registered with this mobile number"), "device_change", "0");
        if (!u.active) return with(fail("This account has been deactivated. Please contact the administrator."), "device_change", "0");
        if (!u.password.equals(p.get("pwd"))) return with(fail("Incorrect mobile number or password"), "device_change", "0");
        String imei = p.get("imei").trim();
        if (!u.imei.isEmpty() && !imei.isEmpty() && !u.imei.equals(imei))
            return with(fail("You are already registered on another device. Press Ok to switch to this device."),
                    "device_change", "1", "data", obj("userid", u.id, "old_imei", u.imei));
        if (u.imei.isEmpty()) u.imei = imei;
        if (!p.get("model_number").isEmpty()) u.model_number = p.get("model_number");
        if (!p.get("device_token").isEmpty()) u.device_token = p.get("device_token");
        return with(ok("Login successful", loginData(u, newToken(u))), "device_change", "0");
    }

    private Map<String, Object> checkUserWithOtp(P p) {
        String mobile = digits(p.get("mobile").isEmpty() ? p.get("username") : p.get("mobile"));
        String email = p.get("personal_email").trim(), company = p.get("company_email").trim();
        if (mobile.length() < 10 || mobile.length() > 18) return fail("Please enter a valid mobile number with country code");
        if (findByMobile(mobile) != null) return fail("This mobile number is already registered. Please log in.");
        if (!EMAIL.matcher(email).matches()) return fail("Please enter a valid personal e-mail");
        if (!company.isEmpty() && !EMAIL.matcher(company).matches()) return fail("Please enter a valid company e-mail");
        if (findByEmail(email) != null || findByEmail(company) != null) return fail("This e-mail is already registered");
        newOtp("signup", mobile, mobile, null, email + "|" + company);
        return ok("An OTP has been sent to +" + mobile, obj("mobile", mobile));
    }

    private Map<String, Object> generateOtpMobile(P p) {
        String mobile = digits(p.get("mobile"));
        for (String purpose : new String[]{"signup", "change_mobile"}) {
            Otp o = otps.get(purpose + ":" + mobile);
            if (o != null) { regenerate(o); return ok("A new OTP has been sent to +" + mobile, obj("mobile", mobile)); }
        }
        return fail("No OTP request is pending for this number. Please start again.");
    }

    private Map<String, Object> createUser(P p) {
        String mobile = digits(p.get("mobile").isEmpty() ? p.get("username") : p.get("mobile"));
        String first = p.get("firstname").trim(), last = p.get("lastname").trim();
        String email = p.get("personalemail").trim(), company = p.get("companyemail").trim(), pw = p.get("password");
        if (first.isEmpty() || last.isEmpty()) return fail("Please enter your first and last name");
        if (!EMAIL.matcher(email).matches()) return fail("Please enter a valid personal e-mail");
        String pe = passwordError(pw);
        if (pe != null) return fail(pe);
        if (!countries.containsKey(p.get("country_id"))) return fail("Please choose your country");
        if (findByMobile(mobile) != null) return fail("This mobile number is already registered. Please log in.");
        if (findByEmail(email) != null) return fail("This e-mail is already registered");
        String err = checkOtp("signup", mobile, p.get("otp"));
        if (err != null) return fail(err);
        User u = new User();
        u.id = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
        u.firstname = first; u.lastname = last; u.mobile = mobile; u.password = pw; u.country_id = p.get("country_id");
        u.personal_email = email; u.company_email = company; u.company = companyFromEmail(company);
        u.imei = p.get("imei").trim(); u.model_number = p.get("model_number"); u.device_token = p.get("device_token");
        for (Course c : courses.values()) if (!c.libraryOnly) u.courses.add(c.id);
        users.put(u.id, u);
        return ok("Your account has been created. Please activate it by choosing your profile.", loginData(u, newToken(u)));
    }

    private Map<String, Object> forgotGenOtp(P p) {
        User u = findByMobile(p.get("username"));
        if (u == null) return fail("No account is registered with this mobile number");
        if (!u.active) return fail("This account has been deactivated");
        newOtp("forgot", u.mobile, u.mobile, u.id, null);
        return ok("An OTP has been sent to your registered mobile number", obj("mobile", u.mobile));
    }

    private Map<String, Object> verifyOtpMobile(P p) {
        User u = findByMobile(p.get("mobile"));
        if (u == null) return fail("No account is registered with this mobile number");
        String err = checkOtp("forgot", u.mobile, p.get("otp"));
        if (err != null) return fail(err);
        u.resetUntil = System.currentTimeMillis() + 10 * 60_000;
        return ok("OTP verified. Please set your new password.", obj("mobile", u.mobile));
    }

    private Map<String, Object> forgotPassword(P p) {
        User u = findByMobile(p.get("username"));
        if (u == null) return fail("No account is registered with this mobile number");
        if (u.resetUntil < System.currentTimeMillis()) return fail("Please verify the OTP first");
        String pe = passwordError(p.get("new_pass"));
        if (pe != null) return fail(pe);
        u.password = p.get("new_pass"); u.resetUntil = 0; u.tokens.clear();
        return ok("Your password has been reset. Please log in with the new password.");
    }

    private Map<String, Object> changePassword(P p) {
        User u = findByMobile(p.get("username"));
        if (u == null || !u.active) return fail("No active account found for this user");
        if (!u.password.equals(p.get("old_psw"))) return fail("Old password is incorrect");
        String pw = p.get("new_psw");
        if (pw.equals(u.password)) return fail("The new password must differ from the old one");
        String pe = passwordError(pw);
        if (pe != null) return fail(pe);
        u.password = pw; u.tokens.clear();
        return ok("Your password has been changed successfully");
    }

    private Map<String, Object> advisorOrInvestor(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        String f = p.get("flag").trim().toUpperCase();
        if (!f.equals("A") && !f.equals("I")) return fail("Please choose Advisor or Investor");
        u.profile = f;
        return ok("Your profile is set to " + label(f), obj("id", u.id, "login_profile", f));
    }

    private Map<String, Object> updateMobile(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        String err = identityError(u, p), mobile = digits(p.get("mobile"));
        if (err != null) return fail(err);
        if (mobile.length() < 10 || mobile.length() > 18) return fail("Please enter a valid mobile number with country code");
        if (mobile.equals(u.mobile)) return fail("This is already your mobile number");
        User other = findByMobile(mobile);
        if (other != null && other != u) return fail("This mobile number belongs to another account");
        newOtp("change_mobile", mobile, mobile, u.id, u.id);
        return ok("An OTP has been sent to +" + mobile, obj("old_mobile", u.mobile));
    }

    private Map<String, Object> verifyChangedMobile(P p) {
        String mobile = digits(p.get("mobile"));
        Otp o = otps.get("change_mobile:" + mobile);
        if (o == null || (!p.get("userid").isEmpty() && !p.get("userid").equals(o.userid))) return fail("No mobile change is pending for this number");
        String err = checkOtp("change_mobile", mobile, p.get("otp"));
        if (err != null) return fail(err);
        User u = users.get(o.userid);
        u.mobile = mobile; u.tokens.clear();
        return ok("Your mobile number is now +" + mobile + ". Please log in again.", obj("mobile", mobile));
    }

    private Map<String, Object> updateNewDevice(P p) {
        User u = users.get(p.get("userid"));
        if (u == null) u = findByMobile(p.get("mobile"));
        if (u == null || !u.active) return fail("No active account found");
        if (findByMobile(p.get("mobile")) != u) return fail("Mobile number does not match our records");
        String err = identityError(u, p);
        if (err != null) return fail(err);
        newOtp("device", u.id, u.mobile, u.id, p.get("imei").trim() + "|" + p.get("model_number"));
        return ok("An OTP has been sent to your registered mobile number",
                obj("old_imei", u.imei, "email", u.personal_email, "userid", u.id));
    }

    private Map<String, Object> verifyChangedDevice(P p) {
        User u = users.get(p.get("userid"));
        if (u == null) u = findByMobile(p.get("mobile"));
        if (u == null) return fail("No account found");
        Otp o = otps.get("device:" + u.id);
        String err = checkOtp("device", u.id, p.get("otp"));
        if (err != null) return fail(err);
        String imei = p.get("imei").trim();
        u.imei = !imei.isEmpty() ? imei : o.payload.split("\\|", -1)[0];
        u.model_number = o.payload.split("\\|", -1)[1];
        u.tokens.clear();
        return ok("This device is now registered to your account. Please log in.");
    }

    private Map<String, Object> resendOtp(P p) {
        String mobile = digits(p.get("mobile"));
        User u = findByMobile(mobile);
        List<Otp> pending = new ArrayList<>();
        if (u != null) { pending.add(otps.get("device:" + u.id)); pending.add(otps.get("forgot:" + u.mobile)); }
        pending.add(otps.get("change_mobile:" + mobile));
        pending.add(otps.get("signup:" + mobile));
        for (Otp o : pending) if (o != null) { regenerate(o); return ok("A new OTP has been sent to +" + o.mobile); }
        return fail("No OTP request is pending for this number");
    }

    private Map<String, Object> contactAdmin(P p) {
        String text = p.get("text_body").trim();
        if (text.isEmpty()) return fail("Please write your message");
        Map<String, String> t = new LinkedHashMap<>();
        t.put("mobile", digits(p.get("mobile"))); t.put("imei", p.get("imei")); t.put("text", text);
        tickets.add(t);
        outbox.add("[mail to admin] from +" + digits(p.get("mobile")) + ": " + text);
        return ok("Your message has been sent to the administrator. We will contact you soon.");
    }

    private Map<String, Object> uploadPicture(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        byte[] img = p.files.get("profilePic");
        if (img == null || ext(img) == null) {
            try { img = Base64.getMimeDecoder().decode(p.get("profilePic").replaceAll("\\s", "")); } catch (IllegalArgumentException e) { img = null; }
        }
        if (img == null || img.length == 0 || ext(img) == null) return fail("The picture could not be read");
        String name = u.id + "_" + (++seq) + "." + ext(img);
        uploads.put(name, img);
        u.profile_image = "profile/" + name;
        return ok("Your profile picture has been updated", obj("profileImage", pic(u)));
    }

    static String ext(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        return null;
    }

    private Map<String, Object> userDetails(P p) {
        User u = byToken(p.get("token"));
        if (u == null) return fail(SESSION);
        if (!p.get("username").isEmpty() && findByMobile(p.get("username")) != u) return fail("You can only view your own profile");
        return ok("", userData(u, true));
    }

    private Map<String, Object> updateUser(P p) {
        User u = byToken(p.get("token"));
        if (u == null) return fail(SESSION);
        if (!p.get("username").isEmpty() && findByMobile(p.get("username")) != u) return fail("You can only edit your own profile");
        String first = p.get("firstname").trim(), last = p.get("lastname").trim(), email = p.get("personal_email").trim();
        String company = p.get("company_email").trim(), pan = p.get("pancard").trim().toUpperCase(), aad = digits(p.get("aadhaarcard"));
        String country = p.get("country").trim();
        if (first.isEmpty() || last.isEmpty()) return fail("Please enter your first and last name");
        if (!EMAIL.matcher(email).matches()) return fail("Please enter a valid personal e-mail");
        if (!company.isEmpty() && !EMAIL.matcher(company).matches()) return fail("Please enter a valid company e-mail");
        User other = findByEmail(email);
        if (other != null && other != u) return fail("This e-mail is used by another account");
        if (!pan.isEmpty() && !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) return fail("Please enter a valid PAN");
        if (!aad.isEmpty() && aad.length() != 12) return fail("Aadhaar number must have 12 digits");
        Country c = countries.get(country);
        if (c == null) c = countries.values().stream().filter(x -> x.name.equalsIgnoreCase(country)).findFirst().orElse(null);
        if (!country.isEmpty() && c == null) return fail("Unknown country");
        u.firstname = first; u.lastname = last; u.personal_email = email; u.company_email = company;
        u.company = company.isEmpty() ? "" : companyFromEmail(company); u.pancard = pan; u.aadhaarcard = aad;
        if (c != null) u.country_id = c.id;
        return ok("Your profile has been updated", loginData(u, p.get("token")));
    }

    private Map<String, Object> deactivate(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        u.active = false; u.tokens.clear();
        for (Map<String, Member> m : members.values()) m.remove(u.id);
        return ok("Your account has been deactivated", "");
    }

    private Map<String, Object> appStartDay(P p) {
        User u = users.get(p.get("userid"));
        if (u == null || !u.active || !u.tokens.contains(p.get("token")))
            return obj("response", "false", "token_code", "0", "message", "Your session has ended. Please log in again.");
        String today = LocalDate.now().toString(), msg = "";
        if (!today.equals(u.lastStartDay)) {
            u.lastStartDay = today;
            award(u, "day:" + today, "Learning day " + today, 5, null);
            msg = "Welcome back! You earned 5 points for learning today.";
        }
        return obj("response", "true", "token_code", "1", "message", msg);
    }

    // ------------------------------------------------------------------ topics

    private Map<String, Object> topicsReply(P p, boolean filter) {
        User u = users.get(p.get("userid"));
        Set<String> used = new HashSet<>();
        for (Course c : courses.values()) used.addAll(c.tags);
        List<Object> l = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (filter && !used.contains(t.id)) continue;     // library filter: only tags that some course carries
            boolean sel = !filter && u != null && u.topics.contains(t.id);
            l.add(obj("id", t.id, "name", t.name, "image", media(t.image), "isSelected", sel ? "true" : "false"));
        }
        return ok("", l);
    }

    private Map<String, Object> updateTopics(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        List<String> ids = split(p.get("catagory_list"));
        if (ids.isEmpty()) return fail("Please select at least one topic");
        for (String id : ids) if (!topics.containsKey(id)) return fail("Unknown topic " + id);
        u.topics = new ArrayList<>(new LinkedHashSet<>(ids));
        Map<String, Object> r = topicsReply(p, false);
        r.put("message", "Your topics have been saved");
        return r;
    }

    // ------------------------------------------------------------------ progress

    private List<Video> courseVideos(Course c) {
        List<Video> l = new ArrayList<>();
        for (Module m : c.modules) for (Chapter ch : m.chapters) l.addAll(ch.videos);
        return l;
    }

    private List<Quiz> courseQuizzes(Course c) {   // chapter, module and course quizzes (not in-video ones)
        List<Quiz> l = new ArrayList<>();
        for (Module m : c.modules) {
            for (Chapter ch : m.chapters) if (ch.quiz != null) l.add(ch.quiz);
            if (m.quiz != null) l.add(m.quiz);
        }
        if (c.quiz != null) l.add(c.quiz);
        return l;
    }

    private boolean watched(User u, Video v) { return u != null && u.watched.contains(v.id); }

    private boolean quizDone(User u, Quiz q) {
        Map<String, Boolean> a = u == null ? null : u.answers.get(q.id);
        return a != null && q.questions.stream().allMatch(x -> a.containsKey(x.id));
    }

    private int quizCorrect(User u, Quiz q) {
        Map<String, Boolean> a = u == null ? null : u.answers.get(q.id);
        return a == null ? 0 : (int) q.questions.stream().filter(x -> Boolean.TRUE.equals(a.get(x.id))).count();
    }

    private boolean quizCleared(User u, Quiz q) { return quizDone(u, q) && quizCorrect(u, q) == q.questions.size(); }
    private boolean chapterDone(User u, Chapter ch) { return ch.videos.stream().allMatch(v -> watched(u, v)) && (ch.quiz == null || quizDone(u, ch.quiz)); }
    private boolean moduleDone(User u, Module m) { return m.chapters.stream().allMatch(ch -> chapterDone(u, ch)) && (m.quiz == null || quizDone(u, m.quiz)); }
    private boolean courseDone(User u, Course c) { return !c.libraryOnly && c.modules.stream().allMatch(m -> moduleDone(u, m)) && (c.quiz == null || quizDone(u, c.quiz)); }

    private double courseProgress(User u, Course c) {
        List<Video> vs = courseVideos(c); List<Quiz> qs = courseQuizzes(c);
        long done = vs.stream().filter(v -> watched(u, v)).count() + qs.stream().filter(q -> quizDone(u, q)).count();
        return vs.size() + qs.size() == 0 ? 0 : 100.0 * done / (vs.size() + qs.size());
    }

    private int coursePointsTotal(Course c) {
        int t = c.completion_points;
        for (Video v : courseVideos(c)) { t += v.points; for (Quiz q : v.quizzes) t += q.points_per_answer * q.questions.size(); }
        for (Quiz q : courseQuizzes(c)) t += q.points_per_answer * q.questions.size();
        return t;
    }

    private boolean sequential(Course c) { return "1".equals(c.is_sequential); }

    private boolean videoLocked(User u, Video v) {
        if (!sequential(v.course)) return false;
        List<Video> vs = courseVideos(v.course);
        int i = vs.indexOf(v);
        return i > 0 && !watched(u, vs.get(i - 1));
    }

    private boolean quizLocked(User u, Quiz q) {
        if (u == null) return true;
        if (!sequential(q.course)) return false;
        switch (q.kind) {
            case "chapter": return !q.chapter.videos.stream().allMatch(v -> watched(u, v));
            case "module": return !q.module.chapters.stream().allMatch(ch -> chapterDone(u, ch));
            case "course": return !q.course.modules.stream().allMatch(m -> moduleDone(u, m));
            default: return videoLocked(u, q.video);
        }
    }

    private void enroll(User u, Course c) { if (!u.courses.contains(c.id)) u.courses.add(c.id); }

    /** Awards the course bonus, badge and certificate once the whole course is done. */
    private boolean checkCourse(User u, Course c) {
        if (u.completedCourses.contains(c.id) || !courseDone(u, c)) return false;
        u.completedCourses.add(c.id);
        award(u, "course:" + c.id, "Completed course: " + c.fullname, c.completion_points, c);
        return true;
    }

    // ------------------------------------------------------------------ learning: JSON builders

    private List<Object> questionsJson(Quiz q) {
        List<Object> l = new ArrayList<>();
        for (Question x : q.questions) {
            List<Object> opts = new ArrayList<>();
            for (Option o : x.options) opts.add(obj("answer_id", o.id, "answer", o.text, "correct_answer", o.correct ? "1" : "0",
                    "sub_questions", new ArrayList<>(), "possibilties", new ArrayList<>()));
            l.add(obj("question_id", x.id, "question_name", x.text, "total_correct", x.options.stream().filter(o -> o.correct).count(),
                    "qtype", x.multi ? "multicheck" : "multichoice", "question_options", opts));
        }
        return l;
    }

    private String questionIds(Quiz q) { return q.questions.stream().map(x -> x.id).collect(Collectors.joining(",")); }

    private String clearedText(User u, Video v) { return v.quizzes.stream().filter(q -> quizCleared(u, q)).count() + "/" + v.quizzes.size(); }

    private Map<String, Object> videoItem(User u, Video v) {
        return obj("course_id", v.course.id, "course", v.course.id, "video_id", v.id, "videoname", v.name, "video_summary", v.summary,
                "video_thumbnail", media(v.thumbnail), "video_url", media(v.file), "is_locked", videoLocked(u, v) ? "1" : "0",
                "watched_video", watched(u, v) ? "1" : "0", "quiz_count", v.quizzes.size(), "quiz_cleared", clearedText(u, v),
                "points", v.points, "chap_id", v.chapter.id, "module_id", v.module.id, "is_sequential", v.course.is_sequential,
                "profile", v.course.profile);
    }

    private Map<String, Object> quizJson(User u, Quiz q) {
        Map<String, Object> m = obj("quiz_id", q.id, "course_id", q.course.id, "name", q.name, "is_quizLocked", quizLocked(u, q) ? "1" : "0",
                "total_count", q.questions.size(), "question_ids", questionIds(q), "profile", q.course.profile, "main_questions", questionsJson(q));
        if (q.module != null) m.put("module_id", q.module.id);
        if (q.chapter != null) m.put("chapter_id", q.chapter.id);
        m.put("watch_" + q.kind + "_quiz", quizDone(u, q) ? "1" : "0");
        return m;
    }

    private Map<String, Object> row(String tag, Module m, Chapter ch, User u) {
        Map<String, Object> r = obj("celltag", tag, "module_id", m == null ? "" : m.id);
        if (m != null) r.put("module", obj("module_name", m.name, "module_no", m.no,
                "is_locked", m.chapters.stream().flatMap(c -> c.videos.stream()).allMatch(v -> videoLocked(u, v)) ? "1" : "0"));
        if (ch != null) r.put("chapter", obj("chap_id", ch.id, "module_id", m.id, "course_id", ch.videos.isEmpty() ? "" : ch.videos.get(0).course.id,
                "chap_no", ch.no, "chap_name", ch.name, "is_locked", ch.videos.stream().allMatch(v -> videoLocked(u, v)) ? "1" : "0"));
        return r;
    }

    // ------------------------------------------------------------------ learning: handlers

    private Map<String, Object> myCourses(P p) {
        User u = users.get(p.get("userid"));
        if (u == null || !u.active) return fail("Please log in to see your courses");
        List<Object> mine = new ArrayList<>(), badges = new ArrayList<>(), ach = new ArrayList<>(), pts = new ArrayList<>();
        for (String cid : u.courses) {
            Course c = courses.get(cid);
            if (c == null || c.libraryOnly) continue;
            long daysLeft = 0;
            try { daysLeft = Math.max(0, LocalDate.now().until(LocalDate.parse(c.enddate), java.time.temporal.ChronoUnit.DAYS)); } catch (Exception ignored) { }
            mine.add(obj("id", c.id, "shortname", c.shortname, "fullname", c.fullname, "status", daysLeft > 0 ? "1" : "0",
                    "watch", courseVideos(c).stream().anyMatch(v -> watched(u, v)) ? "1" : "0",
                    "course_percentage", pct(courseProgress(u, c), 100), "modules_completed", c.modules.stream().filter(m -> moduleDone(u, m)).count(),
                    "total_modules", c.modules.size(), "enddate", c.enddate, "expirydate", c.enddate, "show_quiz", c.quiz != null ? "1" : "0",
                    "course_summary", c.summary, "company_name", c.company, "type", c.course_type, "days_left", daysLeft));
            boolean done = u.completedCourses.contains(c.id);
            badges.add(obj("id", c.id, "badge_name", c.badge_name, "course_summary", c.summary, "locked", done ? "0" : "1"));
            if (done) ach.add(obj("id", c.id, "name", "Certificate: " + c.fullname, "download_url", base.get() + "/certificate/" + u.id + "/" + c.id,
                    "allow_download", "1"));
        }
        List<PointEntry> ledger = new ArrayList<>(u.ledger.values());
        Collections.reverse(ledger);
        for (PointEntry e : ledger) pts.add(obj("action_name", e.action_name, "points", e.points));
        Map<String, Object> top = obj("total_course_count", mine.size(), "points", totalPoints(u),
                "badges", u.completedCourses.size(), "achievements", ach.size());
        return ok(mine.isEmpty() ? "You are not enrolled in any course yet" : "",
                obj("toplevel_values", top, "my_courses", mine, "badges", badges, "achievements", ach, "points", pts));
    }

    private Map<String, Object> sendCertificate(P p) {
        User u = users.get(p.get("userid"));
        if (u == null) return fail("Unknown user");
        String url = p.get("s3_name");
        for (String cid : u.completedCourses)
            if (url.endsWith("/certificate/" + u.id + "/" + cid)) {
                String mail = "[mail to " + u.personal_email + "] " + p.get("name") + ": " + url;
                System.out.println(mail);
                outbox.add(mail);
                return ok("The certificate has been sent to " + u.personal_email);
            }
        return fail("No such certificate for this user");
    }

    private Map<String, Object> courseDetails(P p) {
        Course c = courses.get(p.get("id"));
        if (c == null) return fail("Course not found");
        User u = users.get(p.get("userid"));
        String filter = nonId(p.get("module_id")) ? null : p.get("module_id");
        if (filter != null && c.modules.stream().noneMatch(m -> m.id.equals(filter))) return fail("Module not found in this course");
        List<Object> rows = new ArrayList<>();
        for (Module m : c.modules) {
            if (filter != null && !m.id.equals(filter)) continue;
            for (int ci = 0; ci < m.chapters.size(); ci++) {
                Chapter ch = m.chapters.get(ci);
                for (int vi = 0; vi < ch.videos.size(); vi++) {
                    String tag = ci == 0 && vi == 0 ? "1" : vi == 0 ? "5" : "2";
                    boolean last = vi == ch.videos.size() - 1;
                    Map<String, Object> r = row(tag, m, ch, u);
                    r.put("video", videoItem(u, ch.videos.get(vi)));
                    if (last && ch.quiz != null && tag.equals("2")) { r.put("celltag", "3"); r.put("chapter_quiz", quizJson(u, ch.quiz)); }
                    rows.add(r);
                    if (last && ch.quiz != null && !tag.equals("2")) {
                        Map<String, Object> q = row("4", m, ch, u);
                        q.put("chapter_quiz", quizJson(u, ch.quiz));
                        rows.add(q);
                    }
                }
            }
            if (m.quiz != null) { Map<String, Object> r = row("6", m, null, u); r.put("module_quiz", quizJson(u, m.quiz)); rows.add(r); }
        }
        if (filter == null && c.quiz != null) { Map<String, Object> r = row("7", null, null, u); r.put("course_quiz", quizJson(u, c.quiz)); rows.add(r); }
        List<Object> drop = new ArrayList<>();
        drop.add(obj("Modulevalue", "0", "Modulename", "All modules"));
        for (Module m : c.modules) drop.add(obj("Modulevalue", m.id, "Modulename", "Module " + m.no + ": " + m.name));
        List<Chapter> chs = c.modules.stream().flatMap(m -> m.chapters.stream()).collect(Collectors.toList());
        long chDone = chs.stream().filter(ch -> chapterDone(u, ch)).count(), mDone = c.modules.stream().filter(m -> moduleDone(u, m)).count();
        double progress = courseProgress(u, c);
        int earned = u == null ? 0 : coursePoints(u, c), total = coursePointsTotal(c);
        long participants = users.values().stream().filter(x -> x.active && x.courses.contains(c.id)).count();
        return ok("", obj("id", c.id, "fullname", c.fullname, "shortname", c.shortname, "course_summary", c.summary,
                "is_sequential", c.is_sequential, "course_completed", Math.round(progress), "course_percentage", pct(progress, 100),
                "chapter_completed", chDone + "/" + chs.size(), "chapter_percentage", pct(chDone, chs.size()),
                "modules_completed", mDone + "/" + c.modules.size(), "modules_percentage", pct(mDone, c.modules.size()),
                "points_earned", earned, "points_earned_total", total, "points_percentage", pct(earned, total),
                "participants", participants, "show_quiz", "1", "Sections", c.modules.size(), "show_course_quiz", c.quiz != null ? "1" : "0",
                "show_conference", confs.values().stream().anyMatch(x -> c.id.equals(x.course_id)) ? "1" : "0",
                "module_drop_down", drop, "main_course", rows));
    }

    private Map<String, Object> videoDetails(P p) {
        Video v = videos.get(p.get("id"));
        if (v == null) return fail("Video not found");
        User u = users.get(p.get("userid"));
        if (u != null && videoLocked(u, v)) return fail("Complete the previous video to watch this one");
        List<Object> quiz = new ArrayList<>(), dots = new ArrayList<>();
        for (Quiz q : v.quizzes) {
            String right = quizCleared(u, q) ? "1" : "0";
            quiz.add(obj("quiz_id", q.id, "name", q.name, "quiz_no", q.no, "timeopen", q.time, "backto_x_time", Math.max(0, q.time - 10),
                    "is_quiz_correct", right, "allowed_to_move", "1", "question_ids", questionIds(q), "total_count", q.questions.size(),
                    "main_questions", questionsJson(q)));
            dots.add(obj("quiz_time", q.time, "is_quiz_correct", right));
        }
        return ok("", obj("id", v.id, "videoname", v.name, "video_summary", v.summary, "videoduration", v.duration,
                "course_id", v.course.id, "module_id", v.module.id, "video_thumbnail", media(v.thumbnail), "video_url", media(v.file),
                "with_quiz", v.quizzes.isEmpty() ? "0" : "1", "points", v.points, "unique_key", v.unique_key,
                "total_quiz", v.quizzes.size(), "quiz_cleared", clearedText(u, v), "quiz_dot_array", dots, "main_quiz", quiz));
    }

    /** get_course_attempt_status (in-video quiz) and course_quiz_attempt (chapter/module/course quiz). */
    private Map<String, Object> attempt(P p) {
        Quiz q = quizzes.get(p.get("quiz_id"));
        if (q == null) return fail("Quiz not found");
        if (!nonId(p.get("course_id")) && !q.course.id.equals(p.get("course_id"))) return fail("This quiz is not part of the course");
        Question x = q.questions.stream().filter(y -> y.id.equals(p.get("quiz_question_id"))).findFirst().orElse(null);
        if (x == null) return fail("This question is not part of the quiz");
        Set<String> chosen = new HashSet<>(split(p.get("quiz_question_ans_id")));
        Set<String> all = x.options.stream().map(o -> o.id).collect(Collectors.toSet());
        Set<String> right = x.options.stream().filter(o -> o.correct).map(o -> o.id).collect(Collectors.toSet());
        if (chosen.isEmpty()) return fail("Please choose an answer");
        if (!all.containsAll(chosen)) return fail("Unknown answer for this question");
        boolean correct = x.multi ? chosen.equals(right) : chosen.size() == 1 && right.containsAll(chosen);
        String verdict = correct ? "Correct answer" : "Wrong answer";
        if (nonId(p.get("userid")) && p.get("token").isEmpty())
            return ok(verdict + ". Log in to save your progress.", obj("header", correct ? "correct" : "wrong", "subtitle", "0"));
        User u = auth(p);
        if (u == null) return fail(SESSION);
        enroll(u, q.course);
        u.answers.computeIfAbsent(q.id, k -> new HashMap<>()).put(x.id, correct);
        u.lastQuizByKind.put(q.kind, q.id);
        int gained = 0;
        if (correct && u.correctOnce.add(x.id)) {
            gained = q.points_per_answer;
            award(u, "quiz:" + q.id, quizAction(q), gained, q.course);
        }
        boolean completed = checkCourse(u, q.course);
        lock.notifyAll();
        return ok(verdict + (gained > 0 ? ". +" + gained + " points" : "") + (completed ? ". You have completed the course!" : ""),
                obj("id", x.id, "header", correct ? "correct" : "wrong", "subtitle", gained, "title", totalPoints(u)));
    }

    private static String quizAction(Quiz q) { return q.kind.equals("video") ? "Video quiz: " + q.name : q.name; }

    private Map<String, Object> videoCongrats(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Video v = videos.get(p.get("video_id"));
        if (v == null) return fail("Video not found");
        if (videoLocked(u, v)) return fail("Complete the previous video first");
        enroll(u, v.course);
        boolean first = !u.watched.contains(v.id);
        if (first) { u.watched.add(v.id); award(u, "video:" + v.id, "Watched: " + v.name, v.points, v.course); }
        boolean completed = checkCourse(u, v.course);
        String sub = first ? "You have earned " + v.points + " points" : "You have already earned the points for this video";
        if (completed) sub += " and completed " + v.course.fullname + " (+" + v.course.completion_points + " points)";
        return ok("Video completed", obj("header", "CONGRATULATIONS", "title", first ? "Awesome!" : "Well done!", "subtitle", sub));
    }

    private Map<String, Object> quizCongrats(User u, Quiz q) {
        long until = System.currentTimeMillis() + congratsWaitMillis;     // the last attempt may still be on its way
        while (!quizDone(u, q) && System.currentTimeMillis() < until) {
            try { lock.wait(Math.max(1, until - System.currentTimeMillis())); } catch (InterruptedException e) { break; }
        }
        int right = quizCorrect(u, q), n = q.questions.size();
        PointEntry e = u.ledger.get("quiz:" + q.id);
        int pts = e == null ? 0 : e.points;
        boolean done = u.completedCourses.contains(q.course.id);
        return ok(q.name, obj("header", right == n ? "CONGRATULATIONS" : "QUIZ COMPLETED", "title", right == n ? "Awesome!" : right > 0 ? "Good effort!" : "Keep learning!",
                "subtitle", "You answered " + right + " of " + n + " questions correctly and have earned " + pts + " points"
                        + (q.kind.equals("course") && done ? ". Course completed: badge " + q.course.badge_name + " earned" : "")));
    }

    private Map<String, Object> lastQuizCongrats(P p, String kind) {
        User u = byToken(p.get("token"));
        if (u == null) return fail(SESSION);
        Quiz q = quizzes.get(u.lastQuizByKind.getOrDefault(kind, ""));
        return q == null ? fail("You have not attempted a " + kind + " quiz yet") : quizCongrats(u, q);
    }

    private Map<String, Object> courseCongrats(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Course c = courses.get(p.get("course_id"));
        if (c == null || c.quiz == null) return fail("This course has no course quiz");
        if (!u.answers.containsKey(c.quiz.id)) return fail("You have not attempted the course quiz yet");
        return quizCongrats(u, c.quiz);
    }

    private boolean visible(Course c, String profile) {
        return profile.isEmpty() || "all".equalsIgnoreCase(c.profile) || c.profile.equalsIgnoreCase(profile);
    }

    private Map<String, Object> videoList(P p, boolean search) {
        User u = users.get(p.get("userid"));
        String profile = u != null ? u.profile : p.get("profile");
        String filter = search ? p.get("filter").trim() : "", name = search ? p.get("videoname").trim().toLowerCase() : "";
        List<Map<String, Object>> l = new ArrayList<>(), later = new ArrayList<>();
        for (Video v : videos.values()) {
            if (!visible(v.course, profile) || v.course.libraryOnly) continue;   // library-only courses stay off home and search
            boolean w = watched(u, v);
            if (filter.equalsIgnoreCase("watched") && !w || filter.equalsIgnoreCase("unwatched") && w) continue;
            if (filter.equalsIgnoreCase("with_quiz") && v.quizzes.isEmpty()) continue;
            if (courses.containsKey(filter) && !v.course.id.equals(filter)) continue;
            if (topics.containsKey(filter) && !courses.containsKey(filter) && !v.course.tags.contains(filter)) continue;
            if (!name.isEmpty() && !v.name.toLowerCase().contains(name) && !v.summary.toLowerCase().contains(name)) continue;
            (w && !search ? later : l).add(videoItem(u, v));   // home: unwatched first
        }
        l.addAll(later);
        return l.isEmpty() ? fail(search ? "No videos match your search" : "No videos available", l) : ok("", l);
    }

    private Map<String, Object> library(P p) {
        User u = users.get(p.get("userid"));
        String profile = u != null ? u.profile : p.get("profile"), filter = p.get("filter").trim().toLowerCase();
        List<String> tags = split(p.get("tag_cat")).stream().filter(t -> !nonId(t)).collect(Collectors.toList());
        List<Object> all = new ArrayList<>();
        for (Course c : courses.values()) {
            if (!visible(c, profile)) continue;
            if (!tags.isEmpty() && c.tags.stream().noneMatch(tags::contains)) continue;
            if (filter.equals("free") && !"0".equals(c.paid) || filter.equals("paid") && !"1".equals(c.paid)) continue;
            if (filter.equals("enrolled") && (u == null || !u.courses.contains(c.id))) continue;
            if (!filter.isEmpty() && !Arrays.asList("all", "free", "paid", "enrolled").contains(filter)
                    && !c.fullname.toLowerCase().contains(filter) && !c.shortname.toLowerCase().contains(filter)) continue;
            all.add(obj("id", c.id, "fullname", c.fullname, "shortname", c.shortname, "video_thumbnail", media(c.thumbnail),
                    "status", "1", "price", c.price, "is_published", "1", "course_type", c.course_type, "Paid", c.paid,
                    "startdate", c.startdate, "enddate", c.enddate, "show_quiz", c.quiz != null ? "1" : "0",
                    "Sections", c.modules.size(), "profile", c.profile));
        }
        int page = 1;
        try { page = Math.max(1, Integer.parseInt(p.get("page").trim())); } catch (NumberFormatException ignored) { }
        List<Object> slice = all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10));
        Map<String, Object> r = all.isEmpty() ? fail("No courses match your filter", slice) : ok("", new ArrayList<>(slice));
        r.put("total_records", String.valueOf(all.size()));
        return r;
    }

    private Map<String, Object> offlineVideos(P p) {
        List<Object> l = new ArrayList<>();
        for (String key : split(p.get("offline_data")))
            for (Video v : videos.values())
                if (v.unique_key.equals(key)) l.add(obj("video_id", v.id, "videoname", v.name, "unique_key", v.unique_key,
                        "video_summary", v.summary, "video_thumbnail", media(v.thumbnail)));
        return l.isEmpty() ? fail("No offline videos found", l) : ok("", l);
    }

    private Map<String, Object> leaderboard(P p) {
        User u = users.get(p.get("userid"));
        if (u == null || !u.active) return fail("Please log in to see the leaderboard");
        boolean company = p.get("filter").trim().equalsIgnoreCase("company");
        if (company && u.company.isEmpty()) return fail("Add your company e-mail to your profile to see the company board");
        List<User> board = users.values().stream().filter(x -> x.active && (!company || x.company.equalsIgnoreCase(u.company)))
                .sorted(Comparator.comparingInt((User x) -> -totalPoints(x)).thenComparing(x -> Integer.parseInt(x.id))).collect(Collectors.toList());
        Map<String, Integer> rank = new HashMap<>();
        for (int i = 0; i < board.size(); i++) {
            User x = board.get(i);
            rank.put(x.id, i > 0 && totalPoints(board.get(i - 1)) == totalPoints(x) ? rank.get(board.get(i - 1).id) : i + 1);
        }
        int page = 1;
        try { page = Math.max(1, Integer.parseInt(p.get("page").trim())); } catch (NumberFormatException ignored) { }
        List<Object> rows = new ArrayList<>();
        for (User x : board.subList(Math.min(board.size(), (page - 1) * 10), Math.min(board.size(), page * 10))) {
            int quizzesDone = (int) quizzes.values().stream().filter(q -> quizDone(x, q)).count();
            rows.add(obj("id", x.id, "fullname", x.fullname(), "profileImage", pic(x), "login_profile", label(x.profile), "profile", x.profile,
                    "points", totalPoints(x), "points_earned", totalPoints(x), "rank", rank.get(x.id), "badges", x.completedCourses.size(),
                    "badges_earned", x.completedCourses.size(), "course_completed", x.completedCourses.size(), "quiz_completed", quizzesDone,
                    "course_count", x.courses.size()));
        }
        int quizzesDone = (int) quizzes.values().stream().filter(q -> quizDone(u, q)).count();
        Map<String, Object> self = obj("id", u.id, "fullname", u.fullname(), "profileImage", pic(u), "points_earned", totalPoints(u),
                "point", totalPoints(u), "my_rank", rank.get(u.id), "course_completed", u.completedCourses.size(),
                "quiz_completed", quizzesDone, "badges_earned", u.completedCourses.size(), "course_count", u.courses.size());
        return with(ok(company ? "Company board: " + u.company : "Individual board", obj("self_details", self, "company_board", rows)),
                "total_records", board.size());
    }

    // ------------------------------------------------------------------ friends and notifications

    private Friendship rel(String a, String b) {
        for (Friendship f : friendships)
            if (f.from.equals(a) && f.to.equals(b) || f.from.equals(b) && f.to.equals(a)) return f;
        return null;
    }

    private List<User> friendsOf(String id) {
        List<User> l = new ArrayList<>();
        for (Friendship f : friendships)
            if ("accepted".equals(f.status) && (f.from.equals(id) || f.to.equals(id))) l.add(users.get(f.from.equals(id) ? f.to : f.from));
        l.removeIf(Objects::isNull);
        return l;
    }

    private List<User> blockedBy(String id) {
        List<User> l = new ArrayList<>();
        for (Friendship f : friendships)
            if ("blocked".equals(f.status) && id.equals(f.blocker)) l.add(users.get(f.from.equals(id) ? f.to : f.from));
        l.removeIf(Objects::isNull);
        return l;
    }

    private Map<String, Object> friendJson(User viewer, User x) {
        Friendship f = rel(viewer.id, x.id);
        String type = f == null ? "new" : "accepted".equals(f.status) ? "friend" : "blocked".equals(f.status) ? "blocked"
                : f.from.equals(viewer.id) ? "request_sent" : "request_received";
        String msg = f != null && "pending".equals(f.status) ? f.message : "Hi " + x.firstname + ", I would like to add you as a friend on KEPL.";
        return obj("id", x.id, "fullname", x.fullname(), "profile", label(x.profile), "country", countryName(x), "username", x.mobile,
                "message", msg, "profileImage", pic(x), "profile_image_path", pic(x), "request_type", type);
    }

    private Notification notify(User to, String type, User from, String text, String message, String confId) {
        Map<String, String> props = new LinkedHashMap<>();
        props.put("fullname", from.fullname()); props.put("notification_message", " " + text); props.put("message", message);
        props.put("profile", label(from.profile)); props.put("country", countryName(from)); props.put("profileImage", pic(from));
        props.put("friendid", from.id); props.put("username", from.mobile); props.put("conference_id", confId);
        Notification n = new Notification(++seq, to.id, type, props);
        notifications.add(n);
        return n;
    }

    private List<Notification> notifs(String userid) {
        List<Notification> l = notifications.stream().filter(n -> n.userid.equals(userid)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    private int unread(User u) { return (int) notifications.stream().filter(n -> n.userid.equals(u.id) && n.seq > u.lastSeenNotification).count(); }

    /** Marks the notification handled: by id if given, else the newest one of that type from that friend. */
    private void handled(User u, String notifId, String type, String fromId, String newType) {
        for (Notification n : notifs(u.id))
            if (notifId.isEmpty() ? type.equals(n.type) && fromId.equals(n.props.get("friendid")) : n.id.equals(notifId)) { n.type = newType; return; }
    }

    private Map<String, Object> inviteFriend(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        String key = p.get("mobile_email").trim();
        User x = key.contains("@") ? findByEmail(key) : findByMobile(key);
        if (x == null) return fail("No KEPL user found with this mobile number or e-mail");
        if (x == u) return fail("You cannot send a friend request to yourself");
        if (!x.active) return fail("This user's account is not active");
        Friendship f = rel(u.id, x.id);
        if (f != null && "blocked".equals(f.status)) return fail("You cannot send a friend request to this user");
        List<Object> l = new ArrayList<>();
        l.add(friendJson(u, x));
        return ok(f == null ? "User found" : "accepted".equals(f.status) ? x.fullname() + " is already your friend" : "A friend request is pending", l);
    }

    private Map<String, Object> friendAction(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        User x = users.get(p.get("friendid"));
        if (x == null) return fail("User not found");
        if (x == u) return fail("You cannot do this with yourself");
        Friendship f = rel(u.id, x.id);
        String action = p.get("user_action").trim().toLowerCase(), nid = p.get("notification_id");
        List<Object> data = new ArrayList<>();
        switch (action) {
            case "invite": {
                if (!x.active) return fail("This user's account is not active");
                if (f != null) return fail("blocked".equals(f.status) ? "You cannot send a friend request to this user"
                        : "accepted".equals(f.status) ? x.fullname() + " is already your friend"
                        : f.from.equals(u.id) ? "You have already sent a request to " + x.fullname()
                        : x.fullname() + " has already sent you a request. See your notifications.");
                f = new Friendship();
                f.from = u.id; f.to = x.id; f.status = "pending"; f.message = p.get("message").trim();
                friendships.add(f);
                notify(x, "invite", u, "sent you a friend request", f.message, "");
                data.add(friendJson(u, x));
                return ok("Your friend request has been sent to " + x.fullname(), data);
            }
            case "accept":
            case "ignore": {
                if (f == null || !"pending".equals(f.status) || !f.from.equals(x.id)) return fail("There is no pending friend request from " + x.fullname());
                if (action.equals("accept")) { f.status = "accepted"; notify(x, "accept", u, "accepted your friend request", "", ""); }
                else friendships.remove(f);
                handled(u, nid, "invite", x.id, action.equals("accept") ? "invite_accepted" : "invite_ignored");
                data.add(friendJson(u, x));
                return ok(action.equals("accept") ? "You are now friends with " + x.fullname() : "Friend request ignored", data);
            }
            case "block": {
                if (f != null && "blocked".equals(f.status)) return fail(x.fullname() + " is already blocked");
                if (f == null) { f = new Friendship(); f.from = u.id; f.to = x.id; friendships.add(f); }
                f.status = "blocked"; f.blocker = u.id;
                handled(u, nid, "invite", x.id, "invite_blocked");
                data.add(friendJson(u, x));
                return ok(x.fullname() + " has been blocked", data);
            }
            case "unblock": {
                if (f == null || !"blocked".equals(f.status) || !u.id.equals(f.blocker)) return fail(x.fullname() + " is not blocked by you");
                friendships.remove(f);
                data.add(friendJson(u, x));
                return ok(x.fullname() + " has been unblocked", data);
            }
            case "unfriend":
            case "remove": {
                if (f == null || !"accepted".equals(f.status)) return fail(x.fullname() + " is not your friend");
                friendships.remove(f);
                data.add(friendJson(u, x));
                return ok(x.fullname() + " has been removed from your friends", data);
            }
            default:
                return fail("Unknown action: " + action);
        }
    }

    private Map<String, Object> notificationList(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION, new ArrayList<>());
        List<Object> l = new ArrayList<>();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
        for (Notification n : notifs(u.id))
            l.add(obj("notification_id", n.id, "notif_type", n.type, "notif_properties", GSON.toJson(n.props),
                    "notif_time", f.format(LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(n.time), ZoneId.systemDefault()))));
        return l.isEmpty() ? fail("No notifications found", l) : ok("", l);
    }

    private Map<String, Object> setLastSeen(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION, new ArrayList<>());
        u.lastSeenNotification = seq;
        return ok("Notifications marked as seen", new ArrayList<>());
    }

    private Map<String, Object> notificationCount(P p) {
        User u = auth(p);
        if (u == null) return fail("Please log in", obj("notification_count", "0"));
        return ok("", obj("notification_count", unread(u)));
    }

    private Map<String, Object> friendsReply(P p, boolean blocked) {
        User u = auth(p);
        if (u == null) return fail(SESSION, new ArrayList<>());
        String s = p.get("search_text").trim().toLowerCase();
        List<Object> l = new ArrayList<>();
        for (User x : blocked ? blockedBy(u.id) : friendsOf(u.id))
            if (s.isEmpty() || x.fullname().toLowerCase().contains(s) || x.mobile.contains(digits(s).isEmpty() ? "\u0000" : digits(s))
                    || x.personal_email.toLowerCase().contains(s)) l.add(userData(x, false));
        return l.isEmpty() ? fail(blocked ? "You have not blocked anyone" : s.isEmpty() ? "You have no friends yet" : "No friends match your search", l) : ok("", l);
    }

    // ------------------------------------------------------------------ conferences

    private boolean canSee(User u, Conf c) {
        switch (c.type.toLowerCase()) {
            case "company": return !u.company.isEmpty() && u.company.equalsIgnoreCase(c.company);
            case "course": return u.courses.contains(c.course_id);
            default: return "all".equalsIgnoreCase(c.profile) || c.profile.equalsIgnoreCase(u.profile);
        }
    }

    private LinkedHashMap<String, Member> members(Conf c) { return members.get(c.id); }

    private String windowError(Conf c) {
        LocalDateTime now = LocalDateTime.now();
        try {
            if (!c.chattime.isEmpty() && now.isBefore(LocalDateTime.parse(c.chattime, WINDOW))) return c.name + " has not started yet. It starts at " + c.chattime;
            if (!c.chattime_end.isEmpty() && now.isAfter(LocalDateTime.parse(c.chattime_end, WINDOW))) return c.name + " has ended";
        } catch (Exception ignored) { }
        return null;
    }

    private String join(User u, Conf c) {
        if (!canSee(u, c)) return "You do not have access to " + c.name;
        String w = windowError(c);
        if (w != null) return w;
        Map<String, Member> m = members(c);
        if (!m.containsKey(u.id) && m.size() >= c.max_limit) return c.name + " is full. Please try again later.";
        Member x = m.computeIfAbsent(u.id, k -> new Member());
        x.joined = x.lastActivity = System.currentTimeMillis(); x.popupSent = 0;
        return null;
    }

    private Map<String, Object> confJson(Conf c) {
        return obj("id", c.id, "mongo_conference_id", c.id, "name", c.name, "profile", c.profile, "chattime", c.chattime,
                "chattime_end", c.chattime_end, "online_users", members(c).size(), "max_limit", c.max_limit);
    }

    private Map<String, Object> conferenceList(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Map<String, List<Object>> d = new LinkedHashMap<>();
        for (String t : new String[]{"global", "company", "course"}) d.put(t, new ArrayList<>());
        for (Conf c : confs.values()) if (canSee(u, c) && d.containsKey(c.type.toLowerCase())) d.get(c.type.toLowerCase()).add(confJson(c));
        return ok("", d);
    }

    private Map<String, Object> joinConference(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("conference_id"));
        if (c == null) return fail("Conference not found");
        String err = join(u, c);
        return err != null ? fail(err) : ok("You have joined " + c.name, c.id);
    }

    /** A chat row as MessageList reads it. */
    static class MessageRow {
        String username, fullname, profile_image_path, message, time, date;
        MessageRow(ChatMessage m, String pic) {
            profile_image_path = pic;
            LocalDateTime t = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(m.time), ZoneId.systemDefault());
            username = m.username; fullname = m.fullname; message = m.text; time = TIME.format(t); date = DATE.format(t);
        }
    }

    private Map<String, Object> getMessages(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("mongo_conference_id"));
        if (c == null) return fail("Conference not found");
        long cursor;
        try { cursor = Long.parseLong(p.get("last_seen_chat").trim()); } catch (NumberFormatException e) { cursor = 0; }
        long until = System.currentTimeMillis() + pollMillis;
        while (true) {
            if (!members(c).containsKey(u.id)) return fail("You are not in this conference");
            final long cur = cursor;
            List<ChatMessage> all = chats.get(c.id), fresh = all.stream().filter(m -> m.seq > cur).collect(Collectors.toList());
            if (cur == 0 && fresh.size() > 50) fresh = fresh.subList(fresh.size() - 50, fresh.size());
            long left = until - System.currentTimeMillis();
            if (!fresh.isEmpty() || left <= 0) {
                List<Object> rows = new ArrayList<>();
                for (ChatMessage m : fresh) rows.add(new MessageRow(m, users.containsKey(m.userid) ? pic(users.get(m.userid)) : ""));
                long last = fresh.isEmpty() ? cur : fresh.get(fresh.size() - 1).seq;
                return ok("", obj("conference_id", c.id, "total_online", members(c).size(), "last_message_seen", last, "message_list", rows));
            }
            try { lock.wait(left); } catch (InterruptedException e) { return fail("Server is stopping"); }
        }
    }

    private Map<String, Object> sendMessage(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("mongo_conference_id"));
        if (c == null) return fail("Conference not found");
        Member m = members(c).get(u.id);
        if (m == null) return fail("You are not in this conference");
        String text = p.get("message").trim();
        if (text.isEmpty()) return fail("Please type a message");
        ChatMessage cm = new ChatMessage(++seq, c.id, u, text);
        chats.get(c.id).add(cm);
        m.lastActivity = System.currentTimeMillis(); m.popupSent = 0;
        lock.notifyAll();
        return ok("Message sent", String.valueOf(cm.seq));
    }

    private Map<String, Object> leaveConference(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("conference_id"));
        if (c == null) return fail("Conference not found");
        if (members(c).remove(u.id) == null) return fail("You are not in " + c.name);
        lock.notifyAll();
        return ok("You have left " + c.name, "");
    }

    private Map<String, Object> idleCheck(P p) {
        User u = auth(p);
        if (u == null) return with(fail(SESSION), "show_popup", "0", "user_left", "1");
        Conf c = confs.get(p.get("conference_id"));
        Member m = c == null ? null : members(c).get(u.id);
        if (m == null) return with(ok("You are no longer in this conference"), "show_popup", "0", "user_left", "1");
        long now = System.currentTimeMillis();
        String w = windowError(c);
        if (w != null || (m.popupSent > 0 && now - m.popupSent > evictMillis)) {
            members(c).remove(u.id);
            lock.notifyAll();
            return with(ok(w != null ? w : "You were removed from " + c.name + " for being idle"), "show_popup", "0", "user_left", "1");
        }
        if (m.popupSent == 0 && now - m.lastActivity > idleMillis) {
            m.popupSent = now;
            return with(ok("You have been idle for a while. Do you want to stay in " + c.name + "?"), "show_popup", "1", "user_left", "0");
        }
        return with(ok(""), "show_popup", "0", "user_left", "0");
    }

    private Map<String, Object> stay(P p) {
        User u = auth(p);
        if (u == null) return with(fail(SESSION), "show_popup", "0", "user_left", "1");
        Conf c = confs.get(p.get("conference_id"));
        Member m = c == null ? null : members(c).get(u.id);
        if (m == null) return with(fail("You are no longer in this conference"), "show_popup", "0", "user_left", "1");
        m.lastActivity = System.currentTimeMillis(); m.popupSent = 0;
        return with(ok("Glad you are staying"), "show_popup", "0", "user_left", "0");
    }

    private Map<String, Object> reportAbuse(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("conference_id"));
        if (c == null) return fail("Conference not found");
        if (!members(c).containsKey(u.id)) return fail("You are not in " + c.name);
        String text = p.get("abuse_message").trim(), who = digits(p.get("abuse_username"));
        if (text.isEmpty()) return fail("Select the text you want to report");
        if (who.equals(u.mobile)) return fail("You cannot report your own message");
        ChatMessage found = chats.get(c.id).stream().filter(m -> m.username.equals(who) && m.text.toLowerCase().contains(text.toLowerCase()))
                .findFirst().orElse(null);
        if (found == null) return fail("We could not find that message in " + c.name);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("reporter", u.id); r.put("conference_id", c.id); r.put("type", p.get("type")); r.put("abused_userid", found.userid);
        r.put("message", found.text); r.put("selected", text); r.put("message_time", p.get("message_time"));
        abuseReports.add(r);
        outbox.add("[mail to admin] abuse report by " + u.fullname() + " in " + c.name + ": " + found.fullname + " wrote \"" + found.text + "\"");
        long against = abuseReports.stream().filter(x -> found.userid.equals(x.get("abused_userid"))).count();
        return ok("Your report has been sent to the admin", obj("notification_count", against));
    }

    private List<User> invitable(User u, Conf c) {
        return friendsOf(u.id).stream().filter(f -> f.active && canSee(f, c) && !members(c).containsKey(f.id)
                && invitations.stream().noneMatch(i -> i.conferenceId.equals(c.id) && i.to.equals(f.id) && i.status.equals("pending")))
                .collect(Collectors.toList());
    }

    private Map<String, Object> inviteCheck(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("conference_id"));
        if (c == null) return fail("Conference not found");
        if (!members(c).containsKey(u.id)) return fail("Join " + c.name + " before inviting friends");
        if (members(c).size() >= c.max_limit) return fail(c.name + " is full");
        if (invitable(u, c).isEmpty()) return fail("You have no friends who can be invited to " + c.name);
        return ok("", new ArrayList<>());
    }

    private Map<String, Object> conferenceFriendList(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION, new ArrayList<>());
        Conf c = confs.get(p.get("conference_id"));
        if (c == null) return fail("Conference not found", new ArrayList<>());
        List<Object> l = invitable(u, c).stream().map(f -> friendJson(u, f)).collect(Collectors.toList());
        return l.isEmpty() ? fail("No friends available to invite", l) : ok("", l);
    }

    private Map<String, Object> conferenceInvite(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("conference_id"));
        if (c == null) return fail("Conference not found");
        if (!members(c).containsKey(u.id)) return fail("Join " + c.name + " before inviting friends");
        List<User> allowed = invitable(u, c);
        List<String> names = new ArrayList<>();
        for (String id : split(p.get("friendid"))) {
            User f = users.get(id);
            if (f == null || !allowed.contains(f)) continue;
            Invitation i = new Invitation();
            i.conferenceId = c.id; i.from = u.id; i.to = f.id;
            String text = "invited you to join " + c.name;
            i.notificationId = notify(f, "conference_invite", u, text, text, c.id).id;
            invitations.add(i);
            names.add(f.fullname());
        }
        return names.isEmpty() ? fail("None of the selected friends can be invited") : ok("Invitation sent to " + String.join(", ", names), "");
    }

    private Invitation invitation(User u, Conf c, String notifId, String fromId) {
        for (int k = invitations.size() - 1; k >= 0; k--) {
            Invitation i = invitations.get(k);
            if (i.to.equals(u.id) && i.conferenceId.equals(c.id) && !i.status.equals("accepted")
                    && (i.notificationId.equals(notifId) || i.from.equals(fromId))) return i;
        }
        return null;
    }

    private Map<String, Object> joinNowData(User u, Conf c) {
        String t = c.type.isEmpty() ? "" : Character.toUpperCase(c.type.charAt(0)) + c.type.substring(1).toLowerCase();
        return obj("type_of_conf", t, "conference_name", c.name, "last_seen_chat", "0", "max_limit", c.max_limit, "username", u.mobile, "userid", u.id);
    }

    private Map<String, Object> joinNow(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("conference_id"));
        Invitation i = c == null ? null : invitation(u, c, p.get("notification_id"), p.get("friendid"));
        if (i == null) return fail("This conference invitation is no longer valid");
        String err = join(u, c);
        if (err != null) return fail(err);
        i.status = "accepted";
        handled(u, i.notificationId, "conference_invite", i.from, "conference_invite_accepted");
        return ok("You have joined " + c.name, joinNowData(u, c));
    }

    /** Answers "false" on success too: the app shows the message and closes the screen only on "false". */
    private Map<String, Object> joinLater(P p) {
        User u = auth(p);
        if (u == null) return fail(SESSION);
        Conf c = confs.get(p.get("conference_id"));
        Invitation i = c == null ? null : invitation(u, c, p.get("notification_id"), p.get("friendid"));
        if (i == null) return fail("This conference invitation could not be found");
        i.status = "later";
        return fail("OK. You can join " + c.name + " later from your notifications.", joinNowData(u, c));
    }
}
