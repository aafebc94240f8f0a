/**
 * Stand-in for the ad server: a plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that
 * serves the config and DSP answers and the creative files it is given, and prints every request
 * and report it receives. No ad logic.
 */
package com.valretix.stub;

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
import java.util.Collections;
import java.util.List;

/**
 * Paths, below baseUrl():
 * <ul>
 * <li>"config?adType=N&amp;appKey=..&amp;blockIds=..&amp;keyUrl=..&amp;appId=.." answers config_N.json, else config.json;</li>
 * <li>"dsp?adType=N&amp;appKey=..&amp;blockIds=..&amp;keyUrl=.." answers dsp_N.json;</li>
 * <li>"files/NAME" serves files/NAME, honouring "Range: bytes=START-";</li>
 * <li>"report..." (reports and tracking URLs) answers 200 and is printed as REPORT.</li>
 * </ul>
 * "{BASE}" in the JSON files is replaced by baseUrl(). A missing file answers 404.
 */
public class AdServerStub {
    private final File mDataDir;
    private HttpServer mServer;
    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<>());

    /**
     * @param dataDir the folder holding the JSON files and files/
     */
    public AdServerStub(String dataDir) {
        mDataDir = new File(dataDir);
    }

    /**
     * Starts on a free loopback port.
     */
    public AdServerStub start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    /**
     * "http://127.0.0.1:PORT/", the value for ValretixAdsConfig.SERVER_URL.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Every line printed so far, in order of arrival.
     */
    public List<String> received() {
        return mReceived;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String range = exchange.getRequestHeaders().getFirst("Range");
        String line = (path.startsWith("/report") ? "REPORT " : "REQUEST ") + exchange.getRequestMethod()
                + " " + exchange.getRequestURI() + (range == null ? "" : " [" + range + "]")
                + (body.isEmpty() ? "" : " " + body);
        System.out.println(line);
        mReceived.add(line);
        try {
            if (path.startsWith("/report")) {
                send(exchange, 200, new byte[0], null);
            } else if (path.equals("/config")) {
                File typed = new File(mDataDir, "config_" + param(query, "adType") + ".json");
                sendJson(exchange, typed.isFile() ? typed : new File(mDataDir, "config.json"));
            } else if (path.equals("/dsp")) {
                sendJson(exchange, new File(mDataDir, "dsp_" + param(query, "adType") + ".json"));
            } else if (path.startsWith("/files/")) {
                sendFile(exchange, new File(mDataDir, path.substring(1)), range);
            } else {
                send(exchange, 404, new byte[0], null);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{BASE}", baseUrl());
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void sendFile(HttpExchange exchange, File file, String range) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, data, null);
            return;
        }
        int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (start >= data.length && data.length > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, new byte[0], null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        send(exchange, 206, Arrays.copyOfRange(data, start, data.length), null);
    }

    private static void send(HttpExchange exchange, int code, byte[] data, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }
}
