/*
 * Stand-in for the delivery backend the app talks to, which can't be had here: a small HTTP/1.1
 * server on loopback with its state in memory, seeded from seed.json beside this file. It serves
 * every endpoint of ApiClient.TripMD_Interface, the push devices URL and the connectivity ping.
 * It answers on a plain ServerSocket because the app reads the auth reply headers by their
 * lowercase names (uid, access-token, ...), which the JDK's HttpServer capitalizes.
 */
package com.tellalin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeliveryBackend {

    private static final Pattern ORDER_CALL = Pattern.compile("/api/v1/field_executives/orders/([^/]+)/([a-z_]+)");
    private static final String[] FINISHED = {"delivered", "cancelled", "returned_to_merchant", "reassigned"};
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Gson gson = new Gson();
    private String currentVersion;
    /** Field executives by id; each keeps its password and current token beside its data. */
    private final Map<String, JsonObject> executives = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    private final ServerSocket serverSocket;

    public DeliveryBackend(int port) throws IOException {
        reset();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "delivery-backend");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Drops all state and loads the seed data again. */
    public synchronized void reset() throws IOException {
        JsonObject seed;
        try (InputStream in = DeliveryBackend.class.getResourceAsStream("seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        currentVersion = seed.get("current_version").getAsString();
        executives.clear();
        for (JsonElement each : seed.getAsJsonArray("field_executives")) {
            executives.put(each.getAsJsonObject().get("id").getAsString(), each.getAsJsonObject());
        }
        orders.clear();
        long now = System.currentTimeMillis();
        for (JsonElement each : seed.getAsJsonArray("orders")) {
            JsonObject order = each.getAsJsonObject();
            long created = now - order.remove("created_days_ago").getAsLong() * DAY;
            order.addProperty("date_created", String.valueOf(created));
            order.addProperty("last_updated", String.valueOf(created));
            order.getAsJsonObject("pickup_address").addProperty("date_created", created);
            orders.put(order.get("uid").getAsString(), order);
        }
    }

    /** The base URL the app's settings point at, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    public synchronized JsonObject order(String uid) {
        return orders.get(uid).deepCopy();
    }

    public synchronized JsonObject executive(String id) {
        return executives.get(id).deepCopy();
    }

    /** Whether the executive with this email is signed in with this access token. */
    public synchronized boolean signedIn(String email, String token) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("uid", email);
        headers.put("access-token", token);
        return authenticated(headers) != null;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                System.err.println("delivery backend: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = in.readLine().split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            char[] body = new char[Integer.parseInt(headers.containsKey("content-length") ? headers.get("content-length") : "0")];
            for (int read = 0; read < body.length; ) {
                read += in.read(body, read, body.length - read);
            }
            String target = requestLine[1];
            int query = target.indexOf('?');
            Map<String, String> params = parse(query < 0 ? "" : target.substring(query + 1));
            params.putAll(parse(new String(body)));
            Reply reply;
            synchronized (this) {
                reply = handle(requestLine[0], query < 0 ? target : target.substring(0, query), params, headers);
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.code).append(reply.code == 200 ? " OK" : " Error")
                    .append("\r\nContent-Type: application/json; charset=utf-8\r\nConnection: close\r\nContent-Length: ")
                    .append(bytes.length).append("\r\n");
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!requestLine[0].equals("HEAD")) {
                out.write(bytes);
            }
            out.flush();
        } catch (Exception e) {
            System.err.println("delivery backend: " + e);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private Reply handle(String method, String path, Map<String, String> params, Map<String, String> headers) {
        if (method.equals("HEAD")) {
            return new Reply(200, "");
        }
        if (path.equals("/fe_auth/sign_in")) {
            return signIn(params);
        }
        if (path.equals("/api/v1/field_executives/locations/version")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", currentVersion.equals(params.get("version")));
            return new Reply(200, reply.toString());
        }
        if (path.equals("/api/v1/devices")) {
            JsonObject executive = executives.get(params.get("fe_id"));
            if (executive == null || params.get("token") == null) {
                return new Reply(422, "{\"errors\":[\"Unknown field executive\"]}");
            }
            executive.addProperty("device_token", params.get("token"));
            return new Reply(200, "{\"status\":true}");
        }
        JsonObject executive = authenticated(headers);
        if (executive == null) {
            return new Reply(401, "{\"errors\":[\"You need to sign in or sign up before continuing.\"]}");
        }
        if (path.equals("/fe_auth/sign_out")) {
            executive.remove("access_token");
            executive.addProperty("state", "inactive");
            executive.addProperty("status", "checked_out");
            locate(executive, params);
            return new Reply(200, wrap(data(executive)));
        }
        if (path.equals("/api/v1/field_executives/locations/update_state")) {
            executive.addProperty("state", params.get("state"));
            locate(executive, params);
            return new Reply(200, wrap(data(executive)));
        }
        if (path.equals("/api/v1/field_executives/locations/update_location")) {
            locate(executive, params);
            return new Reply(200, "{\"status\":true}");
        }
        if (path.equals("/api/v1/field_executives/orders/pending")) {
            return new Reply(200, wrap(ordersOf(executive, false, null)));
        }
        if (path.equals("/api/v1/field_executives/orders/completed")) {
            return new Reply(200, wrap(ordersOf(executive, true, Boolean.valueOf(params.get("current_week")))));
        }
        Matcher call = ORDER_CALL.matcher(path);
        if (call.matches()) {
            return new Reply(200, orderCall(executive, call.group(1), call.group(2), params).toString());
        }
        return new Reply(404, "{\"errors\":[\"Not found\"]}");
    }

    private Reply signIn(Map<String, String> params) {
        for (JsonObject executive : executives.values()) {
            if (executive.get("email").getAsString().equals(params.get("email"))
                    && executive.get("password").getAsString().equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                executive.addProperty("access_token", token);
                executive.addProperty("status", "checked_in");
                locate(executive, params);
                Reply reply = new Reply(200, wrap(data(executive)));
                reply.headers.put("uid", executive.get("email").getAsString());
                reply.headers.put("access-token", token);
                reply.headers.put("client", executive.get("client").getAsString());
                reply.headers.put("token-type", "Bearer");
                return reply;
            }
        }
        return new Reply(401, "{\"errors\":[\"Invalid login credentials. Please try again.\"]}");
    }

    /** The executive whose uid and current access-token the request carries, or null. */
    private JsonObject authenticated(Map<String, String> headers) {
        String token = headers.get("access-token");
        for (JsonObject executive : executives.values()) {
            if (executive.get("email").getAsString().equals(headers.get("uid")) && token != null
                    && executive.has("access_token") && executive.get("access_token").getAsString().equals(token)) {
                return executive;
            }
        }
        return null;
    }

    private static void locate(JsonObject executive, Map<String, String> params) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", params.get("lat"));
        location.addProperty("long", params.get("long"));
        location.addProperty("accuracy", params.get("accuracy"));
        location.addProperty("time", params.get("time"));
        executive.add("last_location", location);
    }

    /** What the app is shown of an executive: no password, token or location. */
    private static JsonObject data(JsonObject executive) {
        JsonObject data = executive.deepCopy();
        for (String hidden : new String[]{"password", "access_token", "client", "device_token", "last_location"}) {
            data.remove(hidden);
        }
        return data;
    }

    private static String wrap(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }

    private static boolean finished(JsonObject order) {
        for (String status : FINISHED) {
            if (status.equals(order.get("status").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Unfinished orders, or finished ones in (or before) the current week. */
    private JsonArray ordersOf(JsonObject executive, boolean completed, Boolean currentWeek) {
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (!order.get("fe_id").getAsString().equals(executive.get("id").getAsString()) || finished(order) != completed) {
                continue;
            }
            if (currentWeek != null && (Long.parseLong(order.get("date_created").getAsString()) >= monday.getTimeInMillis()) != currentWeek) {
                continue;
            }
            list.add(order);
        }
        return list;
    }

    /** Moves the executive's order to the status the call names and answers the updated order. */
    private JsonObject orderCall(JsonObject executive, String uid, String action, Map<String, String> params) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 200);
        JsonObject order = orders.get(uid);
        if (order == null || !order.get("fe_id").getAsString().equals(executive.get("id").getAsString())) {
            reply.addProperty("status", false);
            reply.addProperty("message", "Not a valid Order");
            reply.add("data", new JsonObject());
            return reply;
        }
        String status;
        if (action.equals("ofp")) {
            status = "out_for_pickup";
        } else if (action.equals("reach_merchant")) {
            status = "reached_merchant";
        } else if (action.equals("pick")) {
            status = "out_for_delivery";
            order.addProperty("purchase_amount", params.get("purchase_amount"));
        } else if (action.equals("reach_customer")) {
            status = "reached_customer";
        } else if (action.equals("deliver")) {
            status = "delivered";
            order.addProperty("amount_received", params.get("amount_received"));
            order.addProperty("comments", params.get("remarks"));
        } else {
            status = "returned_to_merchant";
        }
        order.addProperty("status", status);
        order.addProperty("last_updated", params.get("time"));
        locate(executive, params);
        reply.addProperty("status", true);
        reply.addProperty("message", "Order " + uid + " is " + status);
        reply.add("data", order);
        return reply;
    }

    private static class Reply {
        final int code;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Runs the backend on its own: java ... com.tellalin.backend.DeliveryBackend [port]. */
    public static void main(String[] args) throws Exception {
        DeliveryBackend backend = new DeliveryBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("delivery backend at " + backend.url());
        Thread.currentThread().join();
    }
}
