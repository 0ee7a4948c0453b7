package com.tellalin.fe.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tellalin.fe.orm.model.Address;
import com.tellalin.fe.orm.model.OrderAssignDeliveryAddress;
import com.tellalin.fe.orm.model.OrderAssignPickupAddress;
import com.tellalin.fe.orm.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order store on the ActiveAndroid stand-in, as the Application initializes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrmDaoSingletonTest {

    static OrderDetail order(String uid, String status, String isAccepted) {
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

    @Test
    public void anOrderRoundTripsWithItsAddresses() {
        OrmDaoSingleton store = OrmDaoSingleton.getInstance();
        long id = store.saveOrUpdateOrderDetails(order("ORD1", "out_for_pickup", "true"));

        OrderDetail read = store.getOrderDetailByUid("ORD1");
        assertEquals(id, (long) read.getId());
        assertEquals("out_for_pickup", read.status);
        assertEquals("450", read.value);
        assertEquals("Fresh Mart", read.pickup_address.name);
        assertEquals(1700000000000L, read.pickup_address.date_created);
        assertEquals("1 MG Road", read.pickup_address.address.address_line_1);
        assertEquals("Meera Iyer", read.delivery_address.name);
        assertEquals("1 Park Street", read.delivery_address.address.address_line_1);

        store.deleteOrderDetailbyUid("ORD1");
        assertNull(store.getOrderDetailByUid("ORD1"));
    }
}
