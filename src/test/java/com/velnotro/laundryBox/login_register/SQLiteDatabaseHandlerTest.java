/*
 * Tests SQLiteDatabaseHandler on the Robolectric application: the cart table of Items keyed by
 * generate code, the table of NewItems, and the single user row. item() builds an Items whose
 * price is 0.3 and whose total is 0.3 times the quantity, varying only code and quantity. Each
 * test starts with empty tables, as the user-row test's first assertion requires, and checks adds,
 * updates and deletes through what the getters return afterward.
 */
package com.velnotro.laundryBox.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.model.NewItems;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDatabaseHandlerTest {

    private static final String MOBILE = "91234567";
    /**
     * A new handler for each test instance, on the application Robolectric creates for that test.
     */
    private final SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());

    private static Items item(String code, int qty) {
        // The total follows the quantity: qty 3 gives 0.3 × 3 = 0.9.
        return new Items(code, "1", "Clothes", "", "Wash", "", "101", "Shirt", "", qty, 0.3f, 0.3f * qty);
    }

    @Test
    public void cartRowsUpdateByGenerateCodeAndListNewestFirst() {
        db.addAllItemsClothes(item("1Wash101", 1));
        db.addAllItemsClothes(item("1Iron101", 2));
        db.addAllItemsClothes(item("1Wash101", 3));

        // Adding 1Wash101 a second time updates its row instead of adding one, leaving two rows
        // with qty 3 and total 0.9; 1Iron101 still comes first, so order follows first insertion,
        // newest first, not the latest update.
        List<Items> cart = db.getAllItemsClothes();
        assertEquals(2, cart.size());
        assertEquals("1Iron101", cart.get(0).getItem_generateCode());
        assertEquals(3, cart.get(1).getItem_qty());
        assertEquals(0.9f, cart.get(1).getItem_total_price(), 0.0001f);
    }

    @Test
    public void oneItemAndWholeCartDeletes() {
        db.addAllItemsClothes(item("1Wash101", 1));
        db.addAllItemsClothes(item("1Iron101", 1));
        NewItems newItem = new NewItems("1101");
        newItem.setNew_item_qty1(2);
        db.addAllNewItemsClothes(newItem);
        db.addAllNewItemsClothes(new NewItems("1102"));
        db.addUser("Salim", MOBILE, "1", "Customer");

        // Deletes match by generate code alone, so an Items built from just the code removes its
        // row.
        db.deleteOneItemsClothes(new Items("1Wash101"));
        db.deleteOneNewItemsClothes(new NewItems("1102"));
        assertEquals("1Iron101", db.getAllItemsClothes().get(0).getItem_generateCode());
        assertEquals(1, db.getAllItemsClothes().size());
        assertEquals(2, db.getAllNewItemsClothes().get(0).getNew_item_qty1());
        assertEquals(1, db.getAllNewItemsClothes().size());

        // deleteAllItems empties both item tables but leaves the user row in place.
        db.deleteAllItems();
        assertTrue(db.getAllItemsClothes().isEmpty());
        assertTrue(db.getAllNewItemsClothes().isEmpty());
        assertEquals("Salim", db.getUserDetails().get("name"));
    }

    @Test
    public void theUserRowIsReadUpdatedByMobileAndDeleted() {
        assertTrue(db.getUserDetails().isEmpty());
        db.addUser("Salim", MOBILE, "1", "Customer");
        db.updateUser("Salim Al Harthy", MOBILE, "1", null);
        // updateUser matches by mobile: 90000000 matches no row, so the stored row keeps the first
        // update's name and the id "1".
        db.updateUser("Someone else", "90000000", "2", null);

        HashMap<String, String> user = db.getUserDetails();
        assertEquals("Salim Al Harthy", user.get("name"));
        assertEquals(MOBILE, user.get("mobile"));
        assertEquals("1", user.get("userId"));

        db.deleteUsers();
        assertTrue(db.getUserDetails().isEmpty());
    }
}
