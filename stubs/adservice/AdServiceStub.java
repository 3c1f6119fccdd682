// Stand-in for the mAdCall ad service (config, status page, DND deactivation, ad metadata, ad files, impressions,
// barred check, registration edit, ad-file notice) and, through the proxy, for the web host of the app's network
// check. A small HTTP server on 127.0.0.1 that answers from the plain data files in its data folder (default
// stubs/adservice), read again for every request so a test can point it at a folder of its own:
//
//   request                                         answer
//   /ad_service/config.do, header page=status       status.xml
//   /ad_service/dnd.do (DND deactivation)           config.xml with dnd_registered FALSE
//   /ad_service/NAME.do (config, admeta, impression, booked, barred, reg_edit, notify, ...)
//                                                   NAME.xml, else NAME.txt; 404 if neither exists
//   /ads/FILE (ad files, "?ad_id=N")               ads/FILE; but ads/<FILE's stem>.<media_type_supported> if
//                                                   the app's media_type_supported header names an existing one
//   anything else, any host (e.g. www.google.com)   200 "OK"
//   (a proxied URL with no path at all, "http://www.google.com", is refused with 404 by the JDK server itself; the
//   app's network check only opens and closes that connection, which sends nothing)
//
// In .xml and .txt files ${base} becomes http://127.0.0.1:PORT. Every reply has a
// Content-Length, unless `chunked` is set: then every reply is sent chunked, without one. The app's fixed config URL http://config.example/ad_service/config.do? reaches the server through
// the JVM's -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; the URLs in config.xml name 127.0.0.1, which Java
// reaches without the proxy. Each request is printed as one line and kept in the public list `log`.
//
//   java -cp target/classes adservice.AdServiceStub [port (8080; 0 = any free)] [data folder (stubs/adservice)]
//   AdServiceStub server = AdServiceStub.start(0, dataDir); ... server.log ... server.stop();
package adservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class AdServiceStub {

    /** One request as the server saw it, with the reply it gave. */
    public static final class Request {
        /** GET, POST, ... */
        public final String method;
        /** The request target as sent: a path, or a whole URL when it came through the proxy. */
        public final String uri;
        /** The path without the query, e.g. /ad_service/config.do */
        public final String path;
        /** Every header, names in lower case, repeated values joined by ", ". */
        public final Map<String, String> headers;
        /** The body, as ISO-8859-1 text. */
        public final String body;
        /** The reply's status code. */
        public final int status;
        /** The data file that answered (relative to the data folder), or "" if none did. */
        public final String file;

        Request(String method, String uri, String path, Map<String, String> headers, String body, int status,
                String file) {
            this.method = method;
            this.uri = uri;
            this.path = path;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
            this.status = status;
            this.file = file;
        }

        /** A header's value (name in any case), or null. */
        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String toString() {
            return method + " " + (uri.startsWith("http") ? uri : path) + " rqid=" + header("rqid") + " body=" + body + " -> " + status
                    + (file.length() > 0 ? " " + file : "")
                    + ("true".equals(header("reg_request")) ? " headers=" + headers : "");
        }
    }

    /** Every request so far, oldest first. Synchronized: lock it while iterating. */
    public final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    /** Replies go out chunked, without a Content-Length (as a server may send them), while this is set. */
    public volatile boolean chunked;

    private final HttpServer server;
    private final ExecutorService workers;
    private final File dataDir;

    private AdServiceStub(HttpServer server, ExecutorService workers, File dataDir) {
        this.server = server;
        this.workers = workers;
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) answering from the data folder. */
    public static AdServiceStub start(int port, File dataDir) throws IOException {
        if (!new File(dataDir, "config.xml").isFile()) {
            throw new IOException("no config.xml in " + dataDir.getAbsolutePath());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "ad service stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        final AdServiceStub stub = new AdServiceStub(server, workers, dataDir);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.setExecutor(workers);
        server.start();
        return stub;
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String uri = exchange.getRequestURI().toString();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                StringBuilder value = new StringBuilder();
                for (String part : header.getValue()) {
                    value.append(value.length() > 0 ? ", " : "").append(part);
                }
                headers.put(header.getKey().toLowerCase(), value.toString());
            }
            String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");

            String[] file = new String[1];
            byte[] reply;
            int status = 200;
            try {
                reply = answer(path == null ? "/" : path, headers, file);
            } catch (IOException e) {
                status = 404;
                reply = (e.getMessage() + "\n").getBytes("UTF-8");
            }
            Request request = new Request(method, uri, path, headers, body, status, file[0] == null ? "" : file[0]);
            log.add(request);
            System.out.println("[ad service] " + request);

            String name = file[0] == null ? "" : file[0];
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml; charset=UTF-8"
                    : name.endsWith(".3gp") ? "video/3gpp" : name.startsWith("ads/") ? "application/octet-stream"
                    : "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, chunked ? 0 : reply.length == 0 ? -1 : reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } finally {
            exchange.close();
        }
    }

    // The reply's bytes; file[0] is set to the data file used. IOException: no data file for a known request.
    private byte[] answer(String path, Map<String, String> headers, String[] file) throws IOException {
        if (path.startsWith("/ad_service/") && path.endsWith(".do") && path.indexOf("..") < 0) {
            String name = path.substring("/ad_service/".length(), path.length() - ".do".length());
            if (name.equals("config") && "status".equalsIgnoreCase(headers.get("page"))) {
                return text("status.xml", file);
            }
            if (name.equals("dnd")) {
                String config = new String(text("config.xml", file), "UTF-8");
                return config.replaceAll("(?i)(<dnd_registered>)[^<]*(</dnd_registered>)", "$1FALSE$2")
                        .getBytes("UTF-8");
            }
            if (new File(dataDir, name + ".xml").isFile()) {
                return text(name + ".xml", file);
            }
            return text(name + ".txt", file);
        }
        if (path.startsWith("/ads/") && path.indexOf("..") < 0) {
            String name = "ads/" + path.substring("/ads/".length());
            String media = headers.get("media_type_supported");
            int dot = name.lastIndexOf('.');
            if (media != null && dot > 0 && media.matches("[a-z0-9]+")
                    && new File(dataDir, name.substring(0, dot + 1) + media).isFile()) {
                name = name.substring(0, dot + 1) + media;
            }
            byte[] data = read(name);
            file[0] = name;
            return data;
        }
        return "OK\n".getBytes("UTF-8");
    }

    // A text data file with ${base} filled in.
    private byte[] text(String name, String[] file) throws IOException {
        String text = new String(read(name), "UTF-8");
        file[0] = name;
        return text.replace("${base}", base()).getBytes("UTF-8");
    }

    private byte[] read(String name) throws IOException {
        File data = new File(dataDir, name);
        if (!data.isFile()) {
            throw new IOException("no data file " + name);
        }
        InputStream in = new FileInputStream(data);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the JVM is stopped. Arguments: [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/adservice");
        AdServiceStub stub = start(port, dataDir);
        System.out.println("[ad service] stand-in on " + stub.base() + ", data " + dataDir.getAbsolutePath());
    }
}
