// Stands in for the laundry web service (the company's server, which can't be had here): the
// customers, addresses, bookings, wallet and reward points it keeps, and its answer to each request.
// Every start reads the catalogue and the seeded accounts afresh; requests change them in memory.
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the server's data and answers its requests. The constructor loads the catalogue and the
 * accounts, then works out the last id number and each customer's reward. answer dispatches on the
 * request name and reads or changes acc in memory, returning a JsonObject, a list or a catalogue
 * element for LaundryWebService to serialise. Refusals come back as Status 0 with a message. Input
 * that cannot be parsed throws instead, and handle reports that as invalid data. No method here
 * takes a lock; LaundryWebService calls answer inside synchronized (state).
 */
class State {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Field names are the JSON keys of accounts.json and of the answers. reward is transient, so
     * Gson neither reads nor writes it; the constructor rebuilds it from the bookings. Gson builds
     * User through its constructor, so a user with no DeviceToken in the file starts with "".
     */
    static class User { String UserId, FullName, MobileNo, Password, DeviceToken = ""; transient double reward; }

    /**
     * saveAddress stores DefaultAddress as the text "true" or "false", not as a boolean.
     */
    static class Address { String Id, MobileNo, AddressTitle, Latitude, Longitude, DefaultAddress; }

    /**
     * BookingMst and BookingDtl are kept as the JSON the app sent; PartyId is the customer's
     * UserId.
     */
    static class Booking { String PartyId; JsonObject BookingMst; JsonArray BookingDtl; }

    /**
     * Amount is text with three decimals. CRDR "CR" adds to the balance and "DR" takes from it,
     * and only when IsPaid is "True".
     */
    static class Trans { String CustId, TransNo, TransDate, OfferName, Remarks, RefNo, PayMode, Amount, CRDR, IsPaid; }

    /**
     * The whole of accounts.json; all four lists must be present, because the constructor loops
     * over each one.
     */
    static class Accounts { List<User> Users; List<Address> Addresses; List<Booking> Bookings; List<Trans> Transactions; }

    // The booking header fields kept as the app sends them and returned by BookingHistory.
    private static final String[] HEADER = {"PartyName", "PickupDate", "PickupTime", "PickupEndTime",
            "AddressTitlePickUp", "LatitudePickUp", "LongitudePickUp", "DeliDate", "DeliTime", "DeliEndTime",
            "AddressTitleDel", "LatitudeDel", "LongitudeDel", "DeliveryType", "Delivery", "PaymentModeId"};

    /**
     * The parsed catalogue.json, returned in parts; no request writes to it.
     */
    private final JsonObject catalogue;
    private final Accounts acc;
    private int seq; // the last number given to a customer, address, booking or transaction

    /**
     * seq becomes the largest number found in any id, so each new id is higher than every existing
     * one: UserId "12", Id "A7" and InvNo "INV-40" give seq 40, and the next id is 41. Each
     * booking adds a tenth of its total to its customer's reward, so totals of 12 and 8.5 give
     * 2.05. Each booking's PartyId must name a user, or the start fails.
     */
    State(Path dir) throws IOException {
        catalogue = JsonParser.parseString(Files.readString(dir.resolve("catalogue.json"))).getAsJsonObject();
        acc = GSON.fromJson(Files.readString(dir.resolve("accounts.json")), Accounts.class);
        for (User u : acc.Users) seq = Math.max(seq, num(u.UserId));
        for (Address a : acc.Addresses) seq = Math.max(seq, num(a.Id));
        for (Trans t : acc.Transactions) seq = Math.max(seq, num(t.TransNo));
        for (Booking b : acc.Bookings) {
            seq = Math.max(seq, num(str(b.BookingMst, "InvNo")));
            userById(b.PartyId).reward += total(b) / 10;
        }
    }

    /**
     * name is the path after the service prefix, and p holds the query and form parameters. A
     * missing parameter reads as "" through g, so checks compare against "" and never against
     * null.
     */
    Object answer(String name, Map<String, String> p) {
        switch (name) {
            case "DropDown": case "OfferImage": case "TopupList": case "PlanList": case "RechargeMessage":
                return catalogue.get(name);
            case "GetTermsAndCondition":
                // Any Language other than "ar", including a missing one, gets the English terms.
                return obj("Data", catalogue.getAsJsonObject("Terms").get(g(p, "Language").equals("ar") ? "ar" : "en"));
            case "GetItemListWithTypeInside":
                // An empty or missing CategoryId gives every item.
                return obj("Data", items(g(p, "CategoryId")));
            case "GetItemList": case "GetItemListWithCategory":
                // Both names give items grouped by service; CategoryId "0" takes every visible
                // category.
                return obj("Data", byService(g(p, "CategoryId")));
            case "Login": return login(p);
            case "Register": return register(p);
            case "Home": return home(p);
            case "GetName": {
                User u = userByMobile(g(p, "MobileNo"));
                // An unknown number gives an empty FullName, with no Status.
                return obj("FullName", u == null ? "" : u.FullName);
            }
            case "ChangeProfile": return changeProfile(p);
            case "Logout": {
                User u = userByMobile(g(p, "MobileNo"));
                if (u == null) return fail("Unknown mobile number");
                // With the token cleared, Home accepts any token for this account until the next
                // sign-in.
                u.DeviceToken = "";
                return ok("Signed out");
            }
            case "AddressList": return obj("AddressList", addresses(g(p, "MobileNo")));
            case "Addaddress": return saveAddress(p, true);
            case "UpdateAddress": return saveAddress(p, false);
            case "Booking": return booking(p);
            case "BookingHistory": return history(g(p, "CustId"));
            case "UpdateDeliveryType": return updateDeliveryType(p);
            case "DeleteBooking": return deleteBooking(g(p, "InvNo"));
            case "GetBalance": {
                // The customer is found by UserId under the lower-case key custId. An unknown id
                // gives "0.000" for both values.
                User u = userById(g(p, "custId"));
                return obj("Balance", money(u == null ? 0 : balance(u)), "Reward", money(u == null ? 0 : u.reward));
            }
            case "MoneyTransaction": {
                List<Trans> list = new ArrayList<>();
                // Each match is inserted at the front, so the list comes back newest first. It is
                // a bare array, not an object with a Status.
                for (Trans t : acc.Transactions) if (t.CustId.equals(g(p, "custId"))) list.add(0, t);
                return list;
            }
            case "BuyTopup": return buyTopup(p);
            case "Redeem": return redeem(g(p, "MobileNo"));
            default: return fail("Unknown request " + name);
        }
    }

    /**
     * A wrong password and an unknown number give the same message. The sent DeviceToken replaces
     * the stored one, so an earlier device then gets Status 2 from Home. A sign-in with no token
     * stores "", which turns that check off.
     */
    private JsonObject login(Map<String, String> p) {
        User u = userByMobile(g(p, "MobileNo"));
        if (u == null || !u.Password.equals(g(p, "Password"))) return fail("Invalid mobile number or password");
        u.DeviceToken = g(p, "DeviceToken");
        return signedIn(u, "Signed in");
    }

    private JsonObject register(Map<String, String> p) {
        if (g(p, "FullName").isEmpty() || g(p, "MobileNo").isEmpty() || g(p, "Password").isEmpty())
            return fail("Full name, mobile number and password are required");
        // Mobile numbers stay unique, which userByMobile relies on when it returns the first
        // match.
        if (userByMobile(g(p, "MobileNo")) != null) return fail("This mobile number is already registered");
        User u = new User();
        // The new user's id is the next seq number, and the caller is signed in at once, as after
        // a login.
        u.UserId = String.valueOf(++seq);
        u.FullName = g(p, "FullName");
        u.MobileNo = g(p, "MobileNo");
        u.Password = g(p, "Password");
        u.DeviceToken = g(p, "DeviceToken");
        acc.Users.add(u);
        return signedIn(u, "Registered");
    }

    private JsonObject signedIn(User u, String msg) {
        return obj("Status", 1, "Msg", msg, "UserId", u.UserId, "FullName", u.FullName, "MobileNo", u.MobileNo, "Role", "Customer");
    }

    // Status 2 tells the app that the account was signed in on another device since.
    private JsonObject home(Map<String, String> p) {
        User u = userByMobile(g(p, "MobileNo"));
        if (u == null) return fail("Unknown mobile number");
        // An empty stored token, after Logout or a sign-in without a token, lets any device
        // through. A missing DeviceToken parameter counts as "", so it fails only when a token is
        // stored.
        if (!u.DeviceToken.isEmpty() && !u.DeviceToken.equals(g(p, "DeviceToken")))
            return obj("Status", 2, "Msg", "Your account was signed in on another device");
        return ok("Signed in");
    }

    private JsonObject changeProfile(Map<String, String> p) {
        User u = userByMobile(g(p, "MobileNo"));
        if (u == null) return fail("Unknown mobile number");
        String oldPassword = g(p, "OldPassword"), newPassword = g(p, "NewPassword");
        // The password changes only when either password field is sent: the old one must match and
        // the new one must not be empty. A refusal returns before FullName is touched, so nothing
        // changes. An empty FullName keeps the old name.
        if (!oldPassword.isEmpty() || !newPassword.isEmpty()) {
            if (!oldPassword.equals(u.Password)) return fail("The old password is wrong");
            if (newPassword.isEmpty()) return fail("Enter the new password");
            u.Password = newPassword;
        }
        if (!g(p, "FullName").isEmpty()) u.FullName = g(p, "FullName");
        return ok("Profile updated");
    }

    private List<Address> addresses(String mobile) {
        List<Address> list = new ArrayList<>();
        for (Address a : acc.Addresses) if (a.MobileNo.equals(mobile)) list.add(a);
        // false sorts before true, so the default address comes first. List.sort is stable, so the
        // other addresses keep the order they were added in.
        list.sort(Comparator.comparing(a -> !a.DefaultAddress.equals("true")));
        return list;
    }

    private JsonObject saveAddress(Map<String, String> p, boolean add) {
        String mobile = g(p, "MobileNo");
        if (userByMobile(mobile) == null) return fail("Unknown mobile number");
        if (g(p, "AddressTitle").isEmpty()) return fail("Enter the address");
        Double.parseDouble(g(p, "Latitude")); // a location that is not a number is refused as invalid data
        Double.parseDouble(g(p, "Longitude"));
        Address a = null;
        // An update looks for Id only among this mobile's addresses, so another customer's address
        // counts as unknown.
        for (Address x : addresses(mobile)) if (x.Id.equals(g(p, "Id"))) a = x;
        if (add) {
            a = new Address();
            // A new address takes the next seq number, from the same counter as users, bookings
            // and transactions.
            a.Id = String.valueOf(++seq);
            a.MobileNo = mobile;
            acc.Addresses.add(a);
        } else if (a == null) return fail("Unknown address");
        a.AddressTitle = g(p, "AddressTitle");
        a.Latitude = g(p, "Latitude");
        a.Longitude = g(p, "Longitude");
        // Any DefaultAddress other than "true", including a missing one, is stored as "false".
        a.DefaultAddress = g(p, "DefaultAddress").equals("true") ? "true" : "false";
        // Setting one address as default clears the flag on all of the customer's other addresses.
        if (a.DefaultAddress.equals("true"))
            for (Address x : addresses(mobile)) if (x != a) x.DefaultAddress = "false";
        return ok(add ? "Address added" : "Address updated");
    }

    // A new booking when InvNo is "", else the update of a pending one. topUp "1" pays from the wallet.
    private JsonObject booking(Map<String, String> p) {
        // Both arrive as JSON text in form fields. A missing or malformed one throws, which handle
        // answers as invalid data.
        JsonObject mst = JsonParser.parseString(g(p, "BookingMst")).getAsJsonObject();
        JsonArray dtl = JsonParser.parseString(g(p, "BookingDtl")).getAsJsonArray();
        boolean wallet = g(p, "topUp").equals("1");
        User u = userById(str(mst, "PartyId"));
        if (u == null) return fail("Unknown customer");
        if (dtl.isEmpty()) return fail("Add at least one item");
        // Every line must match an offered item and service, checked through line(), before
        // anything is stored.
        for (JsonElement l : dtl)
            if (line(l.getAsJsonObject()) == null)
                return fail("Item " + str(l.getAsJsonObject(), "ItemCode") + " is not offered for " + str(l.getAsJsonObject(), "Service"));
        // && binds tighter than ||, so pickup date and time are always required, and delivery date
        // and time only when DeliveryType is "Driver".
        if (str(mst, "PickupDate").isEmpty() || str(mst, "PickupTime").isEmpty() || str(mst, "DeliveryType").equals("Driver")
                && (str(mst, "DeliDate").isEmpty() || str(mst, "DeliTime").isEmpty()))
            return fail("Choose the pickup and delivery date and time");
        // TotalAmount must be present and numeric, or the request fails as invalid data.
        double total = mst.get("TotalAmount").getAsDouble();
        String invNo = str(mst, "InvNo");
        Booking b = bookingOf(invNo);
        // A non-empty InvNo must name a pending booking of the same customer.
        if (!invNo.isEmpty() && (b == null || !b.PartyId.equals(u.UserId) || !str(b.BookingMst, "Status").equals("Pending")))
            return fail("Only your pending bookings can be changed");
        Trans debit = walletDebit(invNo);
        double held = debit == null ? 0 : Double.parseDouble(debit.Amount);
        // On an update, the amount already debited for this booking counts as available. With a
        // balance of 2.000, 5.000 held and a new total of 6.500, 7.000 ≥ 6.4995 passes. The 0.0005
        // allows for amounts being kept with three decimals.
        if (wallet && balance(u) + held < total - 0.0005)
            return fail("Your wallet balance is not enough for this booking, please recharge");
        // A new booking adds a tenth of its total to the reward. An update adds a tenth of the
        // change and never lets the reward drop below 0: a total going from 20 to 10 takes 1 off.
        if (b == null) {
            b = new Booking();
            b.PartyId = u.UserId;
            b.BookingMst = obj("InvNo", "INV-" + ++seq, "Status", "Pending");
            acc.Bookings.add(b);
            u.reward += total / 10;
        } else {
            u.reward = Math.max(0, u.reward + (total - total(b)) / 10);
        }
        // Header fields the app sent overwrite the stored ones. A field it left out is kept on an
        // update and set to "" on a new booking, so every HEADER key is present.
        for (String k : HEADER) if (mst.has(k) || !b.BookingMst.has(k)) b.BookingMst.addProperty(k, str(mst, k));
        b.BookingMst.addProperty("ServiceCharge", money(number(str(mst, "ServiceCharge"))));
        b.BookingMst.addProperty("TotalAmount", total);
        // IsRegularInvoice is false only for a booking paid from the wallet.
        b.BookingMst.addProperty("IsRegularInvoice", !wallet);
        b.BookingDtl = dtl;
        String inv = str(b.BookingMst, "InvNo");
        // A booking paid from the wallet has one paid DR transaction, whose amount follows later
        // edits, so the balance always falls by the current total. PaymentModeId is forced to
        // Wallet whatever was sent.
        if (wallet) {
            b.BookingMst.addProperty("PaymentModeId", "Wallet");
            if (debit == null) transaction(u, "", "Booking", inv, "Wallet", total, "DR", "True");
            else debit.Amount = money(total);
        }
        return ok((invNo.isEmpty() ? "Booking received: " : "Booking updated: ") + inv);
    }

    // The customer's bookings, newest first, each line named from the catalogue.
    private List<JsonObject> history(String custId) {
        List<JsonObject> list = new ArrayList<>();
        for (Booking b : acc.Bookings) {
            if (!b.PartyId.equals(custId)) continue;
            JsonArray lines = new JsonArray();
            // Lines are rebuilt through line() on each request, so their names follow the current
            // catalogue.
            for (JsonElement l : b.BookingDtl) lines.add(line(l.getAsJsonObject()));
            // Inserting at index 0 reverses the stored order, so the newest booking comes first.
            list.add(0, obj("BookingMst", b.BookingMst, "BookingDtl", lines));
        }
        return list;
    }

    // A booked line (ItemCode, Service, ItemQty, ItemRate, Amount) with its names looked up by
    // ItemCode and Service, which is one of the item's Name1..3 labels; null when not offered.
    private JsonObject line(JsonObject l) {
        String code = str(l, "ItemCode"), service = str(l, "Service");
        for (JsonObject item : items(""))
            for (int n = 1; n <= 3; n++) {
                // A service label counts only where the matching Amount field of that item is
                // non-empty; for example, Service equal to Name2 also needs Amount2.
                if (!code.equals(str(item, "ItemCode")) || !service.equals(str(item, "Name" + n)) || str(item, "Amount" + n).isEmpty())
                    continue;
                // The item's CategoryId must name a DropDown entry; a null category makes str
                // throw.
                JsonObject cat = category(str(item, "CategoryId"));
                // ItemRate and Amount are the app's own values rounded to three decimals, not the
                // catalogue prices.
                return obj("MainCategoryId", str(cat, "Id"), "CategoryName", str(cat, "CategoryName"),
                        "CategoryNameArabic", str(cat, "CategoryNameArabic"), "ItemCode", code,
                        "ItemName", str(item, "ItemName"), "ArabicItemName", str(item, "ArbicItemName"),
                        "Service", service, "ArabicServiceName", str(item, "ArabicName" + n),
                        "ItemQty", l.get("ItemQty").getAsInt(), "ItemRate", money(l.get("ItemRate").getAsDouble()),
                        "Amount", money(l.get("Amount").getAsDouble()));
            }
        return null;
    }

    private JsonObject updateDeliveryType(Map<String, String> p) {
        Booking b = bookingOf(g(p, "InvNo"));
        if (b == null) return fail("Unknown booking");
        boolean driver = g(p, "DeliveryType").equals("Driver");
        if (driver && (g(p, "DeliDate").isEmpty() || g(p, "DeliTime").isEmpty())) return fail("Choose the delivery date and time");
        JsonObject m = b.BookingMst;
        // All four fields are overwritten, and any field missing from the request becomes "".
        for (String k : new String[]{"DeliveryType", "DeliDate", "DeliTime", "DeliEndTime"}) m.addProperty(k, g(p, k));
        // A driver delivers to the pickup address, as for a new booking.
        m.addProperty("AddressTitleDel", driver ? str(m, "AddressTitlePickUp") : "");
        m.addProperty("LatitudeDel", driver ? str(m, "LatitudePickUp") : "");
        m.addProperty("LongitudeDel", driver ? str(m, "LongitudePickUp") : "");
        return ok("Delivery type changed to " + g(p, "DeliveryType"));
    }

    private JsonObject deleteBooking(String invNo) {
        Booking b = bookingOf(invNo);
        // Removing the booking takes its tenth back from the reward, never below 0. If the booking
        // was paid from the wallet, a paid CR of the debited amount is added, so the balance
        // returns to what it was; the DR stays in the list.
        if (b == null || !str(b.BookingMst, "Status").equals("Pending")) return fail("Only a pending booking can be deleted");
        acc.Bookings.remove(b);
        User u = userById(b.PartyId);
        u.reward = Math.max(0, u.reward - total(b) / 10);
        Trans debit = walletDebit(invNo);
        if (debit == null) return ok("Booking " + invNo + " deleted");
        transaction(u, "", "Booking", invNo, "Wallet", Double.parseDouble(debit.Amount), "CR", "True");
        return ok("Booking " + invNo + " deleted, OMR " + debit.Amount + " refunded to your wallet");
    }

    // The top-up waits for the company's approval: recorded unpaid, so the balance stays.
    private JsonObject buyTopup(Map<String, String> p) {
        User u = userByMobile(g(p, "MobileNo"));
        if (u == null) return fail("Unknown mobile number");
        for (JsonElement e : catalogue.getAsJsonArray("TopupList")) {
            JsonObject offer = e.getAsJsonObject();
            if (!str(offer, "ID").equals(g(p, "TopupID"))) continue;
            // Topup_Value gives the amount, or 0 when it is empty. IsPaid "False" keeps the top-up
            // out of balance, but it still appears in MoneyTransaction with the offer name.
            transaction(u, str(offer, "OfferName"), "Topup", "", "Cash", number(str(offer, "Topup_Value")), "CR", "False");
            return ok("Your top-up request waits for the company's approval");
        }
        return fail("Unknown top-up offer");
    }

    private JsonObject redeem(String mobile) {
        User u = userByMobile(mobile);
        if (u == null) return fail("Unknown mobile number");
        // A reward under 0.0005 would show as 0.000, so it is refused.
        if (u.reward < 0.0005) return fail("You have no reward points to redeem");
        String amount = money(u.reward);
        // The whole reward moves into the wallet as one paid CR, so a reward of 2.05 credits
        // "2.050" and then drops to 0.
        transaction(u, "", "Redeem", "", "Reward", u.reward, "CR", "True");
        u.reward = 0;
        return ok("OMR " + amount + " added to your wallet");
    }

    /**
     * Appends one transaction numbered "T-" plus the next seq, dated today as a two-digit day, an
     * English month abbreviation and a four-digit year. The amount is stored through money with
     * three decimals.
     */
    private void transaction(User u, String offer, String remarks, String refNo, String payMode, double amount, String crdr, String isPaid) {
        Trans t = new Trans();
        t.CustId = u.UserId;
        t.TransNo = "T-" + ++seq;
        t.TransDate = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        t.OfferName = offer;
        t.Remarks = remarks;
        t.RefNo = refNo;
        t.PayMode = payMode;
        t.Amount = money(amount);
        t.CRDR = crdr;
        t.IsPaid = isPaid;
        acc.Transactions.add(t);
    }

    // Paid credits less the bookings paid from the wallet.
    private double balance(User u) {
        double sum = 0;
        for (Trans t : acc.Transactions)
            if (t.CustId.equals(u.UserId) && t.IsPaid.equals("True")) sum += (t.CRDR.equals("CR") ? 1 : -1) * Double.parseDouble(t.Amount);
        return sum;
    }

    private Trans walletDebit(String invNo) {
        // Returns the first DR whose RefNo is this InvNo. An empty InvNo, meaning a booking not
        // yet made, finds nothing.
        for (Trans t : acc.Transactions) if (t.RefNo.equals(invNo) && t.CRDR.equals("DR") && !invNo.isEmpty()) return t;
        return null;
    }

    private List<JsonObject> items(String categoryId) {
        List<JsonObject> list = new ArrayList<>();
        // An empty categoryId gives every item, in catalogue order.
        for (JsonElement e : catalogue.getAsJsonArray("Items"))
            if (categoryId.isEmpty() || str(e.getAsJsonObject(), "CategoryId").equals(categoryId)) list.add(e.getAsJsonObject());
        return list;
    }

    // The old price list screens: items grouped by service; CategoryId "0" stands for every shown category.
    private List<JsonObject> byService(String categoryId) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject item : items("")) {
            JsonObject cat = category(str(item, "CategoryId"));
            // With "0", items of hidden categories are skipped; otherwise only items of the
            // category whose Id equals categoryId are kept.
            if (categoryId.equals("0") ? !cat.get("IsVisible").getAsBoolean() : !str(cat, "Id").equals(categoryId)) continue;
            for (int n = 1; n <= 3; n++) {
                if (str(item, "Amount" + n).isEmpty()) continue;
                String arabic = str(item, "ArabicName" + n);
                // Groups are keyed by service label and kept in first-seen order by the
                // LinkedHashMap. An item priced for two services appears in both groups, and each
                // group's Arabic name comes from the first item that opened it.
                JsonObject group = groups.computeIfAbsent(str(item, "Name" + n), s -> obj("Name", s, "ArabicName", arabic, "Items", new JsonArray()));
                // ImagePath must contain "~". The text after the first "~" is appended to
                // /laundry_box/, so "~/img/a.png" gives "/laundry_box//img/a.png", and
                // LaundryWebService collapses the double slash before reading the file.
                group.getAsJsonArray("Items").add(obj("ItemCode", str(item, "ItemCode"),
                        "ImagePath", "http://laundry-service.example/laundry_box/" + str(item, "ImagePath").split("~")[1],
                        "ItemName", str(item, "ItemName"), "ArabicItemName", str(item, "ArbicItemName"),
                        "CategoryName", str(cat, "CategoryName"), "CategoryNameArabic", str(cat, "CategoryNameArabic"),
                        "Amount", str(item, "Amount" + n)));
            }
        }
        return new ArrayList<>(groups.values());
    }

    private JsonObject category(String id) {
        for (JsonElement e : catalogue.getAsJsonObject("DropDown").getAsJsonArray("Data"))
            if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private User userById(String id) {
        // Linear scan; the first match wins.
        for (User u : acc.Users) if (u.UserId.equals(id)) return u;
        return null;
    }

    private User userByMobile(String mobile) {
        for (User u : acc.Users) if (u.MobileNo.equals(mobile)) return u;
        return null;
    }

    private Booking bookingOf(String invNo) {
        // An empty invNo matches only a stored booking whose InvNo is empty; bookings made here
        // always start with "INV-".
        for (Booking b : acc.Bookings) if (str(b.BookingMst, "InvNo").equals(invNo)) return b;
        return null;
    }

    private static double total(Booking b) {
        return b.BookingMst.get("TotalAmount").getAsDouble();
    }

    /**
     * Builds an object from alternating keys and values. JsonElements are added as they are, and
     * anything else goes through Gson, so obj("Status", 1) gives {"Status":1}. An odd count
     * throws.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok(String msg) {
        return obj("Status", 1, "Msg", msg);
    }

    /**
     * handle also sends this shape for unknown paths and invalid data.
     */
    static JsonObject fail(String msg) {
        return obj("Status", 0, "Msg", msg);
    }

    private static String g(Map<String, String> p, String key) {
        // A missing parameter reads as "", never null.
        return p.getOrDefault(key, "");
    }

    private static String str(JsonObject o, String key) {
        // Missing keys and JSON nulls read as "", and numbers come back as their text.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double number(String s) {
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private static String money(double d) {
        // Always three decimals with a dot, whatever the default locale: 2.05 gives "2.050".
        return String.format(Locale.ENGLISH, "%.3f", d);
    }

    private static int num(String id) {
        // Keeps only the digits: "INV-40" gives 40, "T-7" gives 7, and an id with no digit gives
        // 0.
        String digits = id.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
