/*
 * Exercises OrderDetailListActivity with Asha signed in. The tests cover the refresh menu item and
 * how it merges the server's orders into the local store, the popup shown for an unaccepted order
 * when the screen opens, and accepting an order from that popup. They also cover the sign-out on a
 * 401 and tapping a row. Orders are put into the store before the screen opens, and the counters,
 * store, queue and started intents are read after it acts.
 */
package com.tellalin.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tellalin.fe.R;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.services.gps.GPSRequestLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailListActivityTest {

    private final OrmDaoSingleton store = OrmDaoSingleton.getInstance();

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
        TestHost.signIn("asha@tellalin.example", "asha123");
    }

    private OrderDetailListActivity open() throws Exception {
        return TestHost.open(OrderDetailListActivity.class, new Intent());
    }

    private static String text(OrderDetailListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshStoresTheServerOrdersAndMarksTheRestDelivered() throws Exception {
        // ORD9999 is on the device but not among the server's orders, so after the refresh it is
        // expected to turn delivered.
        store.saveOrUpdateOrderDetails(TestHost.order("ORD9999", "out_for_pickup", "true"));
        OrderDetailListActivity list = open();
        assertEquals("1", text(list, R.id.active_orders));
        assertEquals("0", text(list, R.id.finished_orders));

        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // ORD2003 appearing in the store is the sign that the refresh has finished.
        TestHost.await(() -> store.getOrderDetailByUid("ORD2003") != null);
        assertEquals("delivered", store.getOrderDetailByUid("ORD9999").status);
        assertEquals("reached_merchant", store.getOrderDetailByUid("ORD2002").status);
        assertEquals("false", store.getOrderDetailByUid("ORD2001").isAccepted);
        // After the refresh two orders count as active and one as finished, against one and none
        // before.
        assertEquals("2", text(list, R.id.active_orders));
        assertEquals("1", text(list, R.id.finished_orders));
        // The latest dialog after the refresh is an order popup showing its store name.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Tech Point", ((TextView) popup.findViewById(R.id.tv_store_name)).getText().toString());
    }

    @Test
    public void aRefreshKeepsActiveAnOrderTheServerListsThoughItCannotBeStored() throws Exception {
        store.saveOrUpdateOrderDetails(TestHost.order("ORD2002", "reached_merchant", "true"));
        OrderDetailListActivity list = open();
        // ORD2002 is served without its delivery_address. Though that copy is not stored, the
        // order was listed, so it must keep reached_merchant instead of being marked delivered
        // like an unlisted order.
        JsonObject withoutAddress = TestHost.backend.order("ORD2002");
        withoutAddress.remove("delivery_address");
        JsonArray orders = new JsonArray();
        orders.add(TestHost.backend.order("ORD2001"));
        orders.add(withoutAddress);
        JsonObject reply = new JsonObject();
        reply.add("data", orders);
        TestHost.ReplyingServer server = new TestHost.ReplyingServer(200);
        server.body = reply.toString();
        TestHost.apiAt(server.url());

        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // ORD2001 reaching the store shows the reply has been handled.
        TestHost.await(() -> store.getOrderDetailByUid("ORD2001") != null);
        assertEquals("reached_merchant", store.getOrderDetailByUid("ORD2002").status);
    }

    @Test
    public void acceptingAnAssignedOrderStartsItsPickup() throws Exception {
        store.saveOrUpdateOrderDetails(TestHost.order("ORD2001", "assigned", "false"));
        open();
        // Opening the screen with an unaccepted order shows its popup. Accepting there takes
        // effect at once, with no wait: the order becomes out_for_pickup and accepted, a matching
        // entry is queued, the GPS location service starts and the popup closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_order_layout).performClick();

        OrderDetail accepted = store.getOrderDetailByUid("ORD2001");
        assertEquals("out_for_pickup", accepted.status);
        assertEquals("true", accepted.isAccepted);
        assertEquals("out_for_pickup", QueueSingleton.getInstance().getAllLogByUid("ORD2001").get(0).status);
        assertTrue(TestHost.startedServices().contains(GPSRequestLocationService.class.getName()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnacceptedNdrOrderShowsTheReturnPopup() throws Exception {
        store.saveOrUpdateOrderDetails(TestHost.order("ORD2003", "ndr", "false"));
        open();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("NDR", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("Fresh Mart", ((TextView) popup.findViewById(R.id.tv_store_name)).getText().toString());
    }

    @Test
    public void aRefreshAnswered401SignsOutToTheLoginScreen() throws Exception {
        // With the backend reset the refresh is answered 401, which should clear auto login and
        // start the login screen.
        TestHost.backend.reset();
        final OrderDetailListActivity list = open();
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        final Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = TestHost.nextStarted(list)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(PreferenceManager.isAutoLogin());
    }

    @Test
    public void tappingARowOpensTheScreenForItsNextStep() throws Exception {
        store.saveOrUpdateOrderDetails(TestHost.order("ORD2002", "reached_merchant", "true"));
        OrderDetailListActivity list = open();
        // Position 0 is the stored order's row; a reached_merchant order leads to
        // OutForPickupActivity, carrying its uid as an extra.
        shadowOf((ListView) list.findViewById(R.id.list_orders)).performItemClick(0);
        Intent next = TestHost.nextStarted(list);
        assertEquals(OutForPickupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ORD2002", next.getStringExtra("uid"));
    }
}
