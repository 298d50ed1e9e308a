// Stand-in for the Google Drive v3 server, which can't be reached here: a small HTTP server on
// loopback that keeps files for real (in memory, and in a folder when one is given) and answers
// the calls GoogleDriveHelper makes through the real Drive client: files list with the query forms
// SyncWorker sends, get (metadata or alt=media), create (folders, multipart uploads), update
// (content, addParents/removeParents) and delete. GoogleAccountCredential's stand-in points the
// client here through the system property "multinotes.drive.url".
// Run: java -cp target/classes:<gson jar> drivestub.DriveServer <port> [folder]
package drivestub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    public static class Entry {
        public String id;
        public String name;
        public String mimeType;
        public List<String> parents = new ArrayList<>();
        public boolean trashed;
        transient byte[] content = new byte[0];
    }

    private final Gson mGson = new Gson();
    private final Map<String, Entry> mFiles = new LinkedHashMap<>();
    private final File mFolder;
    private final HttpServer mServer;

    public DriveServer(int port, File folder) throws IOException {
        mFolder = folder;
        if (folder != null) load();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        DriveServer server = new DriveServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        server.start();
        System.out.println("Drive stand-in at " + server.getUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The base address to put in the system property "multinotes.drive.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized List<Entry> files() {
        return new ArrayList<>(mFiles.values());
    }

    public synchronized byte[] content(String id) {
        return mFiles.get(id).content;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any token that starts with "Bearer " is accepted; the real Drive API checks the
            // OAuth token and answers 401 for an invalid one.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "Login required");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override : ex.getRequestMethod();
            boolean upload = path.startsWith("/upload/");
            String rest = path.substring(path.indexOf("/drive/v3/files") + "/drive/v3/files".length());
            String id = rest.startsWith("/") ? rest.substring(1) : null;
            if (id == null && method.equals("GET")) {
                list(ex, query.get("q"));
            } else if (id == null && method.equals("POST")) {
                Entry e = new Entry();
                e.id = UUID.randomUUID().toString().replace("-", "");
                write(e, ex, upload, query.get("uploadType"));
                mFiles.put(e.id, e);
                save(e);
                json(ex, 200, e);
            } else if (id != null && !mFiles.containsKey(id)) {
                error(ex, 404, "File not found: " + id);
            } else if (method.equals("GET")) {
                Entry e = mFiles.get(id);
                if ("media".equals(query.get("alt"))) send(ex, 200, e.content, e.mimeType);
                else json(ex, 200, e);
            } else if (method.equals("PATCH") || method.equals("PUT")) {
                Entry e = mFiles.get(id);
                write(e, ex, upload, query.get("uploadType"));
                // Each parameter's value is added or removed as one parent ID; the real API takes
                // a comma-separated list of IDs in addParents and removeParents.
                if (query.containsKey("addParents")) e.parents.add(query.get("addParents"));
                if (query.containsKey("removeParents")) e.parents.remove(query.get("removeParents"));
                save(e);
                json(ex, 200, e);
            } else if (method.equals("DELETE")) {
                delete(id);
                send(ex, 204, null, null);
            } else {
                error(ex, 400, "Unsupported: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    /** Applies a request body: JSON metadata, a bare upload, or multipart/related metadata + content. */
    private void write(Entry e, HttpExchange ex, boolean upload, String uploadType) throws IOException {
        byte[] body = body(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!upload) {
            if (body.length > 0) meta(e, new String(body, StandardCharsets.UTF_8));
        } else if ("media".equals(uploadType)) {
            e.content = body;
        } else {
            // Every upload whose uploadType is not media is parsed as multipart/related; the real
            // API also offers uploadType=resumable, which this stub does not follow.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            List<byte[]> parts = split(body, boundary.getBytes(StandardCharsets.ISO_8859_1));
            meta(e, new String(partBody(parts.get(0)), StandardCharsets.UTF_8));
            if (parts.size() > 1) e.content = partBody(parts.get(1));
        }
    }

    private void meta(Entry e, String json) {
        JsonObject o = mGson.fromJson(json, JsonObject.class);
        if (o == null) return;
        if (o.has("name")) e.name = o.get("name").getAsString();
        if (o.has("mimeType")) e.mimeType = o.get("mimeType").getAsString();
        // Parents in the JSON body are appended on updates as well as creates; the real API
        // rejects parents in an update body and takes them only through addParents and
        // removeParents.
        if (o.has("parents")) o.getAsJsonArray("parents").forEach(p -> e.parents.add(p.getAsString()));
        if (o.has("trashed")) e.trashed = o.get("trashed").getAsBoolean();
    }

    private void delete(String id) {
        for (Entry child : new ArrayList<>(mFiles.values())) {
            if (child.parents.contains(id)) delete(child.id);
        }
        mFiles.remove(id);
        if (mFolder != null) {
            new File(mFolder, id + ".meta").delete();
            new File(mFolder, id + ".bin").delete();
        }
    }

    private void list(HttpExchange ex, String q) throws IOException {
        // All matches come back in one response with no nextPageToken, each with parents; the real
        // API pages its results and leaves parents out unless the fields parameter asks for them.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Entry e : mFiles.values()) {
            if (q == null || matches(e, q)) {
                Map<String, Object> m = new HashMap<>();
                m.put("id", e.id);
                m.put("name", e.name);
                m.put("mimeType", e.mimeType);
                m.put("parents", e.parents);
                out.add(m);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("files", out);
        send(ex, 200, mGson.toJson(result).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** Drive v3 query terms joined by "and": name/mimeType = or contains, 'x' in parents, trashed, fullText contains. */
    boolean matches(Entry e, String q) {
        // Only terms joined by and are understood; the real query language also has or, not,
        // parentheses and operators such as !=. Name contains is a substring test here, while the
        // real API matches name terms by prefix.
        for (String term : terms(q)) {
            String t = term.trim();
            if (t.matches("'.*' in parents")) {
                if (!e.parents.contains(literal(t.substring(0, t.lastIndexOf(" in "))))) return false;
            } else if (t.startsWith("trashed")) {
                if (e.trashed != t.endsWith("true")) return false;
            } else {
                String field = t.substring(0, t.indexOf(t.contains(" contains ") ? " contains " : "=")).trim();
                String value = literal(t.substring(t.indexOf('\'')));
                String actual = field.equals("name") ? e.name : field.equals("mimeType") ? e.mimeType
                        : new String(e.content, StandardCharsets.UTF_8);
                if (actual == null) return false;
                if (t.contains(" contains ") ? !actual.contains(value) : !actual.equals(value)) return false;
            }
        }
        return true;
    }

    /** Splits at " and " outside quoted strings. */
    private static List<String> terms(String q) {
        List<String> terms = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\') i++;
            else if (c == '\'') quoted = !quoted;
            else if (!quoted && q.startsWith(" and ", i)) {
                terms.add(q.substring(start, i));
                start = i + 5;
            }
        }
        terms.add(q.substring(start));
        return terms;
    }

    private static String literal(String quoted) {
        String s = quoted.trim();
        return s.substring(1, s.length() - 1).replace("\\'", "'").replace("\\\\", "\\");
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The parts between the boundary lines of a multipart body. */
    private static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= body.length - boundary.length; i++) {
            boolean hit = true;
            for (int j = 0; j < boundary.length && hit; j++) hit = body[i + j] == boundary[j];
            if (!hit) continue;
            if (start >= 0) {
                int end = i;
                if (end >= 2 && body[end - 2] == '\r') end -= 2;
                byte[] part = new byte[end - start];
                System.arraycopy(body, start, part, 0, part.length);
                parts.add(part);
            }
            start = i + boundary.length;
            i = start - 1;
        }
        return parts;
    }

    /** A part's content, after its headers. */
    private static byte[] partBody(byte[] part) {
        for (int i = 0; i + 3 < part.length; i++) {
            if (part[i] == '\r' && part[i + 1] == '\n' && part[i + 2] == '\r' && part[i + 3] == '\n') {
                byte[] out = new byte[part.length - i - 4];
                System.arraycopy(part, i + 4, out, 0, out.length);
                return out;
            }
        }
        return new byte[0];
    }

    private void json(HttpExchange ex, int code, Entry e) throws IOException {
        send(ex, code, mGson.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        String body = "{\"error\":{\"code\":" + code + ",\"message\":" + mGson.toJson(message) + "}}";
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private void save(Entry e) throws IOException {
        if (mFolder == null) return;
        mFolder.mkdirs();
        Files.write(new File(mFolder, e.id + ".meta").toPath(), mGson.toJson(e).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mFolder, e.id + ".bin").toPath(), e.content);
    }

    private void load() throws IOException {
        File[] metas = mFolder.listFiles((d, n) -> n.endsWith(".meta"));
        if (metas == null) return;
        for (File f : metas) {
            Entry e = mGson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Entry.class);
            File bin = new File(mFolder, e.id + ".bin");
            e.content = bin.exists() ? Files.readAllBytes(bin.toPath()) : new byte[0];
            mFiles.put(e.id, e);
        }
    }
}
