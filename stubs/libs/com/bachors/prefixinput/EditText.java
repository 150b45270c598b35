// Stand-in for the prefix-input library's EditText, which no registry here serves: a plain
// AppCompatEditText, since the app only reads the number typed into it.
package com.bachors.prefixinput;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditText extends AppCompatEditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
