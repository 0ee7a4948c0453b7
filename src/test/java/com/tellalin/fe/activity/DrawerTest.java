/*
 * Each test starts a fresh process via TestHost, signs in one of the two executives and opens a
 * signed-in screen, then taps drawer rows by index: row 1 leads to the order list, 2 to history, 3
 * goes offline and 4 signs out. Results are checked on the backend's executive record, in the
 * saved preferences and in the local order store and queue.
 */
package com.tellalin.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tellalin.fe.TestHost;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer of the signed-in screens, and going offline and signing out from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
    }

    /**
     * Waits until from has started another activity and returns that activity's class name; the
     * one-element array carries the intent out of the lambda.
     */
    private static String awaitNext(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = TestHost.nextStarted(from)) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void whileOrdersAreActiveOfflineAndLogoutAreRefusedAndTheRowsNavigate() throws Exception {
        TestHost.signIn("asha@tellalin.example", "asha123");
        // An accepted order stored as reached_merchant counts as busy, so rows 3 and 4 are
        // expected to be refused with a toast while the backend state stays active.
        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(TestHost.order("ORD2002", "reached_merchant", "true"));
        OrderDetailListActivity list = TestHost.open(OrderDetailListActivity.class, new Intent());

        TestHost.tapDrawerRow(list, 3);
        assertTrue(ShadowToast.showedToast("You cannot go offline when you are busy !!"));
        TestHost.tapDrawerRow(list, 4);
        assertTrue(ShadowToast.showedToast("You cannot logout when you are busy !!"));
        assertEquals("active", TestHost.backend.executive("2").get("state").getAsString());
        TestHost.tapDrawerRow(list, 2);
        assertEquals(HistoryTabActivity.class.getName(), awaitNext(list));

        // Robolectric records started intents without launching them, so the history screen is
        // opened directly to test its own row 1.
        HistoryTabActivity history = TestHost.open(HistoryTabActivity.class, new Intent());
        TestHost.tapDrawerRow(history, 1);
        assertEquals(OrderDetailListActivity.class.getName(), awaitNext(history));
    }

    @Test
    public void goingOfflineUpdatesTheServerAndOpensTheGoOnlineScreen() throws Exception {
        TestHost.signIn("asha@tellalin.example", "asha123");
        OrderDetailListActivity list = TestHost.open(OrderDetailListActivity.class, new Intent());

        TestHost.tapDrawerRow(list, 3);
        assertEquals(ActivityGoOnline.class.getName(), awaitNext(list));
        assertEquals("inactive", TestHost.backend.executive("2").get("state").getAsString());
        assertEquals("inactive", PreferenceManager.getLoginDetails().data.state);
    }

    @Test
    public void signingOutClearsTheSessionAndOpensTheLoginScreen() throws Exception {
        TestHost.signIn("ravi@tellalin.example", "ravi123");
        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(TestHost.order("ORD1003", "delivered", "true"));
        ActivityGoOnline goOnline = TestHost.open(ActivityGoOnline.class, new Intent());
        // A delivered order and a queued entry for it are put in place, so that signing out can be
        // seen to drop both the stored order and the queue log for ORD1003.
        QueueSingleton.getInstance().enqueueEntry("ORD1003", "delivered");

        TestHost.tapDrawerRow(goOnline, 4);
        assertEquals(LoginActivity.class.getName(), awaitNext(goOnline));
        // Signing out is checked on the backend as well: the access token is gone and the status
        // has become checked_out.
        assertFalse(TestHost.backend.executive("1").has("access_token"));
        assertEquals("checked_out", TestHost.backend.executive("1").get("status").getAsString());
        assertFalse(PreferenceManager.isAutoLogin());
        assertNull(OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD1003"));
        assertTrue(QueueSingleton.getInstance().getAllLogByUid("ORD1003").isEmpty());
    }
}
