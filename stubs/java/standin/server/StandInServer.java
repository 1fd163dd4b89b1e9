/*
 * Each request goes through handle: the update file and files under signatures/ are served for any
 * method, and every other route must be a POST whose body becomes a map and whose decoded path
 * must equal one of the route constants. Sign-in adds a fresh token to a shared set that the
 * breach, rules, signature and report routes check before answering. start clears that set and the
 * stored reports, so tokens from an earlier run stop working. Every JSON answer carries success,
 * and each failure a message.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's cloud API (sign-in, breach lookup, detection rules, engine signature
 * files, cloud hash/package lookup, detection reports) and for the update-file server, on the
 * JDK's HTTP server. The app reaches each hidden URL here through app.util.ServerUrls as
 * server_url + "/" + URLEncoder.encode(hidden string as it stands); each route below is that
 * string copied from the code, never decoded. Answers come from the request and the files under
 * the data folder (formats in notes/server.md). Sign-in is a plain stand-in: any credentials get a
 * fresh token; a token it did not issue gets "Invalid token".
 */
public final class StandInServer {
    /** Token (sign-in): BreachCheckWorker:374, DownloadSignWorker:545, CloudReporter:78. */
    public static final String TOKEN = "lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf";
    /** Breach lookup: BreachCheckWorker:272. */
    public static final String BREACHES = "n`gf-gn_-kma,p_rqracrmpn,gn_--8qnrrf";
    /** Detection (life) rules: DownloadSignWorker:121. */
    public static final String RULES = "mdlg+cjsp+cdgj+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf";
    /** Engine signature files: DownloadSignWorker:355. */
    public static final String SIGNATURES = "lmgqpct+kmpd+qcjgd+cpsr_legq+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf";
    /** Cloud lookup and DeepDetective version: DownloadSignWorker:493, CloudReporter:386. */
    public static final String LOOKUP = "qhpk/ucju/ugicmecr/gxkvegvgf/rggf/vgi1krc1oqe0tcvuvegvqtr0krc11<urvvj";
    /** App detection report (logMalware): CloudReporter:175. */
    public static final String REPORT = "ogvk/ekvukvcvu/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj";
    /** File detection report (logThreat, logDetection): CloudReporter:249, 333. */
    public static final String FILE_REPORT = "ogvk/ekvukvcvu/gnkh/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj";

    private static final String FILES_PATH = "signatures/";
    private static final String UPDATE_PATH = "update.json";

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static File dataDir;

    private StandInServer() {
    }

    /** java -cp target/classes standin.server.StandInServer PORT [DATA_DIR (default stubs/data)] */
    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + ", data in " + dataDir.getAbsolutePath());
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port; forgets earlier tokens and reports. */
    public static synchronized int start(int port, File data) throws IOException {
        stop();
        dataDir = data;
        tokens.clear();
        reports.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The detection reports received since start, oldest first: the request fields plus "route". */
    public static List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            // The path is URL-decoded before matching, so each route constant is compared with the
            // decoded form of the request path.
            String route = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
            if (route.equals(UPDATE_PATH)) {
                sendFile(exchange, new File(dataDir, UPDATE_PATH), "application/json");
                return;
            }
            if (route.startsWith(FILES_PATH)) {
                String name = route.substring(FILES_PATH.length());
                File file = new File(dataDir, "signatures/" + name);
                // The version file, and any name with a folder part or a leading dot, gives 404.
                sendFile(exchange, safeName(name) && !name.equals("version") ? file : null, "application/octet-stream");
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 404, failure("Unknown route"));
                return;
            }
            Map<String, Object> request = readBody(exchange);
            Map<String, Object> answer;
            switch (route) {
                case TOKEN:
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    answer = map("success", true, "token", token);
                    break;
                case LOOKUP:
                    answer = lookup(request);
                    break;
                case BREACHES:
                case RULES:
                case SIGNATURES:
                case REPORT:
                case FILE_REPORT:
                    if (!tokens.contains(String.valueOf(request.get("token")))) answer = failure("Invalid token");
                    else if (route.equals(BREACHES)) answer = breaches(request);
                    else if (route.equals(RULES)) answer = rules(request);
                    else if (route.equals(SIGNATURES)) answer = signatures(request, exchange);
                    else answer = report(request, route);
                    break;
                default:
                    send(exchange, 404, failure("Unknown route"));
                    return;
            }
            send(exchange, 200, answer);
        } catch (IllegalArgumentException | ClassCastException e) {
            send(exchange, 400, failure("Bad request"));
        } catch (IOException e) {
            e.printStackTrace();
            send(exchange, 500, failure("Server error"));
        }
    }

    /** breaches/<address in lower case>.json holds the address's breach records as a JSON array. */
    private static Map<String, Object> breaches(Map<String, Object> request) throws IOException {
        if (!"breachedaccount".equals(request.get("service"))) return failure("Unknown service");
        String email = String.valueOf(request.get("parameter")).trim().toLowerCase(Locale.ROOT);
        File file = new File(dataDir, "breaches/" + email + ".json");
        String records = safeName(email) && file.isFile() ? read(file).trim() : "";
        return map("success", true, "response", records);
    }

    /** rules/index.txt: "name version [removed]" lines; rules/<name>.json holds each rule. */
    private static Map<String, Object> rules(Map<String, Object> request) throws IOException {
        long known = number(request.get("version"));
        long latest = 0;
        Map<String, Object> rules = new LinkedHashMap<>();
        List<Object> removed = new ArrayList<>();
        for (String line : lines(new File(dataDir, "rules/index.txt"))) {
            String[] fields = line.split("\\s+");
            long version = Long.parseLong(fields[1]);
            latest = Math.max(latest, version);
            // Example: with known version 5, index lines "a 4", "b 6" and "c 7 removed" give
            // latest 7, rules holding b and removed holding c.
            if (version <= known) continue;
            if (fields.length > 2 && fields[2].equals("removed")) removed.add(fields[0]);
            else rules.put(fields[0], map("rule_json", read(new File(dataDir, "rules/" + fields[0] + ".json"))));
        }
        return map("success", true, "version", String.valueOf(latest), "rules", rules, "removed-rules", removed);
    }

    /** signatures/version holds the set's version; every other file in signatures/ is part of the set. */
    private static Map<String, Object> signatures(Map<String, Object> request, HttpExchange exchange) throws IOException {
        File dir = new File(dataDir, "signatures");
        String latest = read(new File(dir, "version")).trim();
        String[] names = dir.list();
        List<Object> all = new ArrayList<>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) if (!name.equals("version") && new File(dir, name).isFile()) all.add(name);
        }
        // When the app already has the latest version (case ignored), files is empty while
        // file_list still names the whole set.
        boolean current = latest.equalsIgnoreCase(String.valueOf(request.get("version")));
        String host = exchange.getRequestHeaders().getFirst("Host");
        // Without a Host header the base URL falls back to the loopback address and the bound
        // port.
        if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
        return map("success", true, "latest_version", latest, "base_url", "http://" + host + "/signatures",
                "files", current ? new ArrayList<>() : all, "file_list", all);
    }

    /** cloud/hashes.txt and cloud/packages.txt: "key name" lines; cloud/version: the DeepDetective version. */
    private static Map<String, Object> lookup(Map<String, Object> request) throws IOException {
        Object key = request.get("key");
        if (key == null || key.toString().isEmpty()) return failure("Invalid key");
        Map<String, String> hashes = table(new File(dataDir, "cloud/hashes.txt"));
        Map<String, Object> result = map(
                "packages", hits(request.get("packages"), table(new File(dataDir, "cloud/packages.txt"))),
                "shas", hits(request.get("shas"), hashes),
                "md5s", hits(request.get("md5s"), hashes));
        return map("success", true, "version", read(new File(dataDir, "cloud/version")).trim(), "result", result);
    }

    private static Map<String, Object> report(Map<String, Object> request, String route) {
        request.put("route", route);
        reports.add(request);
        System.out.println("report " + Json.write(request));
        return map("success", true, "message", "Report received");
    }

    private static Map<String, Object> hits(Object commaJoined, Map<String, String> table) {
        Map<String, Object> hits = new LinkedHashMap<>();
        if (commaJoined == null) return hits;
        for (String item : commaJoined.toString().split(",")) {
            // Keys match case-insensitively, but the answer keeps each item as sent, only trimmed.
            String name = table.get(item.trim().toLowerCase(Locale.ROOT));
            if (name != null) hits.put(item.trim(), map("malware", name));
        }
        return hits;
    }

    private static Map<String, String> table(File file) throws IOException {
        Map<String, String> table = new HashMap<>();
        for (String line : lines(file)) {
            String[] fields = line.split("\\s+", 2);
            table.put(fields[0].toLowerCase(Locale.ROOT), fields.length > 1 ? fields[1] : "");
        }
        return table;
    }

    /** A JSON body is read as an object; any other body as form fields. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) return (Map<String, Object>) Json.parse(body);
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, failure("Not found"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells the JDK server that the answer has no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> failure(String message) {
        return map("success", false, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A single file name: no folder part and no leading dot. */
    private static boolean safeName(String name) {
        return !name.isEmpty() && !name.startsWith(".") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private static long number(Object value) {
        try {
            // Parsed as a double and then truncated, so "5.9" gives 5; null or any unparsable
            // value gives 0.
            return (long) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The file's non-blank lines without "#" comments; none when the file is missing. */
    private static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        if (!file.isFile()) return lines;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) lines.add(line);
        }
        return lines;
    }
}
