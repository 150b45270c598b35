package com.welritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TeachersSummaryActivityTest extends ScreenDriver {

    @Test
    public void showsTheTeacherAndTheAmountsGroupedAndRounded() throws Exception {
        reply("teachers/summary/", 200, "{\"teachers_obj\":{\"teachers_name\":\"Neema Mwakyusa\",\"teachers_email\":\"neema@shule.example\"},"
                + "\"paid_payment\":{\"amount\":205500.5},\"unpaid_payment\":{\"amount\":40000.0},\"total_payment\":{\"amount\":245500.5}}");
        TeachersSummaryActivity summary = launch(TeachersSummaryActivity.class, new Intent());

        View screen = summary.getWindow().getDecorView();
        assertEquals("Neema Mwakyusa", text(screen, R.id.teachers_name));
        assertEquals("neema@shule.example", text(screen, R.id.teachers_email));
        assertEquals("205,501", text(screen, R.id.amount_paid));
        assertEquals("40,000", text(screen, R.id.amount_unpaid));
        assertEquals("245,501", text(screen, R.id.amount_total));
    }

    @Test
    public void a422EndsTheSessionAndClosesTheScreen() throws Exception {
        reply("teachers/summary/", 422, "{\"detail\":\"Token expired.\"}");
        TeachersSummaryActivity summary = launch(TeachersSummaryActivity.class, new Intent());

        assertNull(prefs().getString("ACCESS_TOKEN", null));
        assertTrue(summary.isFinishing());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
    }
}
