/*
 * Drives the topics screen for Physics in Form V with combination subject 20. The tests check the
 * title, the query that carries the class name, and the intent a tapped topic starts. They also
 * check the error layout for an empty first page and for a failed one with no network, and that
 * retry reloads. The last test refreshes while a failed page's footer is on screen.
 */
package com.welritix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SubjectClassActivity2Test extends ScreenDriver {

    /**
     * Every test opens the same subject, class and combination subject id.
     */
    private SubjectClassActivity2 launchPhysicsFormV() throws Exception {
        return launch(SubjectClassActivity2.class,
                extras("COMBINATIONSUBJECTID", "20", "SUBJECTNAME", "Physics", "CLASSNAME", "Form V"));
    }

    @Test
    public void listsTheClassTopicsAndOpensTheChosenNotes() throws Exception {
        reply("topics/20/", 200, page(null, "{\"id\":1,\"topic_name\":\"Measurements\"}", "{\"id\":2,\"topic_name\":\"Optics\"}"));
        SubjectClassActivity2 topics = launchPhysicsFormV();

        assertEquals("Physics - Form V", topics.getSupportActionBar().getTitle());
        // The class name goes in a URL-encoded class_name query, so the space in Form V becomes
        // %20.
        assertEquals("/api/topics/20/?class_name=Form%20V", requests("topics/").get(0).getPath());
        assertEquals("Optics", text(row(topics, 1), R.id.title));

        row(topics, 1).findViewById(R.id.rl_message_container).performClick();
        // Row 1 is Optics with id 2. That id becomes TOPICID, and the subject and class are passed
        // on unchanged.
        Intent notes = nextStarted(topics);
        assertEquals(NotesDetailActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("2", notes.getStringExtra("TOPICID"));
        assertEquals("Physics", notes.getStringExtra("SUBJECTNAME"));
        assertEquals("Form V", notes.getStringExtra("CLASSNAME"));
    }

    @Test
    public void anEmptyFirstPageSaysTopicsAreNotAvailable() throws Exception {
        reply("topics/20/", 200, page(null));
        SubjectClassActivity2 topics = launchPhysicsFormV();

        assertEquals(View.VISIBLE, topics.findViewById(R.id.error_layout).getVisibility());
        assertEquals("Topics Not Available", text(topics.getWindow().getDecorView(), R.id.error_heading));
    }

    @Test
    public void aFailedFirstPageShowsTheCauseAndRetryReloads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the cause shown should be the no-internet message. The HTML body
        // makes the reply itself unusable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        reply("topics/20/", 200, "<html>offline</html>");
        SubjectClassActivity2 topics = launchPhysicsFormV();

        assertEquals(View.VISIBLE, topics.findViewById(R.id.error_layout).getVisibility());
        assertEquals(topics.getString(R.string.error_msg_no_internet), text(topics.getWindow().getDecorView(), R.id.error_txt_cause));

        // Retry asks the same path again and now gets one topic, so two requests are seen and the
        // error layout is hidden.
        reply("topics/20/", 200, page(null, "{\"id\":1,\"topic_name\":\"Measurements\"}"));
        topics.findViewById(R.id.error_btn_retry).performClick();
        settle();
        assertEquals(2, requests("topics/20/").size());
        assertEquals(View.GONE, topics.findViewById(R.id.error_layout).getVisibility());
        assertEquals("Measurements", text(row(topics, 0), R.id.title));
    }

    @Test
    public void refreshingWhileAFooterShowsListsEveryTopicAsATopic() throws Exception {
        // Page one links to a page 2 that fails, so a footer with retry follows Measurements.
        reply("topics/20/", 200, page(server.url("/api/topics/20/?page=2").toString(), "{\"id\":1,\"topic_name\":\"Measurements\"}"));
        reply("topics/20/?page=2", 200, "<html>not a page</html>");
        SubjectClassActivity2 topics = launchPhysicsFormV();
        assertEquals(1, requests("topics/20/?page=2").size());

        // The refreshed page has two topics and no next link. Position 1, the footer's old place,
        // must now be bound as the topic Optics.
        reply("topics/20/", 200, page(null, "{\"id\":1,\"topic_name\":\"Measurements\"}", "{\"id\":2,\"topic_name\":\"Optics\"}"));
        topics.onRefresh();
        settle();
        assertEquals("Optics", text(row(topics, 1), R.id.title));
    }
}
