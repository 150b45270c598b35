package com.welritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * How each screen answers the server's subscription and payment errors.
 */
public class SubscriptionRulesTest extends ScreenDriver {

    private static final String NEEDS_PLAN = "{\"status\":7001,\"subscription_plan\":\"OLEVEL\",\"message\":\"Subscribe first\"}";
    private static final String UNPAID = "{\"status\":7002,\"subscription_code\":\"SUB-7\",\"message\":\"Pay first\"}";
    private static final String REFUSED = "{\"status\":5100,\"message\":\"Phone number must be 10 digits\"}";

    private static void assertOpened(Activity from, Class<?> screen, String key, String value) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
        assertTrue(from.isFinishing());
    }

    @Test
    public void subjectsNeedingAPlanOpenItsPrices() throws Exception {
        reply("subjects/olevel/", 409, NEEDS_PLAN);
        FormClassActivity2 subjects = launch(FormClassActivity2.class, extras("CLASSNAME", "Form II"));

        assertEquals("Subscribe first", ShadowToast.getTextOfLatestToast());
        assertOpened(subjects, SubscriptionPricesActivity.class, "SUBSCRIPTIONTYPECODE", "OLEVEL");
    }

    @Test
    public void anUnpaidAnswerWithoutACodeLeavesTheSubjectsScreen() throws Exception {
        reply("subjects/olevel/", 402, "{\"status\":7002,\"subscription_code\":\"\",\"message\":\"Pay first\"}");
        FormClassActivity2 subjects = launch(FormClassActivity2.class, extras("CLASSNAME", "Form II"));

        assertNull(nextStarted(subjects));
        assertFalse(subjects.isFinishing());
    }

    @Test
    public void unpaidSyllabusesOpenTheSubscriptionToPay() throws Exception {
        reply("syllabuses/1/", 402, UNPAID);
        SyllabusesActivity syllabuses = launch(SyllabusesActivity.class, extras("LEVELNAME", "O-LEVEL"));

        assertOpened(syllabuses, SubscriptionDetailedActivity.class, "SUBSCRIPTIONCODE", "SUB-7");
    }

    @Test
    public void aSubscriptionNotFoundIsOnlyToasted() throws Exception {
        reply("syllabuses/1/", 422, "{\"status\":8000,\"message\":\"No such subscription\"}");
        SyllabusesActivity syllabuses = launch(SyllabusesActivity.class, extras("LEVELNAME", "O-LEVEL"));

        assertEquals("No such subscription", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(syllabuses));
        assertFalse(syllabuses.isFinishing());
    }

    @Test
    public void notesAnswerEachErrorWithItsScreenOrDialog() throws Exception {
        Intent topic = extras("TOPICID", "5", "SUBJECTNAME", "Physics", "CLASSNAME", "Form V");
        reply("notes/5/", 409, NEEDS_PLAN);
        assertOpened(launch(NotesDetailActivity.class, new Intent(topic)), SubscriptionPricesActivity.class, "SUBSCRIPTIONTYPECODE", "OLEVEL");

        reply("notes/5/", 402, UNPAID);
        assertOpened(launch(NotesDetailActivity.class, new Intent(topic)), SubscriptionDetailedActivity.class, "SUBSCRIPTIONCODE", "SUB-7");

        reply("notes/5/", 501, REFUSED);
        launch(NotesDetailActivity.class, new Intent(topic));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertEquals("Phone number must be 10 digits", dialog.getContentText());
    }

    @Test
    public void subscribingWhileAnotherIsUnpaidOpensThatOne() throws Exception {
        reply("subscription-plans/OLEVEL/", 200, "{\"subscription\":\"O-Level\",\"prices\":[{\"id\":1,\"sub_price_code\":\"OL-1M\",\"sub_duration\":\"1 Month\",\"sub_price_amount\":5000.0}]}");
        reply("subscriptions/", 402, UNPAID);
        SubscriptionPricesActivity prices = launch(SubscriptionPricesActivity.class, extras("SUBSCRIPTIONTYPECODE", "OLEVEL"));
        row(prices, 0).findViewById(R.id.rl_message_container).performClick();
        settle();

        assertOpened(prices, SubscriptionDetailedActivity.class, "SUBSCRIPTIONCODE", "SUB-7");
    }

    @Test
    public void aRefusedSubscriptionIsToasted() throws Exception {
        reply("subscription-plans/OLEVEL/", 200, "{\"subscription\":\"O-Level\",\"prices\":[{\"id\":1,\"sub_price_code\":\"OL-1M\",\"sub_duration\":\"1 Month\",\"sub_price_amount\":5000.0}]}");
        reply("subscriptions/", 501, "{\"status\":5100,\"message\":\"Subscriptions are closed\"}");
        SubscriptionPricesActivity prices = launch(SubscriptionPricesActivity.class, extras("SUBSCRIPTIONTYPECODE", "OLEVEL"));
        row(prices, 0).findViewById(R.id.rl_message_container).performClick();
        settle();

        assertEquals("Subscriptions are closed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(prices));
    }

    @Test
    public void aRefusedPaymentShowsTheErrorDialog() throws Exception {
        reply("subscriptions/SUB-7/", 200, "{\"subscription_code\":\"SUB-7\",\"subscription_type\":\"O-Level\",\"price\":5000.0,"
                + "\"duration\":\"1 Month\",\"start_date\":\"2026-12-01\",\"end_date\":\"2026-12-31\",\"status\":\"pending\",\"is_paid\":false}");
        reply("payments/mpesa/", 501, REFUSED);
        SubscriptionDetailedActivity detail = launch(SubscriptionDetailedActivity.class, extras("SUBSCRIPTIONCODE", "SUB-7"));
        row(detail.getWindow().getDecorView(), R.id.payment_options, 0).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) sheet.findViewById(R.id.phone_number_input)).setText("0712345678");
        sheet.findViewById(R.id.pay_btn).performClick();
        settle();

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", dialog.getTitleText());
        assertEquals("Phone number must be 10 digits", dialog.getContentText());
    }
}
