/*
 * Drives order screens through pickup, delivery and return, and checks what each step records.
 * Every step opens an activity with the order's "uid" extra and clicks its confirm view. When a
 * Yes dialog appears it is accepted, and the next screen comes from the intent that the screen
 * started. After a step, the test checks the stored order's status and the first status log queued
 * for that uid. assertQueued empties that uid's queue, so a later check in the same test sees only
 * the status queued after it. COD orders pass through an amount screen and ONLINE orders skip it.
 */
package com.tellalin.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tellalin.fe.R;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Walking an order through pickup, delivery and return, screen by screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStepsTest {

    /**
     * Shared order store; the helpers below and the screens under test read and write the same
     * singleton.
     */
    private final OrmDaoSingleton store = OrmDaoSingleton.getInstance();

    @Before
    public void host() throws Exception {
        // Runs before every test, so each test starts signed in as the same executive with only
        // the orders it stores itself.
        TestHost.newProcess();
        TestHost.signIn("asha@tellalin.example", "asha123");
    }

    /**
     * The payment type picks the path: "COD" sends pickup and delivery through an amount screen,
     * while "ONLINE" confirms straight on, as the tests below show.
     */
    private void stored(String uid, String status, String paymentType) {
        OrderDetail order = TestHost.order(uid, status, "true");
        order.payment_type = paymentType;
        store.saveOrUpdateOrderDetails(order);
    }

    /**
     * The screens find their order by this "uid" extra.
     */
    private static Intent forOrder(String uid) {
        return new Intent().putExtra("uid", uid);
    }

    /** Taps the confirm view, then "Yes" in the dialog it raises, and returns the next screen. */
    private static Intent confirm(Activity screen, int confirmId) {
        screen.findViewById(confirmId).performClick();
        // The dialog is the one the click just raised, and its positive button accepts the step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the dialog click, so the started intent
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return TestHost.nextStarted(screen);
    }

    /** On an amount screen: confirm refused while empty, then accepted with the amount. */
    private static Intent enterAmount(Activity screen, int confirmId, String amount) {
        screen.findViewById(confirmId).performClick();
        // The first click, with the field still empty, must be refused with this toast before an
        // amount is typed.
        assertTrue(ShadowToast.showedToast("Please enter valid amount"));
        ((EditText) screen.findViewById(R.id.amount)).setText(amount);
        screen.findViewById(confirmId).performClick();
        // No dialog on an amount screen: the second click moves on directly.
        return TestHost.nextStarted(screen);
    }

    private static void assertOpens(Class<?> screen, Intent next) {
        // Intents here carry only a component, so the screen is matched by class name.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private void assertQueued(String uid, String status) {
        assertEquals(status, store.getOrderDetailByUid(uid).status);
        // After checking, every log for the uid is dequeued: ORD2002's reached_merchant is
        // removed, so its later check reads out_for_delivery at index 0.
        assertEquals(status, QueueSingleton.getInstance().getAllLogByUid(uid).get(0).status);
        QueueSingleton.getInstance().dequeueAllLogsByUid(uid);
    }

    @Test
    public void aCodPickupGoesThroughTheAmountScreen() throws Exception {
        // COD pickup: ReachedMerchant queues reached_merchant, OutForPickup opens the amount
        // screen, and confirming 280 stores purchase_amount and queues out_for_delivery.
        stored("ORD2002", "out_for_pickup", "COD");
        Intent next = confirm(TestHost.open(ReachedMerchant.class, forOrder("ORD2002")), R.id.confirm_pickup);
        assertOpens(OutForPickupActivity.class, next);
        assertQueued("ORD2002", "reached_merchant");

        OutForPickupActivity pickup = TestHost.open(OutForPickupActivity.class, next);
        // For a COD order this click opens ConfirmPickupActivity directly, with no dialog to
        // accept.
        pickup.findViewById(R.id.confirm_pickup).performClick();
        next = TestHost.nextStarted(pickup);
        assertOpens(ConfirmPickupActivity.class, next);

        next = enterAmount(TestHost.open(ConfirmPickupActivity.class, next), R.id.confirm_pickup, "280");
        assertOpens(ReachedCustomer.class, next);
        assertEquals("280", store.getOrderDetailByUid("ORD2002").purchase_amount);
        assertQueued("ORD2002", "out_for_delivery");
    }

    @Test
    public void anOnlinePickupConfirmsStraightToOutForDelivery() throws Exception {
        // With ONLINE payment the same confirm goes to ReachedCustomer without an amount screen.
        stored("ORD2001", "reached_merchant", "ONLINE");
        Intent next = confirm(TestHost.open(OutForPickupActivity.class, forOrder("ORD2001")), R.id.confirm_pickup);
        assertOpens(ReachedCustomer.class, next);
        assertQueued("ORD2001", "out_for_delivery");
    }

    @Test
    public void aCodDeliveryGoesThroughTheAmountScreen() throws Exception {
        // COD delivery mirrors the pickup, with the entered amount stored as amount_received and
        // the list reached after "delivered".
        stored("ORD2002", "out_for_delivery", "COD");
        Intent next = confirm(TestHost.open(ReachedCustomer.class, forOrder("ORD2002")), R.id.confirm_pickup);
        assertOpens(OutForDeliveryActivity.class, next);
        assertQueued("ORD2002", "reached_customer");

        OutForDeliveryActivity delivery = TestHost.open(OutForDeliveryActivity.class, next);
        delivery.findViewById(R.id.acceptconfirm).performClick();
        next = TestHost.nextStarted(delivery);
        assertOpens(ConfirmDeliveryActivity.class, next);

        next = enterAmount(TestHost.open(ConfirmDeliveryActivity.class, next), R.id.confirm_delivery, "275");
        assertOpens(OrderDetailListActivity.class, next);
        assertEquals("275", store.getOrderDetailByUid("ORD2002").amount_received);
        assertQueued("ORD2002", "delivered");
    }

    @Test
    public void anOnlineDeliveryConfirmsStraightBackToTheList() throws Exception {
        stored("ORD2001", "reached_customer", "ONLINE");
        Intent next = confirm(TestHost.open(OutForDeliveryActivity.class, forOrder("ORD2001")), R.id.acceptconfirm);
        assertOpens(OrderDetailListActivity.class, next);
        assertQueued("ORD2001", "delivered");
    }

    @Test
    public void theAfterAmountModesStoreTheAmountWithoutItsDisplaySpace() throws Exception {
        stored("ORD2002", "reached_merchant", "COD");
        // With after_amount "yes", merely opening the screen stores the "amount" extra, here
        // "300", as purchase_amount.
        TestHost.open(OutForPickupActivity.class, forOrder("ORD2002").putExtra("after_amount", "yes").putExtra("amount", "300"));
        assertEquals("300", store.getOrderDetailByUid("ORD2002").purchase_amount);

        OrderDetail order = TestHost.order("ORD2001", "reached_customer", "true");
        order.amount_received = "250";
        store.saveOrUpdateOrderDetails(order);
        // No amount extra is passed here; the amount_received of 250 stored beforehand must
        // survive the confirm unchanged.
        confirm(TestHost.open(OutForDeliveryActivity.class, forOrder("ORD2001").putExtra("after_amount", "yes")), R.id.acceptconfirm);
        assertEquals("250", store.getOrderDetailByUid("ORD2001").amount_received);
        assertQueued("ORD2001", "delivered");
    }

    /** Opens the screen for the first order, then hands it an intent for the second, as a reused screen gets. */
    private static <T extends Activity> T reusedFor(Class<T> screen, String first, String second) {
        // setup() creates and resumes the screen with the first intent, and newIntent hands the
        // second to that same instance, as onNewIntent does.
        ActivityController<T> controller = Robolectric.buildActivity(screen, forOrder(first)).setup();
        return controller.newIntent(forOrder(second)).get();
    }

    @Test
    public void aScreenGivenAnotherOrdersIntentActsOnThatOrder() throws Exception {
        // For P1 and P2 this stores four orders each, such as "D" + "P1" = "DP1", one per screen
        // and status the screen expects.
        for (String uid : new String[]{"P1", "P2"}) {
            stored(uid, "reached_merchant", "ONLINE");
            stored("D" + uid, "reached_customer", "ONLINE");
            stored("C" + uid, "reached_customer", "COD");
            stored("R" + uid, "ndr", "COD");
        }
        confirm(reusedFor(OutForPickupActivity.class, "P1", "P2"), R.id.confirm_pickup);
        assertQueued("P2", "out_for_delivery");
        confirm(reusedFor(OutForDeliveryActivity.class, "DP1", "DP2"), R.id.acceptconfirm);
        assertQueued("DP2", "delivered");
        enterAmount(reusedFor(ConfirmDeliveryActivity.class, "CP1", "CP2"), R.id.confirm_delivery, "90");
        assertEquals("90", store.getOrderDetailByUid("CP2").amount_received);
        assertQueued("CP2", "delivered");
        // The return screen acts on the click alone, with no dialog.
        reusedFor(ReturnToMerchantActivity.class, "RP1", "RP2").findViewById(R.id.acceptconfirm).performClick();
        assertQueued("RP2", "returned_to_merchant");
        // Each second uid's logs were dequeued above, so an empty queue shows nothing was queued
        // for any first uid.
        assertTrue(QueueSingleton.getInstance().peekAllNotSent().isEmpty());
    }

    @Test
    public void anNdrOrderIsReturnedToTheMerchant() throws Exception {
        stored("ORD2003", "ndr", "COD");
        OrderDetailListActivity list = TestHost.open(OrderDetailListActivity.class, new Intent());
        // The single stored NDR order is row 0, and clicking it opens the return screen.
        shadowOf((ListView) list.findViewById(R.id.list_orders)).performItemClick(0);
        Intent next = TestHost.nextStarted(list);
        assertOpens(ReturnToMerchantActivity.class, next);

        ReturnToMerchantActivity ret = TestHost.open(ReturnToMerchantActivity.class, next);
        ret.findViewById(R.id.acceptconfirm).performClick();
        assertOpens(OrderDetailListActivity.class, TestHost.nextStarted(ret));
        assertQueued("ORD2003", "returned_to_merchant");
    }
}
