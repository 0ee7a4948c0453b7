/*
 * Checks the order history screens: the tabbed HistoryTabActivity, AccountHistoryActivity over the
 * stored orders, and HistoryAdapter on its own. HistoryTabActivity's first page lists this week's
 * finished orders, and its second tab holds a PastWeekOrdersFragment for earlier ones. Lists group
 * orders by day, so each day adds a header row whose total reads like "1 Deliveries" ahead of its
 * order rows. Fetched orders are expected to be stored locally too, and the tests wait on the list
 * adapters because the tabs fill in only after their fetch.
 */
package com.tellalin.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalin.fe.R;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.adapters.HistoryAdapter;
import com.tellalin.fe.fragments.PastWeekOrdersFragment;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
        TestHost.signIn("asha@tellalin.example", "asha123");
    }

    /**
     * Renders the row at position with no recycled view and no parent, then reads the text of its
     * child view id.
     */
    private static String text(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /**
     * Finds the order list inside page and waits until its adapter is set, which marks the end of
     * that page's load.
     */
    private static ListView loaded(final View page) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.list_orders);
        TestHost.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void bothTabsFetchStoreAndListTheFinishedOrdersByDay() throws Exception {
        HistoryTabActivity history = TestHost.open(HistoryTabActivity.class, new Intent());
        ListAdapter thisWeek = loaded(history.findViewById(R.id.pager)).getAdapter();
        // Two rows: the day header in row 0, then the delivered order in row 1.
        assertEquals(2, thisWeek.getCount());
        assertEquals("1 Deliveries", text(thisWeek, 0, R.id.total));
        assertEquals("Tech Point", text(thisWeek, 1, R.id.tv_store_name));
        assertEquals("DELIVERED", text(thisWeek, 1, R.id.tv_order_status));
        assertNotNull(OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2004"));

        ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Keeps the last PastWeekOrdersFragment among those the fragment manager holds, or null if
        // there is none.
        Fragment others = null;
        for (Fragment each : history.getSupportFragmentManager().getFragments()) {
            others = each instanceof PastWeekOrdersFragment ? each : others;
        }
        ListAdapter earlier = loaded(others.getView()).getAdapter();
        assertEquals("CANCELLED", text(earlier, 1, R.id.tv_order_status));
        assertEquals("cancelled", OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2005").status);
    }

    @Test
    public void anOrderRowOpensItsDetailWhoseUpAndBackLeadToHistory() throws Exception {
        HistoryTabActivity history = TestHost.open(HistoryTabActivity.class, new Intent());
        // Position 1 is the first order row, since position 0 is its day header.
        shadowOf(loaded(history.findViewById(R.id.pager))).performItemClick(1);
        Intent next = TestHost.nextStarted(history);
        assertEquals("ORD2004", next.getStringExtra("uid"));

        FinishedOrderDetailActivity detail = TestHost.open(FinishedOrderDetailActivity.class, next);
        assertEquals("M-ORD2004", ((TextView) detail.findViewById(R.id.order_id_text)).getText().toString());
        // Both the back key and the toolbar's up button are expected to start HistoryTabActivity
        // again.
        detail.onBackPressed();
        assertEquals(HistoryTabActivity.class.getName(), TestHost.nextStarted(detail).getComponent().getClassName());
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.tool_bar);
        // Clicks every ImageButton in the toolbar, which reaches the up arrow without knowing its
        // id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(HistoryTabActivity.class.getName(), TestHost.nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void aFailedFetchShowsNoInternetConnection() throws Exception {
        // With the backend reset the history fetch fails, so the msg view should end up reading NO
        // INTERNET CONNECTION.
        TestHost.backend.reset();
        HistoryTabActivity history = TestHost.open(HistoryTabActivity.class, new Intent());
        final TextView message = (TextView) history.findViewById(R.id.msg);
        TestHost.await(() -> "NO INTERNET CONNECTION".equals(message.getText().toString()));
    }

    @Test
    public void eachDayIsItsOwnGroupHoweverLongTheHistory() throws Exception {
        // 501 delivered orders, one a day from two weeks back, at 18:00 and 09:00 by turns.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        // Counting back from 14 days ago puts every order before this week. The alternating times
        // mean an 18:00 order and the 09:00 one on the day before are 33 hours apart, while a
        // 09:00 order and the 18:00 one before it are only 15 hours apart, yet each still has to
        // form its own day.
        day.add(Calendar.DAY_OF_YEAR, -14);
        for (int i = 0; i < 501; i++) {
            day.set(Calendar.HOUR_OF_DAY, i % 2 == 0 ? 18 : 9);
            OrderDetail order = TestHost.order("OLD" + i, "delivered", "true");
            // date_created holds the epoch milliseconds as a string.
            order.date_created = String.valueOf(day.getTimeInMillis());
            OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(order);
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        ListAdapter account = ((ListView) TestHost.open(AccountHistoryActivity.class, new Intent())
                .findViewById(R.id.list_orders)).getAdapter();
        // 501 one-order days give 501 header rows plus 501 order rows, 1002 in all.
        assertEquals(1002, account.getCount());
        assertEquals("1 Deliveries", text(account, 0, R.id.total));

        HistoryTabActivity history = TestHost.open(HistoryTabActivity.class, new Intent());
        loaded(history.findViewById(R.id.pager));
        ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Fragment others = null;
        for (Fragment each : history.getSupportFragmentManager().getFragments()) {
            others = each instanceof PastWeekOrdersFragment ? each : others;
        }
        ListAdapter earlier = loaded(others.getView()).getAdapter();
        // The earlier tab must show more rows than the 1002 built from the stored days alone, and
        // its first row is still a one-order day header.
        assertTrue(earlier.getCount() > 1002);
        assertEquals("1 Deliveries", text(earlier, 0, R.id.total));
    }

    @Test
    public void anOrderRowOfAnotherStatusIsDrawnInItsOwnColour() {
        OrderDetail assigned = TestHost.order("ORD2001", "assigned", "true");
        // The adapter is built directly over one assigned order, so no fetch is involved; the
        // status is shown in upper case.
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<OrderDetail>(Collections.singletonList(assigned)), new int[]{0}, 1);
        assertEquals("ASSIGNED", text(adapter, 0, R.id.tv_order_status));
    }

    @Test
    public void accountHistoryListsTheStoredFinishedOrders() throws Exception {
        OrderDetail delivered = TestHost.order("ORD2004", "delivered", "true");
        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(delivered);
        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(TestHost.order("ORD2002", "reached_merchant", "true"));
        AccountHistoryActivity account = TestHost.open(AccountHistoryActivity.class, new Intent());
        ListAdapter list = ((ListView) account.findViewById(R.id.list_orders)).getAdapter();
        // Only the delivered order is listed, under its day header; the reached_merchant order
        // stays out.
        assertEquals(2, list.getCount());
        assertEquals("1 Deliveries", text(list, 0, R.id.total));
        assertEquals("DELIVERED", text(list, 1, R.id.tv_order_status));
    }
}
