// Stand-in update server (stubs/): the app's update host can't be reached here, so this small server
// answers the app's status check (GET .../update.php?...&dlc_version_current=N) from the data package
// it serves, and serves that package, honouring a "Range: bytes=N-" request header.
//
// Run: java stubs/update-server/UpdateServer.java <package.zip> <port>
// and start the app with -Dberlinwall.update.url=http://127.0.0.1:<port>/update.php
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateServer {

    private final Path mPackage;
    private final int mVersion;
    private final HttpServer mServer;

    public UpdateServer(Path pkg, int port) throws IOException {
        mPackage = pkg;
        mVersion = readVersion(pkg);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/update.php", this::statusCheck);
        mServer.createContext("/" + pkg.getFileName(), this::download);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Serving " + args[0] + " (version " + server.mVersion + ") at " + server.statusUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The URL the app's status check goes to. */
    public String statusUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/update.php";
    }

    /** The first line of versions.txt in the package. */
    private static int readVersion(Path pkg) throws IOException {
        try (ZipFile zip = new ZipFile(pkg.toFile())) {
            ZipEntry entry = zip.getEntry("versions.txt");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8))) {
                return Integer.parseInt(in.readLine().trim());
            }
        }
    }

    private void statusCheck(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int current;
        try {
            current = Integer.parseInt(query.getOrDefault("dlc_version_current", ""));
        } catch (NumberFormatException e) {
            send(exchange, 400, "{\"status\":\"error\"}");
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body = mVersion > current
                ? "{\"status\":\"update\",\"dlc_url\":\"http://" + host + "/" + mPackage.getFileName()
                + "\",\"dlc_size\":\"" + Files.size(mPackage) + "\",\"dlc_version\":\"" + mVersion + "\"}"
                : "{\"status\":\"uptodate\"}";
        send(exchange, 200, body);
    }

    private void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        long size = Files.size(mPackage);
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
        }
        if (from > size) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        long length = size - from;
        exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile file = new RandomAccessFile(mPackage.toFile(), "r"); OutputStream out = exchange.getResponseBody()) {
            file.seek(from);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = file.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        exchange.close();
    }
}
