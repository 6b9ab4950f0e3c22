/*
 * PublisherServer: a stand-in for the magazine publisher's server, for tests and for trying the
 * app on a desk. It is a plain stand-in for the sign-in service (/login, /forgot, /changepass,
 * checked against accounts.txt; no mail is sent) and a working replacement for the covers and
 * issues download (/covers, /issue), which it builds from its data folder at request time.
 * Each request posts its parameters as a form body; the url's query is not read.
 * It listens on 127.0.0.1 only and uses the JDK alone.
 *
 * Data folder (read again on every request, so issues can be added while it runs):
 *   accounts.txt   one account a line: "<user name> <password>"; /changepass rewrites it.
 *   catalogue.txt  one released issue a line, fields separated by '|' ('#' starts a comment):
 *                  release stamp (yyyy-MM-dd HH:mm:ss, compared as text) | IssueFolderPath |
 *                  IssueTitle | IssueDate (MM-dd-yyyy) | CoverImagePath | NumberOfPages | TOC |
 *                  FileNameStr
 *   issues/<IssueFolderPath>/           the issue's files; /issue sends them zipped (no content if none)
 *   covers/Thumb_<CoverImagePath>.jpg   the cover thumbnails; /covers sends them
 *   later/         one more issue laid out the same way, not served. To simulate a new release,
 *                  on a copy of the data folder, run inside it:
 *                  cp -r later/issues later/covers . && grep -v '^#' later/catalogue.txt >> catalogue.txt
 *
 * Run: java org.sylenex.stubs.PublisherServer [port, default 8089] [data folder, default stubs/data]
 */
package org.sylenex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PublisherServer {

    /** One line of catalogue.txt. */
    record Issue(String stamp, String folder, String title, String date, String cover,
                 int pages, int toc, String fileName) {}

    private final HttpServer server;
    private final File dataDir;

    private PublisherServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving dataDir on 127.0.0.1:port (port 0 picks a free port). */
    public static PublisherServer start(int port, File dataDir) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PublisherServer p = new PublisherServer(s, dataDir);
        s.createContext("/", p::handle);
        s.start();
        return p;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        PublisherServer p = start(port, data);
        System.out.println("PublisherServer: http://127.0.0.1:" + p.port() + "/ serving " + data.getAbsolutePath());
        Thread.currentThread().join();
    }

    // One request at a time: /changepass rewrites accounts.txt.
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            switch (ex.getRequestURI().getPath()) {
                case "/login" -> login(ex, q);
                case "/forgot" -> text(ex, 200, accounts().containsKey(q.get("un")) ? "response=1" : "response=0");
                case "/changepass" -> changePassword(ex, q);
                case "/covers" -> covers(ex, q);
                case "/issue" -> issue(ex, q);
                default -> text(ex, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                text(ex, 500, "server error: " + e);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
            // the form body is left out of the log: it carries the password
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + ex.getResponseCode());
        }
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        if (signedIn(q))
            text(ex, 200, "user=" + URLEncoder.encode(q.get("un"), UTF_8) + "&subscription=active&response=1");
        else
            text(ex, 200, "response=0");
    }

    private void changePassword(HttpExchange ex, Map<String, String> q) throws IOException {
        String un = q.get("un"), npw = q.getOrDefault("npw", "");
        if (!signedIn(q) || npw.isBlank() || npw.contains("\n") || npw.contains("\r")) {
            text(ex, 200, "response=0");
            return;
        }
        File f = new File(dataDir, "accounts.txt");
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), UTF_8)) {
            String[] a = line.trim().split(" ", 2);
            out.add(a[0].equals(un) ? un + " " + npw : line);
        }
        Files.write(f.toPath(), out, UTF_8);
        text(ex, 200, "response=1");
    }

    private void covers(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!signedIn(q)) {
            text(ex, 401, "unauthorized");
            return;
        }
        List<Issue> all = catalogue();
        List<Issue> newer = newer(all, q.get("newinstallation"), q.getOrDefault("prevUpdate", ""));
        if (newer.isEmpty()) {
            ex.sendResponseHeaders(204, -1);
            return;
        }
        String latest = all.get(all.size() - 1).stamp();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "IssueInfoForNewInstallation.plist", plist(all));
            put(zip, "IssueInfoForNewReleases.plist", plist(newer));
            for (Issue i : newer) {
                String thumb = "Thumb_" + i.cover() + ".jpg";
                put(zip, thumb, Files.readAllBytes(new File(dataDir, "covers/" + thumb).toPath()));
            }
            put(zip, "CoverPrevUpdateForNewInstallation.txt", (latest + "\n").getBytes(UTF_8));
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    /** The one rule for what /covers sends: issues released after the client's last stamp. */
    static List<Issue> newer(List<Issue> all, String newInstallation, String prevUpdate) {
        String since = "1".equals(newInstallation) ? "" : prevUpdate;
        return all.stream().filter(i -> i.stamp().compareTo(since) > 0).collect(Collectors.toList());
    }

    private void issue(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("issuf", "");
        boolean known = catalogue().stream().anyMatch(i -> i.folder().equals(id));
        Path dir = new File(dataDir, "issues/" + id).toPath();
        if (!signedIn(q) || !known || !Files.isDirectory(dir)) {
            text(ex, 404, "no such issue");
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            if (files.noneMatch(Files::isRegularFile)) {
                ex.sendResponseHeaders(204, -1);
                return;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                // The app's unzip splits entry names on backslashes, so folders are joined with '\'
                String name = dir.relativize(p).toString().replace(File.separatorChar, '\\');
                put(zip, name, Files.readAllBytes(p));
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    // ---- data folder ----

    private Map<String, String> accounts() throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), UTF_8)) {
            String[] a = line.trim().split(" ", 2);
            if (a.length == 2 && !a[0].startsWith("#"))
                m.put(a[0], a[1].trim());
        }
        return m;
    }

    private boolean signedIn(Map<String, String> q) throws IOException {
        String pw = accounts().get(q.getOrDefault("un", ""));
        return pw != null && pw.equals(q.get("pw"));
    }

    /** The released issues, oldest release first. */
    private List<Issue> catalogue() throws IOException {
        List<Issue> list = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "catalogue.txt").toPath(), UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#"))
                continue;
            String[] f = line.split("\\|");
            if (f.length != 8)
                throw new IOException("catalogue.txt: expected 8 fields in: " + line);
            for (int k = 0; k < f.length; k++)
                f[k] = f[k].trim();
            if (!f[1].matches("[A-Za-z0-9_-]+"))
                throw new IOException("catalogue.txt: bad IssueFolderPath in: " + line);
            list.add(new Issue(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), Integer.parseInt(f[6]), f[7]));
        }
        list.sort(Comparator.comparing(Issue::stamp));
        return list;
    }

    /** The cover list as an XML property list: an array of one dict per issue. */
    static byte[] plist(List<Issue> issues) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
        for (Issue i : issues) {
            s.append("\t<dict>\n");
            entry(s, "IssueFolderPath", "string", i.folder());
            entry(s, "IssueTitle", "string", i.title());
            entry(s, "IssueDate", "string", i.date());
            entry(s, "CoverImagePath", "string", i.cover());
            entry(s, "NumberOfPages", "integer", String.valueOf(i.pages()));
            entry(s, "TOC", "integer", String.valueOf(i.toc()));
            entry(s, "FileNameStr", "string", i.fileName());
            s.append("\t</dict>\n");
        }
        return s.append("</array>\n</plist>\n").toString().getBytes(UTF_8);
    }

    private static void entry(StringBuilder s, String key, String type, String value) {
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        s.append("\t\t<key>").append(key).append("</key>\n\t\t<").append(type).append('>')
                .append(v).append("</").append(type).append(">\n");
    }

    // ---- HTTP and zip helpers ----

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null)
            return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(UTF_8));
    }

    // Always a fixed length: the app divides its progress by getContentLength().
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            ex.getResponseBody().write(body);
    }
}
