/*
 * Checks the order store: an order with nested pickup and delivery addresses saves, reads back by
 * uid and deletes. A save that fails returns -1 and leaves the store as it was.
 * ObjectConverterUtils copies a server order into a stored one even when its delivery address is
 * missing.
 */
package com.tellalin.fe.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tellalin.fe.TestHost;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Assign_Inner_Pickup_address;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Detail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order store on the ActiveAndroid stand-in, as the Application initializes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrmDaoSingletonTest {

    @Test
    public void anOrderRoundTripsWithItsAddresses() {
        OrmDaoSingleton store = OrmDaoSingleton.getInstance();
        // The returned value is the new row's id, matched against the id of the row read back.
        long id = store.saveOrUpdateOrderDetails(TestHost.order("ORD1", "out_for_pickup", "true"));

        OrderDetail read = store.getOrderDetailByUid("ORD1");
        assertEquals(id, (long) read.getId());
        assertEquals("out_for_pickup", read.status);
        assertEquals("450", read.value);
        assertEquals("Fresh Mart", read.pickup_address.name);
        // The long timestamp survives the round trip unchanged.
        assertEquals(1700000000000L, read.pickup_address.date_created);
        assertEquals("1 MG Road", read.pickup_address.address.address_line_1);
        assertEquals("Meera Iyer", read.delivery_address.name);
        assertEquals("1 Park Street", read.delivery_address.address.address_line_1);

        store.deleteOrderDetailbyUid("ORD1");
        // After deletion, reading the uid yields null.
        assertNull(store.getOrderDetailByUid("ORD1"));
    }

    @Test
    public void aFailedSaveStoresNothingAndAFailedReplaceKeepsTheOldRow() {
        OrmDaoSingleton store = OrmDaoSingleton.getInstance();
        OrderDetail broken = TestHost.order("ORD1", "delivered", "true");
        // A null nested address makes the save fail with -1 and leaves no order row behind.
        broken.delivery_address.address = null;
        assertEquals(-1, store.saveOrUpdateOrderDetails(broken));
        assertNull(store.getOrderDetailByUid("ORD1"));

        store.saveOrUpdateOrderDetails(TestHost.order("ORD1", "out_for_pickup", "true"));
        // The failing replace also returns -1, and its delete is undone, so the old row keeps its
        // "out_for_pickup" status.
        assertEquals(-1, store.deleteAndThenSave(broken));
        assertEquals("out_for_pickup", store.getOrderDetailByUid("ORD1").status);
    }

    @Test
    public void aServerOrderWithoutADeliveryAddressConvertsItsOtherFields() throws Exception {
        Object_Response_Order_Detail server = new Object_Response_Order_Detail();
        server.uid = "ORD1";
        server.pickup_address = new Object_Response_Order_Assign_Inner_Pickup_address();
        server.pickup_address.name = "Fresh Mart";
        server.status = "assigned";
        OrderDetail order = new OrderDetail();
        // The missing delivery address stays null while the other fields are still copied.
        ObjectConverterUtils.assignValue(server, order);
        assertEquals("Fresh Mart", order.pickup_address.name);
        assertNull(order.delivery_address);
        assertEquals("assigned", order.status);
    }
}
