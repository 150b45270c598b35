/*
 * Drives the subjects screen for an O-level form and for an A-level combination against replies
 * registered per path. The tests check which endpoint is asked, what a row shows, and the intent a
 * tapped row starts. They also check how a 204 reply with no body ends the list, both as the first
 * page and as a later page.
 */
package com.welritix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;

public class FormClassActivity2Test extends ScreenDriver {

    @Test
    public void oLevelFormsListTheOLevelSubjectsAndOpenTheChosenOnesClasses() throws Exception {
        // One page with two subjects and no next link; row 1 should be Physics with id 8.
        reply("subjects/olevel/", 200, page(null, "{\"id\":7,\"subject_name\":\"Civics\"}", "{\"id\":8,\"subject_name\":\"Physics\"}"));
        FormClassActivity2 subjects = launch(FormClassActivity2.class, extras("CLASSNAME", "Form I"));

        assertEquals("Form I - Subjects", subjects.getSupportActionBar().getTitle());
        assertEquals(1, requests("subjects/olevel/").size());
        // feed_id shows the one-based position, not the subject id: row 1 reads "2" while Physics
        // has id 8.
        assertEquals("2", text(row(subjects, 1), R.id.feed_id));
        assertEquals("Physics", text(row(subjects, 1), R.id.title));

        row(subjects, 1).findViewById(R.id.rl_message_container).performClick();
        Intent classes = nextStarted(subjects);
        assertEquals(ClassesAlevelActivity.class.getName(), classes.getComponent().getClassName());
        assertEquals("Physics", classes.getStringExtra("SUBJECTNAME"));
        // The tapped subject's id is passed on as COMBINATIONSUBJECTID.
        assertEquals("8", classes.getStringExtra("COMBINATIONSUBJECTID"));
    }

    @Test
    public void aLevelListsTheSubjectsOfTheCombination() throws Exception {
        reply("subjects/alevel/3/", 200, page(null, "{\"id\":20,\"subject_name\":\"Chemistry\"}"));
        // Giving COMBINATIONID 3 with A-LEVEL makes the screen ask alevel/3/ in place of olevel/.
        FormClassActivity2 subjects = launch(FormClassActivity2.class, extras("CLASSNAME", "A-LEVEL", "COMBINATIONID", "3"));

        assertEquals(1, requests("subjects/alevel/3/").size());
        assertEquals("Chemistry", text(row(subjects, 0), R.id.title));
    }

    @Test
    public void pagesWithoutABodyEndTheList() throws Exception {
        // A first page answered 204 with no body leaves the screen showing its error heading.
        reply("subjects/olevel/", 204, "");
        FormClassActivity2 none = launch(FormClassActivity2.class, extras("CLASSNAME", "Form I"));
        assertEquals("Subjects Not Available", text(none.getWindow().getDecorView(), R.id.error_heading));

        // Replaces the 204 reply. The next link points to page 2 on this server, which answers
        // 204, so page 2 is asked for once and the list keeps only the one row from page one.
        reply("subjects/olevel/", 200, page(server.url("/api/subjects/olevel/?page=2").toString(), "{\"id\":7,\"subject_name\":\"Civics\"}"));
        reply("subjects/olevel/?page=2", 204, "");
        FormClassActivity2 subjects = launch(FormClassActivity2.class, extras("CLASSNAME", "Form I"));
        assertEquals(1, requests("subjects/olevel/?page=2").size());
        assertEquals(1, ((RecyclerView) subjects.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
