/*
 * Feeds push messages to TellalinGcmListenerService through its "message" extra, then checks the
 * stored order, the notification text and the started activity. Each message is a JSON string
 * whose "gcm_action" selects the handling. "assigned" stores a new order, and "ndr" updates an
 * order already stored. Each of these starts OrderDetailListActivity with a "source" extra naming
 * the action. Setup turns "pf_init" on; the last test shows that with it off, or with a malformed
 * order, nothing changes.
 */
package com.tellalin.fe.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tellalin.fe.R;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.activity.OrderDetailListActivity;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TellalinGcmListenerServiceTest {

    /**
     * Application that the intents, the notification manager and the started-activity checks all
     * go through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
        TestHost.signIn("asha@tellalin.example", "asha123");
        // Messages are acted on only with this flag set; the last test turns it off again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pf_init", true).commit();
    }

    /** Delivers a push message as the GCM stand-in does. */
    private void push(String message) {
        Intent intent = new Intent(app, TellalinGcmListenerService.class).putExtra("message", message);
        // create() followed by startCommand() makes the service handle the intent.
        Robolectric.buildService(TellalinGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private String latestNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first posted notification; each test posts at most one before it reads.
        return shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString();
    }

    /**
     * The order is nested as JSON text inside the message's "order" property, taken from the
     * backend's copy of that order.
     */
    static String assigned(String uid) {
        JsonObject message = new JsonObject();
        message.addProperty("gcm_action", "assigned");
        message.addProperty("order", TestHost.backend.order(uid).toString());
        return message.toString();
    }

    @Test
    public void anAssignedOrderIsStoredAnnouncedAndPoppedUp() throws Exception {
        push(assigned("ORD2001"));
        OrderDetail stored = OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2001");
        // An order arriving by push is stored as not yet accepted.
        assertEquals("false", stored.isAccepted);
        assertEquals("New Order 'ORD2001'", latestNotification());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("assigned", next.getStringExtra("source"));
        // Opening the list from this intent raises a dialog showing the order's store name.
        TestHost.open(OrderDetailListActivity.class, next);
        assertEquals("Tech Point", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_store_name))
                .getText().toString());
    }

    @Test
    public void anNdrUpdatesTheStoredOrderWithItsOwnNotification() {
        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(TestHost.order("ORD2003", "out_for_delivery", "true"));
        // An "ndr" message carries only the uid; the order must already be stored for its status
        // to change.
        push("{\"gcm_action\":\"ndr\",\"uid\":\"ORD2003\"}");
        assertEquals("ndr", OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2003").status);
        assertEquals("Return order 'ORD2003'", latestNotification());
        assertEquals("ndr", shadowOf(app).getNextStartedActivity().getStringExtra("source"));
    }

    @Test
    public void messagesBeforePfInitAndMalformedOnesChangeNothing() {
        // With "pf_init" still on, an "order" value that is not valid JSON must be ignored.
        push("{\"gcm_action\":\"assigned\",\"order\":\"{not json\"}");
        // With the flag off, even a well-formed assignment is ignored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pf_init", false).commit();
        push(assigned("ORD2001"));

        // Neither push stored an order, posted a notification or started a screen.
        assertNull(OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2001"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
