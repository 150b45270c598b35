/*
 * Checks the notes screen for one topic. It asks notes/5/ once, shows the topic name and the
 * subject and class joined by " - ", and loads the notes HTML into its WebView. The asset folder
 * is the base URL, so the page's bootstrap stylesheet path points into the app's assets.
 */
package com.welritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class NotesDetailActivityTest extends ScreenDriver {

    @Test
    public void showsTheTopicHeaderAndItsNotesInTheWebView() throws Exception {
        reply("notes/5/", 200, "{\"id\":5,\"topic_name\":\"Optics\",\"author\":\"Ms. Ally\",\"notes_detail\":\"<p>Light travels in straight lines.</p>\"}");
        NotesDetailActivity notes = launch(NotesDetailActivity.class,
                extras("TOPICID", "5", "SUBJECTNAME", "Physics", "CLASSNAME", "Form V"));

        assertEquals(1, requests("notes/5/").size());
        assertEquals("Optics", text(notes.getWindow().getDecorView(), R.id.topic_title));
        assertEquals("Physics - Form V", text(notes.getWindow().getDecorView(), R.id.subject_class));
        // The shadow records the arguments of the last loadDataWithBaseURL call, so the page can
        // be checked without rendering.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) notes.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<body><p>Light travels in straight lines.</p>"));
        assertTrue(page.data.contains("css/bootstrap.min.css"));
    }
}
