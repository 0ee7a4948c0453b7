/*
 * Subclass screens call initLoggedInAbstractActivity once their layout is set. It reads the
 * executive's name and code, builds the toolbar and drawer, starts the location pusher and brings
 * up the MQTT client for whoever is signed in now. makeDrawer may run again to retitle or rebuild,
 * so it drops the touch listener and drawer toggle it added last time before adding new ones.
 * Drawer taps go to the subclass's customOnTouch, and stopServices undoes what the init started.
 */
package com.tellalin.fe.activity.customcomponent;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellalin.fe.R;
import com.tellalin.fe.adapters.DrawerAdapter;
import com.tellalin.fe.mqtt.TellalinMQTT;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.HeaderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Login_Inner_User_Detail;
import com.tellalin.fe.services.gps.GPSRequestLocationService;
import com.tellalin.fe.sync.ServerUpdatePusher;
import com.tellalin.fe.utils.CommonUtils;

/**
 * Base of every signed-in screen: a Toolbar action bar, the navigation drawer, and the services a
 * signed-in session runs (the status/location pusher and the MQTT client).
 */
public abstract class LoggedInAbstractActivity extends AppCompatActivity {

    // Drawer rows after the header, by adapter position 1 to 4.
    private static final String[] DRAWER_TITLES = {"Active Orders", "Order History", "Go Offline", "Logout"};

    /**
     * Filled by setName; makeDrawer calls it first if name is still null, because the drawer
     * header shows both values.
     */
    protected String name;
    protected String employeeCode;
    protected DrawerLayout Drawer;
    protected ApiClient obj_api = ApiClient.getInstance();
    /**
     * Kept so a later makeDrawer call can remove them; without that, each rebuild would add one
     * more, and a single tap would reach customOnTouch once per rebuild.
     */
    private RecyclerView.OnItemTouchListener drawerTouchListener;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Call after setContentView: sets up the toolbar and drawer and starts the session's services.
     */
    protected void initLoggedInAbstractActivity() {
        setName();
        makeDrawer(this, getTitle().toString());
        ServerUpdatePusher.getInstance().startPushingLocation();
        startMqtt();
    }

    private void startMqtt() {
        // The method returns early only when the client is initialized, started, and its client id
        // equals the current executive id. In every other case it falls through to a fresh init.
        if (TellalinMQTT.isInitialized() && TellalinMQTT.getInstance().isStarted()) {
            if (CommonUtils.getFeID().equals(TellalinMQTT.getclientId())) {
                return;
            }
            // Started for an executive who has since signed out: run it for the one signed in now.
            TellalinMQTT.getInstance().disconnect();
            TellalinMQTT.getInstance().stop();
        }
        // The saved auth headers give the uid and access token for init, beside the executive id
        // that serves as the client id compared above.
        HeaderDetail headerDetail = PreferenceManager.getHeaders();
        try {
            TellalinMQTT.init(getApplicationContext(), CommonUtils.getFeID(),
                    headerDetail.getUid(), headerDetail.getAccess_token());
            // start runs before connect. An IllegalArgumentException from init, start or connect
            // is logged and the screen carries on without MQTT.
            TellalinMQTT.getInstance().start();
            TellalinMQTT.getInstance().connect();
        } catch (IllegalArgumentException e) {
            Log.e("PICKING_FE_APP", "MQTT not started: " + e.getMessage());
        }
    }

    /**
     * Reads the field executive's name and employee code from the saved login details.
     */
    public void setName() {
        Object_Response_Login_Inner_User_Detail data = PreferenceManager.getLoginDetails().getData();
        name = data.name;
        employeeCode = data.employee_code;
    }

    /**
     * Shows the title in the toolbar and (re)builds the drawer list; taps on its rows go to
     * customOnTouch.
     */
    public void makeDrawer(Activity activity, String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar becomes the action bar only on the first call; a rebuild keeps the existing
        // action bar and only changes the title text.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        if (name == null) {
            setName();
        }

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new DrawerAdapter(DRAWER_TITLES, new int[DRAWER_TITLES.length],
                name, employeeCode, R.drawable.ic_launcher));

        // The detector treats a single tap-up as handled, so customOnTouch can pass events to it
        // and tell a tap apart from a drag.
        final GestureDetector gestureDetector = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
        if (drawerTouchListener != null) {
            recyclerView.removeOnItemTouchListener(drawerTouchListener);
        }
        drawerTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // child is null when the touch lands outside every row.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                return customOnTouch(child, e, rv, gestureDetector);
            }
        };
        recyclerView.addOnItemTouchListener(drawerTouchListener);

        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        if (drawerToggle != null) {
            Drawer.removeDrawerListener(drawerToggle);
        }
        // The toggle turns the toolbar's navigation button into the drawer opener. syncState sets
        // its icon to match whether the drawer is open now.
        drawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar,
                R.string.app_name, R.string.app_name);
        Drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Returning true makes the list intercept the rest of the gesture, so the rows themselves no
     * longer receive it.
     */
    public abstract boolean customOnTouch(View child, MotionEvent event, RecyclerView recyclerView,
                                          GestureDetector gestureDetector);

    /**
     * Stops what the signed-in session started.
     */
    protected void stopServices() {
        // Also stops GPSRequestLocationService, which the init does not start. MQTT is
        // disconnected and then stopped, but only when it was initialized and is running.
        stopService(new Intent(getApplicationContext(), GPSRequestLocationService.class));
        ServerUpdatePusher.getInstance().stopPushingLocation();
        if (TellalinMQTT.isInitialized() && TellalinMQTT.getInstance().isStarted()) {
            TellalinMQTT.getInstance().disconnect();
            TellalinMQTT.getInstance().stop();
        }
    }
}
