/*
 * Stand-in for the app's servers, on this machine (the host names point here through
 * stubs/server/hosts):
 *   POST https://cleanerapp.example/update (ServerMessageTask, from MainActivity)
 *   POST https://app-site.example/rate     (ServerMessageTask, from CleanResultActivity)
 *   POST https://cloudquery.example/query  (aisecurity.VirusScanner)
 *   GET  https://media.appsite.example/test.png and https://play.google.com/ (Wi-Fi speed test)
 * It listens on 127.0.0.1, port 80 for http and 443 for https, under the certificate that the
 * build makes in target/standin.p12.
 */
package com.garbevan.cleaner.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    /** The size of /test.png and /: only their status and size matter to the speed test. */
    public static final int TEST_SIZE = 256 * 1024;
    private static final byte[] TEST_BYTES = new byte[TEST_SIZE];

    private volatile int latestVersion;
    private volatile String updateUrl = "";
    private volatile String updateMsg = "";
    private final Set<String> black = ConcurrentHashMap.newKeySet();
    private final Set<String> white = ConcurrentHashMap.newKeySet();
    /** Each /rate report, as the data object the app sent. */
    public final List<JSONObject> rates = new CopyOnWriteArrayList<>();
    /** Each GET of the test file, as host and path (e.g. media.appsite.example/test.png). */
    public final List<String> downloads = new CopyOnWriteArrayList<>();
    /** The path of each /update, /rate or /query request that came over plain http, not https. */
    public final List<String> cleartext = new CopyOnWriteArrayList<>();

    private HttpServer http;
    private HttpsServer https;

    /** /update offers url and msg to apps whose versioncode is below version. */
    public StandInServer setLatest(int version, String url, String msg) {
        latestVersion = version;
        updateUrl = url;
        updateMsg = msg;
        return this;
    }

    public StandInServer addBlack(String md5) {
        black.add(md5.toLowerCase());
        return this;
    }

    public StandInServer addWhite(String md5) {
        white.add(md5.toLowerCase());
        return this;
    }

    public void start(String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS
        // fails there (its named-group setup trips on Conscrypt's EC parameters).
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/update", handler(this::update));
            s.createContext("/rate", handler(this::rate));
            s.createContext("/query", handler(this::query));
            s.createContext("/", ex -> {
                downloads.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
                send(ex, 200, TEST_BYTES);
            });
            s.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private String update(String data) throws Exception {
        int versionCode = new JSONObject(data).getInt("versioncode");
        JSONObject reply = new JSONObject().put("code", 0);
        if (versionCode < latestVersion)
            reply.put("code", 1).put("url", updateUrl).put("msg", updateMsg);
        return reply.toString();
    }

    private String rate(String data) throws Exception {
        rates.add(new JSONObject(data));
        return new JSONObject().put("code", 0).toString();
    }

    private String query(String data) throws Exception {
        JSONArray items = new JSONArray(data);
        JSONObject reply = new JSONObject();
        for (int i = 0; i < items.length(); i++) {
            String md5 = items.getJSONObject(i).getString("m");
            if (black.contains(md5))
                reply.put(md5, "black");
            else if (white.contains(md5))
                reply.put(md5, "white");
        }
        return reply.toString();
    }

    private interface Answer {
        String answer(String data) throws Exception;
    }

    /** Reads the form field data and answers 200 with the JSON, or 400 when it can't. */
    private HttpHandler handler(Answer answer) {
        return ex -> {
            if (!(ex instanceof HttpsExchange))
                cleartext.add(ex.getRequestURI().getPath());
            String reply;
            try {
                reply = answer.answer(formData(ex));
            } catch (Exception e) {
                send(ex, 400, new byte[0]);
                return;
            }
            send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
        };
    }

    private static String formData(HttpExchange ex) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            if (field.startsWith("data="))
                return URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
        }
        throw new IllegalArgumentException("no data field");
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Starts it alone: [--latest N --url U --msg M] [--black md5]... [--white md5]...
     * [--keystore target/standin.p12] [--storepass standin]. Runs until killed.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        String keystore = "target/standin.p12";
        String password = "standin";
        int latest = 0;
        String url = "";
        String msg = "";
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--latest": latest = Integer.parseInt(value); break;
                case "--url": url = value; break;
                case "--msg": msg = value; break;
                case "--black": server.addBlack(value); break;
                case "--white": server.addWhite(value); break;
                case "--keystore": keystore = value; break;
                case "--storepass": password = value; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        server.setLatest(latest, url, msg).start(keystore, password);
        System.out.println("StandInServer: http on 127.0.0.1:80, https on 127.0.0.1:443");
    }
}
