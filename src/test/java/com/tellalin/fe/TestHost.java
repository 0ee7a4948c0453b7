package com.tellalin.fe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellalin.backend.DeliveryBackend;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.mqtt.TellalinMQTT;
import com.tellalin.fe.notification.NotificationManager;
import com.tellalin.fe.orm.model.Address;
import com.tellalin.fe.orm.model.OrderAssignDeliveryAddress;
import com.tellalin.fe.orm.model.OrderAssignPickupAddress;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.HeaderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Login_User_Detail;
import com.tellalin.fe.sync.ServerUpdatePusher;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the host's part for the app under Robolectric: the delivery backend stand-in on loopback
 * with the app's settings pointed at it, a GPS fix, the MQTT service binding, and a fresh process
 * (the app's singletons) for each test.
 */
public final class TestHost {

    public static final double LATITUDE = 12.9716;
    public static final double LONGITUDE = 77.5946;
    public static DeliveryBackend backend;

    private TestHost() {
    }

    /** Starts the backend once per JVM and points the app's settings at this machine. */
    public static synchronized void start() throws Exception {
        if (backend == null) {
            backend = new DeliveryBackend(0);
            System.setProperty("tellalin.api.url", backend.url());
            System.setProperty("tellalin.devices.url", backend.url() + "api/v1/devices");
            System.setProperty("tellalin.ping.url", backend.url() + "ping");
            noBroker = "tcp://127.0.0.1:" + freePort();
        }
    }

    /** Where the MQTT client of the screens tests open connects: nowhere, unless a test says so. */
    private static String noBroker;

    private static String brokerUri;

    /** A loopback port that nothing listens on now. */
    public static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** The user name and password of the test's own MQTT peer, the publisher of order messages. */
    public static final String PEER = "peer";

    /** An MQTT broker on loopback, once per JVM (per class loader); its tcp:// URI. */
    public static synchronized String startBroker() throws Exception {
        if (brokerUri == null) {
            int port = freePort();
            broker(port);
            brokerUri = "tcp://127.0.0.1:" + port;
        }
        return brokerUri;
    }

    /** An MQTT broker on this loopback port that lets in the peer and executives signed in at the backend. */
    public static Server broker(int port) throws Exception {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("allow_anonymous", "false");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("data_path", Files.createTempDirectory("broker").toString());
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("netty.epoll", "false");
        IAuthenticator signedIn = (clientId, user, password) -> password != null && (PEER.equals(user)
                ? PEER.equals(new String(password)) : backend.signedIn(user, new String(password)));
        Server server = new Server();
        server.startServer(new MemoryConfig(config), null, null, signedIn, null);
        return server;
    }

    /** The peer, connected to the broker at this URI. */
    public static MqttClient peer(String uri) throws Exception {
        MqttClient peer = new MqttClient(uri, PEER, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(PEER);
        options.setPassword(PEER.toCharArray());
        peer.connect(options);
        return peer;
    }

    /** Points the app's ApiClient at another server, until the next process points it back. */
    public static void apiAt(String url) throws Exception {
        field(ApiClient.class, "URL").set(ApiClient.getInstance(), url);
    }

    /**
     * A server on loopback that answers every request with the status and body set last, and
     * keeps each request as its request line, a line break and its body.
     */
    public static final class ReplyingServer {
        public final List<String> requests = new CopyOnWriteArrayList<String>();
        public volatile int status;
        public volatile String body = "";
        private final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        public ReplyingServer(int status) throws IOException {
            this.status = status;
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try (Socket socket = serverSocket.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        String request = in.readLine();
                        char[] content = new char[0];
                        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                content = new char[Integer.parseInt(line.substring(15).trim())];
                            }
                        }
                        for (int read = 0; read < content.length; ) {
                            read += in.read(content, read, content.length - read);
                        }
                        requests.add(request + "\n" + new String(content));
                        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 " + status + " Reply\r\nConnection: close\r\nContent-Length: " + bytes.length
                                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(bytes);
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }

        public String url() {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
        }
    }

    /**
     * A new process: the backend's seed state, the singletons the last test left dropped, the
     * host's GPS fix and MQTT service binding set up, and the location client connected as the
     * splash screen connects it.
     */
    public static void newProcess() throws Exception {
        start();
        backend.reset();
        apiAt(backend.url());
        System.setProperty("tellalin.mqtt.uri", noBroker);
        ServerUpdatePusher pusher = (ServerUpdatePusher) field(ServerUpdatePusher.class, "_singleInstance").get(null);
        if (pusher != null) {
            pusher.stopPushingLocation();
            ((Thread) field(ServerUpdatePusher.class, "runningThread").get(pusher)).interrupt();
        }
        TellalinMQTT mqtt = (TellalinMQTT) field(TellalinMQTT.class, "_singleInstance").get(null);
        if (mqtt != null && mqtt.isStarted()) {
            // The connect request in flight is let through before its listener is unregistered.
            Thread connecting = (Thread) field(TellalinMQTT.class, "mqttConnHandlerThread").get(mqtt);
            mqtt.stop();
            connecting.join(10000);
        }
        MqttAndroidClient client = mqtt == null ? null : (MqttAndroidClient) field(TellalinMQTT.class, "client").get(mqtt);
        if (client != null) {
            // No callback of the last test's connection may reach this one.
            client.unregisterResources();
        }
        for (Class<?> type : new Class<?>[]{ServerUpdatePusher.class, GPSFetcherSingleton.class,
                TellalinMQTT.class, NotificationManager.class}) {
            field(type, "_singleInstance").set(null, null);
        }
        field(GPSFetcherSingleton.class, "location").set(null, null);
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
        field(TellalinMQTT.class, "isInitialized").set(null, false);
        field(TellalinMQTT.class, "isStarted").set(null, false);

        Context app = RuntimeEnvironment.getApplication();
        GPSFetcherSingleton.init(app);
        NotificationManager.init(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);

        IBinder binder = Robolectric.buildService(MqttService.class).create().get()
                .onBind(new Intent(app, MqttService.class));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), binder);
        GPSFetcherSingleton.getInstance();
        await(() -> GPSFetcherSingleton.getInstance().getLocation() != null);
    }

    /** Signs in at the backend and saves the session as LoginActivity saves it. */
    public static void signIn(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url()
                + "fe_auth/sign_in?email=" + email + "&password=" + password).openConnection();
        connection.setRequestMethod("POST");
        HeaderDetail header = new HeaderDetail();
        header.setUid(connection.getHeaderField("uid"));
        header.setAccess_token(connection.getHeaderField("access-token"));
        header.setClient(connection.getHeaderField("client"));
        header.setToken_type(connection.getHeaderField("token-type"));
        PreferenceManager.saveHeaders(header);
        PreferenceManager.saveLoginDetails(new Gson().fromJson(new InputStreamReader(connection.getInputStream()),
                Object_Response_Login_User_Detail.class));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(10000, condition);
    }

    public static void await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /**
     * Opens a screen; for a signed-in one, waits until the status pusher it starts has made its
     * first pass and sleeps, so what the test queues stays queued.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        final ServerUpdatePusher pusher = (ServerUpdatePusher) field(ServerUpdatePusher.class, "_singleInstance").get(null);
        if (pusher != null && pusher.isStarted()) {
            final Field thread = field(ServerUpdatePusher.class, "runningThread");
            await(() -> ((Thread) thread.get(pusher)).getState() == Thread.State.TIMED_WAITING);
        }
        return activity;
    }

    /** The class names of the services started since the last call. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** The activity the given one started last, consumed. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An order with both its addresses, as the store keeps it. */
    public static OrderDetail order(String uid, String status, String isAccepted) {
        OrderDetail order = new OrderDetail();
        order.uid = uid;
        order.status = status;
        order.isAccepted = isAccepted;
        order.payment_type = "COD";
        order.value = "450";
        order.date_created = String.valueOf(System.currentTimeMillis());
        order.pickup_address = new OrderAssignPickupAddress();
        order.pickup_address.name = "Fresh Mart";
        order.pickup_address.date_created = 1700000000000L;
        order.pickup_address.address = new Address();
        order.pickup_address.address.address_line_1 = "1 MG Road";
        order.delivery_address = new OrderAssignDeliveryAddress();
        order.delivery_address.name = "Meera Iyer";
        order.delivery_address.address = new Address();
        order.delivery_address.address.address_line_1 = "1 Park Street";
        return order;
    }

    /** Taps the drawer row at this adapter position (0 is the header), as a finger would. */
    public static void tapDrawerRow(Activity activity, int position) throws Exception {
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.RecyclerView);
        await(() -> drawer.getChildCount() > 4);
        View row = drawer.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's name and the texts it shows, one line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
            if (text.length() > 0 || text.getHint() != null) {
                out.append("  ").append(kind).append(' ').append(id).append(": ")
                        .append(text.length() > 0 ? text.getText() : "[hint] " + text.getHint()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
