/*
 * Wires each tile of the start screen to the screen it opens. The four O-level form tiles open
 * FormClassActivity2 with a class name, and the two syllabus tiles open SyllabusesActivity with a
 * level name. The teachers' summary tile opens TeachersSummaryActivity with no extra. The A-level
 * combinations list is hosted as a FragmentALevelCombination inside combinations_container.
 */
package com.welritix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welritix.R;
import com.welritix.extras.ConstantKeys;
import com.welritix.fragments.FragmentALevelCombination;

/**
 * The start screen: the O-level forms, the syllabuses, the teachers' summary, and the A-level
 * combinations below them.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        openOnClick(R.id.form_1, FormClassActivity2.class, ConstantKeys.CLASS_NAME, ConstantKeys.FORM_1);
        openOnClick(R.id.form_2, FormClassActivity2.class, ConstantKeys.CLASS_NAME, ConstantKeys.FORM_2);
        openOnClick(R.id.form_3, FormClassActivity2.class, ConstantKeys.CLASS_NAME, ConstantKeys.FORM_3);
        openOnClick(R.id.form_4, FormClassActivity2.class, ConstantKeys.CLASS_NAME, ConstantKeys.FORM_4);
        openOnClick(R.id.syllabus_o_level, SyllabusesActivity.class, ConstantKeys.LEVEL_NAME, ConstantKeys.O_LEVEL);
        openOnClick(R.id.syllabus_a_level, SyllabusesActivity.class, ConstantKeys.LEVEL_NAME, ConstantKeys.A_LEVEL);
        // A null key makes openOnClick skip putExtra, so this intent carries no extras at all.
        openOnClick(R.id.teachers_summary, TeachersSummaryActivity.class, null, null);

        // On recreation the fragment manager restores the fragment it already holds, and adding
        // one again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.combinations_container, new FragmentALevelCombination())
                    .commit();
        }
    }

    private void openOnClick(int viewId, final Class<?> screen, final String key, final String value) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, screen);
                // Both key and value are passed together, and only the key is tested, so a
                // non-null key with a null value still puts a null extra.
                if (key != null) {
                    intent.putExtra(key, value);
                }
                startActivity(intent);
            }
        });
    }
}
