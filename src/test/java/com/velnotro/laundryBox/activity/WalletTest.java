/*
 * Checks the wallet flow for a signed-in user. The transaction list is opened from MainActivity's
 * wallet row, and its debits and credits must show in different colours. A top-up offer is then
 * bought, which waits for admin approval, and the list reloads with the pending top-up.
 * TopUpActivity is built by hand from the intent the transaction screen started for a result, and
 * its result is fed back with receiveResult, because Robolectric does not launch started
 * activities itself. A last test checks that buying with no offer chosen is refused.
 */
package com.velnotro.laundryBox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends LaundryTestBase {

    /**
     * Reads the current text colour of a row's amount view, so debits and credits can be told
     * apart by their ARGB value.
     */
    private static int amountColour(View row) {
        return ((TextView) row.findViewById(R.id.amount)).getCurrentTextColor();
    }

    /**
     * Shared start for the first two tests. It signs in, waits until MainActivity has filled the
     * wallet balance and taps the wallet row. It then waits until the transaction list holds
     * exactly two entries, so each test begins from a loaded list.
     */
    private TransactionActivity transactionsFromTheWalletRow() throws Exception {
        signIn(MOBILE, PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView balance = main.findViewById(R.id.wallet_balance);
        idleUntil(() -> balance.getText().length() > 0);
        tap(main, R.id.linear_wallet);
        final TransactionActivity transactions = next(main, TransactionActivity.class);
        final RecyclerView list = transactions.findViewById(R.id.recyclerView_by_transaction_list);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        return transactions;
    }

    @Test
    public void walletRowListsTheCreditsAndDebits() throws Exception {
        TransactionActivity transactions = transactionsFromTheWalletRow();
        // The balance matches the two rows below: 11.000 credited minus 1.900 debited is 9.100.
        assertEquals("OMR 9.100", text(transactions.getWindow().getDecorView(), R.id.wallet_balance));
        RecyclerView list = transactions.findViewById(R.id.recyclerView_by_transaction_list);
        View debit = row(list, 0), topUp = row(list, 1);
        assertEquals("INV-1002", text(debit, R.id.name));
        assertEquals("1.900", text(debit, R.id.amount));
        // The debit and the credit must carry two different opaque colours, checked here as exact
        // values.
        assertEquals(0xFFE64A19, amountColour(debit));
        assertEquals("Pay 10 get 11", text(topUp, R.id.name));
        assertEquals("11.000", text(topUp, R.id.amount));
        assertEquals(0xFF388E3C, amountColour(topUp));
    }

    @Test
    public void buyingATopUpAwaitsApprovalAndTheTransactionsReloadWithItPending() throws Exception {
        TransactionActivity transactions = transactionsFromTheWalletRow();
        assertTrue(shadowOf(transactions).clickMenuItem(R.id.action_topup));
        // The top-up menu item starts TopUpActivity for a result. The captured intent is used both
        // to build that activity and, later, to deliver its result back.
        Intent request = shadowOf(transactions).getNextStartedActivityForResult().intent;
        final TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class, request).setup().get();
        final RecyclerView offers = topUp.findViewById(R.id.recyclerView_by_box_list);
        idleUntil(() -> offers.getAdapter().getItemCount() == 3);

        View single = row(offers, 0), offer = row(offers, 1);
        // The single top-up has no original price, so box_price is hidden and only its 5.000
        // shows. The offer shows the 10.000 paid, struck through, beside the 11.000 credited.
        assertEquals(View.GONE, single.findViewById(R.id.box_price).getVisibility());
        assertEquals("OMR 5.000", text(single, R.id.box_topup_price));
        assertEquals("Pay 10 get 11", text(offer, R.id.box_name));
        assertEquals("OMR 10.000", text(offer, R.id.box_price));
        assertTrue((((TextView) offer.findViewById(R.id.box_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("OMR 11.000", text(offer, R.id.box_topup_price));
        assertEquals("Valid Date : 30 Jun 2028  11:59 PM", text(offer, R.id.box_valid_till));

        assertTrue(offer.performClick());
        assertTrue(((RadioButton) row(offers, 1).findViewById(R.id.radioButton)).isChecked());
        tap(topUp, R.id.buy_now);
        idleUntil(() -> topUp.isFinishing());
        assertEquals(topUp.getString(R.string.admin_approval), ShadowToast.getTextOfLatestToast());
        // The transaction screen receives result code 102 together with a goBack extra.
        assertEquals(102, shadowOf(topUp).getResultCode());
        Intent result = shadowOf(topUp).getResultIntent();
        assertEquals("goBack", result.getStringExtra("goBack"));

        // Delivering the result makes the transaction screen reload. The list grows to three, with
        // the new top-up first, marked Topup, and showing Pending in place of an amount.
        shadowOf(transactions).receiveResult(request, 102, result);
        final RecyclerView list = transactions.findViewById(R.id.recyclerView_by_transaction_list);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        View pending = row(list, 0);
        assertEquals("Pay 10 get 11", text(pending, R.id.name));
        assertEquals("Topup", text(pending, R.id.trans_type));
        assertEquals("Pending", text(pending, R.id.amount));
    }

    @Test
    public void buyingWithNoTopUpChosenIsRefused() throws Exception {
        signIn(MOBILE, PASSWORD);
        // TopUpActivity is started with no intent. Tapping buy before any radio button is checked
        // only shows select_topup, and the activity stays open.
        final TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        final RecyclerView offers = topUp.findViewById(R.id.recyclerView_by_box_list);
        idleUntil(() -> offers.getAdapter().getItemCount() == 3);
        tap(topUp, R.id.buy_now);
        assertEquals(topUp.getString(R.string.select_topup), ShadowToast.getTextOfLatestToast());
        assertFalse(topUp.isFinishing());
    }
}
