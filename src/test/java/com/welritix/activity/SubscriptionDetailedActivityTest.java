/*
 * Drives the subscription detail screen, which each test opens for code SUB-1 with a pending,
 * unpaid subscription. The tests check how status, amount and dates are shown, and paying through
 * the mpesa and tigopesa paths with a phone-number sheet. They also check the number-length check,
 * cancelling and the result the screen finishes with. The last ones check that taps, results and
 * leaving while look-ups are held back by the server neither fail nor bring anything up
 * afterwards.
 */
package com.welritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class SubscriptionDetailedActivityTest extends ScreenDriver {

    /**
     * Fields shared by both variants. The string ends in a comma so each variant can append its
     * status and is_paid.
     */
    private static final String SUBSCRIPTION = "{\"subscription_code\":\"SUB-1\",\"subscription_type\":\"O-Level Subscription\","
            + "\"price\":15000.0,\"duration\":\"3 Months\",\"start_date\":\"2018-06-25\",\"end_date\":\"2018-09-23\",";
    private static final String PENDING = SUBSCRIPTION + "\"status\":\"pending\",\"is_paid\":false}";
    private static final String PAID = SUBSCRIPTION + "\"status\":\"active\",\"is_paid\":true}";

    private SubscriptionDetailedActivity detail;

    @Before
    public void openPendingSubscription() throws Exception {
        reply("subscriptions/SUB-1/", 200, PENDING);
        detail = launch(SubscriptionDetailedActivity.class, extras("SUBSCRIPTIONCODE", "SUB-1"));
    }

    /** Taps a payment option as the screen lays it out, types the number into the sheet, taps pay and gives the sheet. */
    private Dialog pay(int option, String phoneNumber) throws Exception {
        // Runs main-looper work due within 200 ms before the option rows are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View row = ((RecyclerView) detail.findViewById(R.id.payment_options)).getLayoutManager().findViewByPosition(option);
        Rect shown = new Rect();
        // The option must be laid out and fully visible, with a visible rectangle as tall as the
        // row, so a clipped or absent option fails here instead of being tapped.
        assertTrue("option " + option + " not laid out", row != null && row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
        row.performClick();
        // The sheet opened by the tap is the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.phone_number_input)).setText(phoneNumber);
        sheet.findViewById(R.id.pay_btn).performClick();
        // Waits for the payment call and any look-ups it leads to.
        settle();
        return sheet;
    }

    /** Opens the subscription's screen again, its look-ups held back by the server for a while. */
    private ActivityController<SubscriptionDetailedActivity> openWhileLoading() {
        // From now on every look-up of SUB-1 is held 400 ms, because the same reply object answers
        // each one.
        reply("subscriptions/SUB-1/", 200, PENDING).setHeadersDelay(400, TimeUnit.MILLISECONDS);
        // The existing screen serves as the context for setClass. The new screen is set up but not
        // settled, so its look-up is still pending when this returns.
        return Robolectric.buildActivity(SubscriptionDetailedActivity.class,
                extras("SUBSCRIPTIONCODE", "SUB-1").setClass(detail, SubscriptionDetailedActivity.class)).setup();
    }

    @Test
    public void showsThePendingSubscriptionAndAsksForPayment() {
        View screen = detail.getWindow().getDecorView();
        TextView status = detail.findViewById(R.id.payment_status);
        assertEquals("Pending", status.getText().toString());
        // A pending status is shown in orange.
        assertEquals(ContextCompat.getColor(detail, R.color.pure_orange), status.getCurrentTextColor());
        // The price 15000.0 is shown grouped with a comma and without decimals.
        assertEquals("15,000 /=", text(screen, R.id.amount));
        assertEquals("25th - June - 2018", text(screen, R.id.start_date));
        // Day 23 takes the suffix rd, and month 9 is written Sept.
        assertEquals("23rd - Sept - 2018", text(screen, R.id.end_date));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_ll).getVisibility());
        // Opening a pending subscription brings up the payment-required alert.
        assertEquals("Payment Required", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    @Test
    public void mpesaSendsPhoneAndCodeThenFinishesOnceTheRecheckFindsItPaid() throws Exception {
        // The mpesa call answers status 2200, and later look-ups find the subscription paid.
        reply("payments/mpesa/", 200, "{\"status\":2200}");
        reply("subscriptions/SUB-1/", 200, PAID);
        // A valid ten-digit number closes the sheet after pay is tapped.
        assertFalse(pay(0, "0712345678").isShowing());

        // The body is form-encoded, with the phone number followed by the subscription code.
        assertEquals("phone_number=0712345678&subscription_code=SUB-1", requests("payments/mpesa/").get(0).getBody().readUtf8());
        // Three look-ups in all: one from opening and two more after the payment.
        assertEquals(3, requests("subscriptions/SUB-1/").size());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The screen finishes with RESULT_OK and PAYMENTSTATUS SUCCESS.
        assertEquals("SUCCESS", shadowOf(detail).getResultIntent().getStringExtra("PAYMENTSTATUS"));
    }

    @Test
    public void tigopesaOpensThePaymentPageAndItsResultTriggersTheRecheck() throws Exception {
        // The tigopesa reply carries a redirect URL, which the screen should open in WebActivity
        // for a result.
        reply("payments/tigopesa/", 200, "{\"status\":2200,\"message\":\"Complete it\",\"redirect_url\":\"http://pay.example/SUB-1\"}");
        pay(1, "0712345678");

        // Only the intent of the recorded start-for-result is used.
        Intent page = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://pay.example/SUB-1", page.getStringExtra("REDIRECTURL"));

        // The web screen is launched from a copy of that intent and finished at once. It reports
        // RESULT_OK, which is handed back to the detail screen.
        WebActivity web = launch(WebActivity.class, new Intent(page));
        web.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // receiveResult finds the request code that was recorded for this intent.
        shadowOf(detail).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        settle();
        // The returned result leads to another look-up, three in all. The reply is still PENDING,
        // so the screen stays open.
        assertEquals(3, requests("subscriptions/SUB-1/").size());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aPhoneNumberShorterThanTenDigitsIsRefusedWithoutARequest() throws Exception {
        // Nine digits, one fewer than a valid number has.
        pay(0, "071234567");

        assertEquals("Number Required", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        // No request under payments/ was made.
        assertEquals(0, requests("payments/").size());
    }

    @Test
    public void cancellingFinishesWithCancelled() throws Exception {
        reply("subscriptions/SUB-1/cancel/", 200, "{\"status\":2200}");
        detail.findViewById(R.id.cancel_btn).performClick();
        // confirm_button is the SweetAlert library's id for its alert's confirm button.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        settle();
        // Lets main-looper work posted for up to 3 s run before the screen is checked for
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, requests("subscriptions/SUB-1/cancel/").size());
        assertTrue(detail.isFinishing());
        assertEquals("CANCELLED", shadowOf(detail).getResultIntent().getStringExtra("PAYMENTSTATUS"));
    }

    @Test
    public void payingCancellingAndThePaymentPageResultWorkBeforeTheSubscriptionArrives() throws Exception {
        // This second screen's look-up is held 400 ms, so every step below runs before the
        // subscription has arrived.
        SubscriptionDetailedActivity loading = openWhileLoading().get();
        Intent paid = new Intent().putExtra("PAYMENTSTATUS", "SUCCESS");
        // A SUCCESS result delivered with request code 9200 while nothing is loaded yet.
        loading.onActivityResult(9200, Activity.RESULT_OK, paid);
        // The row click handler is called directly, with a plain View in place of a laid-out row.
        loading.onPaymentRowClicked(0, new View(loading));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.phone_number_input)).setText("0712345678");
        sheet.findViewById(R.id.pay_btn).performClick();
        loading.findViewById(R.id.cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        settle();

        // Counts only the exact look-up path, leaving out the cancel path that shares its prefix:
        // five across both screens.
        assertEquals(5, requests("subscriptions/SUB-1/").stream().filter(r -> r.getPath().equals("/api/subscriptions/SUB-1/")).count());
        assertEquals("phone_number=0712345678&subscription_code=SUB-1", requests("payments/mpesa/").get(0).getBody().readUtf8());
        assertEquals(1, requests("subscriptions/SUB-1/cancel/").size());
    }

    @Test
    public void leavingWhileItsRequestsArePendingShowsNothingAfterwards() throws Exception {
        // The payment reply is held 400 ms so the screen is destroyed before it arrives.
        reply("payments/mpesa/", 200, "{\"status\":2200}").setHeadersDelay(400, TimeUnit.MILLISECONDS);
        ActivityController<SubscriptionDetailedActivity> loading = openWhileLoading();
        // Called directly, the payment brings up a dialog, which is kept to compare against later.
        loading.get().payByMpesa("0712345678", "SUB-1");
        Dialog shown = ShadowDialog.getLatestDialog();
        loading.pause().stop().destroy();
        // The 800 ms sleep outlasts both delays, so the held replies arrive after destroy; settle
        // then runs what they post.
        Thread.sleep(800);
        settle();

        assertEquals(1, requests("payments/mpesa/").size());
        // No new dialog appeared after the screen was left.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // Four look-ups in all, counted across both screens.
        assertEquals(4, requests("subscriptions/SUB-1/").size());
    }

    @Test
    public void displayDatesTakeTheDaysSuffixAndTheMonthsName() {
        // Each expected string pairs with the day and month at the same index. Days 1, 2, 3, 21,
        // 22, 23 and 31 take st, nd or rd, while 11 and 12 take th; months 7 and 10 show as July
        // and Oct.
        String[] expected = {"1st - Jan - 2020", "2nd - Feb - 2020", "3rd - Mar - 2020", "11th - Apr - 2020",
                "12th - May - 2020", "21st - July - 2020", "22nd - Aug - 2020", "23rd - Oct - 2020", "31st - Dec - 2020"};
        int[][] dates = {{1, 1}, {2, 2}, {3, 3}, {11, 4}, {12, 5}, {21, 7}, {22, 8}, {23, 10}, {31, 12}};
        for (int i = 0; i < dates.length; i++) {
            assertEquals(expected[i], detail.formatDisplayDate(dates[i][0], dates[i][1], 2020).toString());
        }
        SpannableStringBuilder first = detail.formatDisplayDate(1, 1, 2020);
        // The suffix is a superscript span that starts right after the day digits: at index 1 for
        // day 1 and at index 2 for day 21.
        SuperscriptSpan suffix = first.getSpans(0, first.length(), SuperscriptSpan.class)[0];
        assertEquals(1, first.getSpanStart(suffix));
        SpannableStringBuilder twentyFirst = detail.formatDisplayDate(21, 1, 2020);
        assertEquals(2, twentyFirst.getSpanStart(twentyFirst.getSpans(0, twentyFirst.length(), SuperscriptSpan.class)[0]));
    }
}
