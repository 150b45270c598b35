/*
 * Checks that the A-level classes screen shows Form V and Form VI. It also checks that tapping
 * Form VI starts the topics screen with that class name, plus the subject name and combination
 * subject id passed through from the launching intent.
 */
package com.welritix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;

public class ClassesAlevelActivityTest extends ScreenDriver {

    @Test
    public void listsFormVAndVIAndOpensTheChosenClassesTopics() throws Exception {
        // These extras match what the subjects screen passes on when a subject is tapped.
        ClassesAlevelActivity classes = launch(ClassesAlevelActivity.class,
                extras("SUBJECTNAME", "Physics", "COMBINATIONSUBJECTID", "20"));

        assertEquals("Form V", text(classes.getWindow().getDecorView(), R.id.form_5));
        assertEquals("Form VI", text(classes.getWindow().getDecorView(), R.id.form_6));

        classes.findViewById(R.id.form_6).performClick();
        Intent topics = nextStarted(classes);
        assertEquals(SubjectClassActivity2.class.getName(), topics.getComponent().getClassName());
        assertEquals("Form VI", topics.getStringExtra("CLASSNAME"));
        assertEquals("Physics", topics.getStringExtra("SUBJECTNAME"));
        assertEquals("20", topics.getStringExtra("COMBINATIONSUBJECTID"));
    }
}
