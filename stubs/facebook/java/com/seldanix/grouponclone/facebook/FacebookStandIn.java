/*
 * FacebookStandIn: a stand-in for Facebook's sign-in page and for the Graph API's "me" answer, for the test of the
 * app's Facebook sign-in (UserAccountActivity). It is not part of the app and holds none of Facebook's code: the real
 * Facebook SDK 3.23.1 runs unchanged on both sides of it (Session, LoginActivity, WebDialog, Request).
 *
 * - Sign-in page: the SDK's LoginActivity shows a WebDialog on https://m.<domain>/<version>/dialog/oauth?client_id=..
 *   &scope=..&redirect_uri=fbconnect://success. Robolectric's WebView fetches nothing, so signIn(user) plays that
 *   page for a user the test supplies: the user grants the asked scope, a new access token is issued to the user,
 *   and the page goes on to the redirect URI with the token, which the SDK's own web view client reads.
 * - Graph API: an HTTPS server on 127.0.0.1 for graph.<domain>, with a self-signed certificate made by the JDK's
 *   keytool. The SDK is pointed at it through its own setting (Settings.setFacebookDomain) and the JVM's https proxy
 *   settings, whose CONNECT this server accepts; the JVM's default SSL socket factory trusts only that certificate,
 *   and https URLs use Android's own handler (see start). GET /<version>/me answers the token's user (the e-mail
 *   only with the "email" scope); an unknown token gets Graph's OAuthException (code 190), other requests an error.
 *
 * Use: FacebookStandIn facebook = new FacebookStandIn(); facebook.start(); ... facebook.signIn(user); facebook.stop();
 */
package com.seldanix.grouponclone.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.okhttp.HttpsHandler;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.seldanix.grouponclone.backend.DealsBackend;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class FacebookStandIn {

    /** The domain the SDK is pointed at in place of its own; reserved, so nothing outside this JVM answers it. */
    public static final String DOMAIN = "facebook.test";

    private static final String GRAPH = "graph." + DOMAIN;

    /** What Graph shows of each signed-in user, by access token. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private SSLContext tls;
    private ServerSocket server;

    /** Makes the certificate, listens on 127.0.0.1 and points the SDK and the JVM at this server; returns the port. */
    public int start() throws Exception {
        char[] password = new BigInteger(64, random).toString(32).toCharArray();
        File store = new File(Files.createTempDirectory("facebook-standin").toFile(), "graph.p12");
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "graph", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + GRAPH,
                "-ext", "san=dns:" + GRAPH, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, random);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("graph", keys.getCertificate("graph"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trustManagers.getTrustManagers(), random);

        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "facebook-standin-request").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "facebook-standin");
        acceptor.setDaemon(true);
        acceptor.start();

        // On a device, URL connections go through the platform's HTTP stack (Android's OkHttp), which sends a GET
        // without a body although the SDK puts every connection in chunked streaming mode; the JVM's own https
        // handler refuses such a GET, so https URLs get Android's handler (from android-all), once per JVM.
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HttpsHandler() : null);
        } catch (Error alreadySet) {
            // an earlier start set it
        }
        Settings.setFacebookDomain(DOMAIN);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /**
     * Plays the sign-in page that the SDK's WebDialog shows: the user (a Graph user object: id, first_name,
     * last_name, name, email) signs in and grants the asked scope; the page then goes on to the dialog's redirect URI
     * with a new access token.
     */
    public void signIn(JSONObject user) throws JSONException {
        WebView page = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WebDialog && dialog.isShowing()) {
                page = findWebView(dialog.getWindow().getDecorView());
            }
        }
        if (page == null) {
            throw new IllegalStateException("no Facebook sign-in page is shown");
        }
        Uri asked = Uri.parse(shadowOf(page).getLastLoadedUrl());
        String redirect = asked.getQueryParameter("redirect_uri");
        // Only the host, the path ending and the presence of client_id and redirect_uri are
        // checked; the client_id is never matched against a registered app, unlike Facebook, which
        // rejects an unknown app id.
        if (!asked.getHost().equals("m." + DOMAIN) || !asked.getPath().endsWith("/dialog/oauth")
                || asked.getQueryParameter("client_id") == null || redirect == null) {
            throw new IllegalStateException("not a sign-in request: " + asked);
        }
        // Every asked permission is granted and public_profile is always added, so scope "email"
        // gives "public_profile,email"; Facebook's own page instead lets the user decline
        // permissions.
        String scope = asked.getQueryParameter("scope") == null ? "public_profile"
                : "public_profile," + asked.getQueryParameter("scope");
        String token = new BigInteger(160, random).toString(32);
        JSONObject shown = new JSONObject(user.toString());
        if (!Arrays.asList(scope.split(",")).contains("email")) {
            shown.remove("email");
        }
        users.put(token, shown);
        String next = redirect + "#access_token=" + token + "&expires_in=" + 60 * 24 * 3600
                + "&granted_scopes=" + Uri.encode(scope);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- Graph API over the https proxy

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String[] connect = DealsBackend.readLine(in).split(" ");
            while (!DealsBackend.readLine(in).isEmpty()) {
                // proxy headers are not needed
            }
            OutputStream out = s.getOutputStream();
            if (connect.length < 2 || !connect[0].equals("CONNECT") || !connect[1].equals(GRAPH + ":443")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, GRAPH, 443, false)) {
                secure.setUseClientMode(false);
                InputStream request = secure.getInputStream();
                String[] line = DealsBackend.readLine(request).split(" ");
                while (!DealsBackend.readLine(request).isEmpty()) {
                    // a request body (the SDK's event posts) is not read: every answer closes the connection
                }
                Uri target = Uri.parse("https://" + GRAPH + (line.length > 1 ? line[1] : "/"));
                int status = 200;
                JSONObject body;
                List<String> segments = target.getPathSegments();
                JSONObject user = users.get(String.valueOf(target.getQueryParameter("access_token")));
                // Query parameters other than access_token, such as fields, are ignored and the
                // whole stored user is returned, whereas Graph returns only the asked fields; a
                // path without the version segment, such as /me, is refused here, though Graph
                // accepts it.
                if (!line[0].equals("GET") || segments.size() != 2 || !segments.get(1).equals("me")) {
                    status = 400;
                    body = error("Unsupported request: " + line[0] + " " + target.getPath(), 100);
                } else if (user == null) {
                    status = 400;
                    body = error("Invalid OAuth access token.", 190);
                } else {
                    body = user;
                }
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                OutputStream answer = secure.getOutputStream();
                answer.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request")
                        + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                answer.write(bytes);
                answer.flush();
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static JSONObject error(String message, int code) throws JSONException {
        return new JSONObject().put("error",
                new JSONObject().put("message", message).put("type", "OAuthException").put("code", code));
    }
}
