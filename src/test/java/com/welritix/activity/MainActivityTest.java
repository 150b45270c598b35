/*
 * Drives the home screen, which shows fixed form entries and a fragment listing A-level
 * combinations fetched page by page. The tests check the bearer header, row contents and the
 * intent each tap starts. They also check paging through next links with a retry footer on a
 * failed page, refresh starting over from page one, and a 401 clearing the token and restarting
 * the task. A last test checks that closing the screen before the reply arrives leads to no
 * further request.
 */
package com.welritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welritix.R;
import com.welritix.ScreenDriver;
import com.welritix.fragments.FragmentALevelCombination;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

public class MainActivityTest extends ScreenDriver {

    /**
     * A row reused as the first page's content in several tests.
     */
    private static final String PCM = "{\"id\":3,\"combination_name\":\"PCM\"}";

    @Test
    public void showsEntriesAndCombinationsAndOpensTheChosenOnes() throws Exception {
        reply("combinations/", 200, page(null, PCM, "{\"id\":4,\"combination_name\":\"PCB\"}"));
        MainActivity main = launch(MainActivity.class, new Intent());

        // The token stored by ScreenDriver arrives as a bearer header.
        assertEquals("Bearer tok", requests("combinations/").get(0).getHeader("Authorization"));
        assertEquals("Form I", text(main.getWindow().getDecorView(), R.id.form_1));
        // As on the other list screens, feed_id shows the one-based position: row 1 reads "2".
        assertEquals("2", text(row(main, 1), R.id.feed_id));
        assertEquals("PCB", text(row(main, 1), R.id.title));

        // Row 0 is PCM with id 3, so the subjects screen should get CLASSNAME A-LEVEL and
        // COMBINATIONID 3.
        row(main, 0).findViewById(R.id.rl_message_container).performClick();
        Intent subjects = nextStarted(main);
        assertEquals(FormClassActivity2.class.getName(), subjects.getComponent().getClassName());
        assertEquals("A-LEVEL", subjects.getStringExtra("CLASSNAME"));
        assertEquals("3", subjects.getStringExtra("COMBINATIONID"));

        // Form entries pass their own label as CLASSNAME.
        main.findViewById(R.id.form_3).performClick();
        assertEquals("Form III", nextStarted(main).getStringExtra("CLASSNAME"));
        main.findViewById(R.id.syllabus_a_level).performClick();
        Intent syllabuses = nextStarted(main);
        assertEquals(SyllabusesActivity.class.getName(), syllabuses.getComponent().getClassName());
        assertEquals("A-LEVEL", syllabuses.getStringExtra("LEVELNAME"));
        main.findViewById(R.id.teachers_summary).performClick();
        assertEquals(TeachersSummaryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void pagesThroughTheNextLinksAndRetriesAFailedPage() throws Exception {
        // A full URL on this server; page() writes it into the body as given.
        String second = server.url("/api/combinations/?page=2").toString();
        reply("combinations/", 200, page(second, PCM));
        // A body that is not JSON makes page 2 fail.
        reply("combinations/?page=2", 200, "<html>not a page</html>");
        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView list = main.findViewById(R.id.recycler_view);

        // The footer came into view, so the next link was fetched; it failed, so the footer offers retry.
        assertEquals(1, requests("combinations/?page=2").size());
        // Two items: the PCM row and the footer that shows the error.
        assertEquals(2, list.getAdapter().getItemCount());
        View footer = row(main, 1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadmore_errorlayout).getVisibility());
        assertEquals(main.getString(R.string.error_msg_unknown), text(footer, R.id.loadmore_errortxt));

        // The same page now succeeds on retry. HGL takes the footer's place, so the count stays at
        // 2.
        reply("combinations/?page=2", 200, page(null, "{\"id\":5,\"combination_name\":\"HGL\"}"));
        footer.findViewById(R.id.loadmore_retry).performClick();
        settle();
        assertEquals(2, requests("combinations/?page=2").size());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("HGL", text(row(main, 1), R.id.title));

        // A null next link ends the paging: scrolling asks for nothing more.
        list.scrollBy(0, 100);
        settle();
        // requests("combinations/") also matches page 2: one request for page one plus two for
        // page 2 gives 3, and the scroll adds none.
        assertEquals(3, requests("combinations/").size());

        FragmentALevelCombination fragment = (FragmentALevelCombination)
                main.getSupportFragmentManager().findFragmentById(R.id.combinations_container);
        // After refresh, page one again links to page 2, which now returns no rows and a null
        // next. The list therefore ends with PCM alone and no footer.
        reply("combinations/?page=2", 200, page(null));
        fragment.onRefresh();
        settle();
        // Pull-to-refresh starts over from the first page, in place of the rows shown before.
        assertEquals(2, requests("combinations/").stream().filter(r -> r.getPath().equals("/api/combinations/")).count());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("PCM", text(row(main, 0), R.id.title));
    }

    @Test
    public void anExpiredSessionDeletesTheTokenAndReturnsToTheStart() throws Exception {
        // The combinations request is refused with 401.
        reply("combinations/", 401, "{\"detail\":\"Invalid token.\"}");
        launch(MainActivity.class, new Intent());

        // The key is read by its literal name; null means the stored token is gone.
        assertNull(prefs().getString("ACCESS_TOKEN", null));
        // Read from the application's shadow, which records starts made from any context.
        // FLAG_ACTIVITY_CLEAR_TASK must be set on the restart.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void leavingBeforeTheCombinationsArriveLeavesTheirReplyUnread() throws Exception {
        // The reply is held back 300 ms, so the activity is destroyed while its call is in flight.
        // The 600 ms sleep lets the reply arrive, and settle then runs whatever it posts.
        reply("combinations/", 200, page(null, PCM)).setHeadersDelay(300, TimeUnit.MILLISECONDS);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Thread.sleep(600);
        settle();

        // Only the one request: the late reply leads to no paging or retry.
        assertEquals(1, requests("combinations/").size());
    }
}
