package com.welritix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;

public class SyllabusesActivityTest extends ScreenDriver {

    @Test
    public void aLevelListsLevelTwoSyllabusesAndOpensTheChosenDocument() throws Exception {
        reply("syllabuses/2/", 200, page(null, "{\"title\":\"Physics Syllabus\",\"path\":\"http://docs.example/physics\"}"));
        SyllabusesActivity syllabuses = launch(SyllabusesActivity.class, extras("LEVELNAME", "A-LEVEL"));

        assertEquals("A-LEVEL", syllabuses.getSupportActionBar().getTitle());
        assertEquals(1, requests("syllabuses/2/").size());
        assertEquals("Physics Syllabus", text(row(syllabuses, 0), R.id.title));

        row(syllabuses, 0).findViewById(R.id.rl_message_container).performClick();
        Intent document = nextStarted(syllabuses);
        assertEquals(WebPdfActivity.class.getName(), document.getComponent().getClassName());
        assertEquals("http://docs.example/physics", document.getStringExtra("REDIRECTURL"));

        WebPdfActivity viewer = launch(WebPdfActivity.class, document);
        assertEquals("http://docs.example/physics", shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void oLevelAsksForLevelOne() throws Exception {
        reply("syllabuses/1/", 200, page(null, "{\"title\":\"Civics Syllabus\",\"path\":\"http://docs.example/civics\"}"));
        SyllabusesActivity syllabuses = launch(SyllabusesActivity.class, extras("LEVELNAME", "O-LEVEL"));

        assertEquals("O-LEVEL", syllabuses.getSupportActionBar().getTitle());
        assertEquals("Civics Syllabus", text(row(syllabuses, 0), R.id.title));
    }
}
