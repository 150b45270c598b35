/*
 * Shows two class buttons, form 5 and form 6, for one A-level subject. Each button opens
 * SubjectClassActivity2 with the combination-subject id and subject name copied from the launching
 * intent, plus the chosen class name. The launching intent must carry extras, since onCreate reads
 * them without a null check.
 */
package com.welritix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welritix.R;
import com.welritix.extras.ConstantKeys;

/**
 * Lists the A-level classes of the subject named in the SUBJECTNAME extra; a tap opens that
 * class's topics.
 */
public class ClassesAlevelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_alevel);
        setSupportActionBar(findViewById(R.id.toolbar));

        final Bundle extras = getIntent().getExtras();
        getSupportActionBar().setTitle(extras.getString(ConstantKeys.SUBECT_NAME));

        openTopicsOnClick(R.id.form_5, ConstantKeys.FORM_5, extras);
        openTopicsOnClick(R.id.form_6, ConstantKeys.FORM_6, extras);
    }

    private void openTopicsOnClick(int viewId, final String className, final Bundle extras) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassesAlevelActivity.this, SubjectClassActivity2.class);
                // Both values are read from the extras again on each tap, so a missing key passes
                // null on to the next screen.
                intent.putExtra(ConstantKeys.COMBINATION_SUBJECT_ID, extras.getString(ConstantKeys.COMBINATION_SUBJECT_ID));
                intent.putExtra(ConstantKeys.SUBECT_NAME, extras.getString(ConstantKeys.SUBECT_NAME));
                intent.putExtra(ConstantKeys.CLASS_NAME, className);
                startActivity(intent);
            }
        });
    }
}
