/*
 * Drives ActivityGoOnline under Robolectric against the test backend held by TestHost, with Ravi
 * signed in before each test. One test follows the go_online click through to the order list. It
 * checks the executive's state on the backend and in the saved login details, and the orders
 * stored locally. The other test points the API at a server that answers 200 with no body, and
 * checks that the screen closes its dialog, shows a toast and stays put.
 */
package com.tellalin.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.tellalin.fe.R;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityGoOnlineTest {

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
        TestHost.signIn("ravi@tellalin.example", "ravi123");
    }

    @Test
    public void goingOnlineStoresThePendingOrdersAndOpensTheOrderList() throws Exception {
        final ActivityGoOnline goOnline = Robolectric.buildActivity(ActivityGoOnline.class).setup().get();
        assertEquals("Hello Ravi Kumar", ((TextView) goOnline.findViewById(R.id.name)).getText().toString());

        goOnline.findViewById(R.id.go_online).performClick();
        // A one-element array lets the lambda hand the started intent back out, since a lambda can
        // only capture effectively final locals; the wait ends once an activity has been started.
        final Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = TestHost.nextStarted(goOnline)) != null);
        assertEquals(OrderDetailListActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("active", TestHost.backend.executive("1").get("state").getAsString());
        assertEquals("active", PreferenceManager.getLoginDetails().data.state);
        assertNotNull(OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD1001"));
        assertEquals("out_for_pickup", OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD1002").status);
    }

    @Test
    public void anEmptyReplyClosesTheProgressDialogAndSaysSo() throws Exception {
        ActivityGoOnline goOnline = Robolectric.buildActivity(ActivityGoOnline.class).setup().get();
        TestHost.ReplyingServer server = new TestHost.ReplyingServer(200);
        // Points the API at this server, so the click's request gets a 200 answer with nothing in
        // it instead of the backend's reply.
        TestHost.apiAt(server.url());
        goOnline.findViewById(R.id.go_online).performClick();
        TestHost.await(() -> ShadowToast.showedToast("No response from the server"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(TestHost.nextStarted(goOnline));
    }
}
