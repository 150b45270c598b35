package com.welritix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.welritix.R;
import com.welritix.util.FontCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cinematicImageViewIsSixteenByNineOnceItHasAnImage() {
        CinematicImageView image = new CinematicImageView(context);
        image.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        image.measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));

        assertEquals(1920, image.getMeasuredWidth());
        assertEquals(1080, image.getMeasuredHeight());
    }

    @Test
    public void squaredLinearLayoutIsAsHighAsItIsWide() {
        SquaredLinearLayout layout = new SquaredLinearLayout(context);
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));

        assertEquals(300, layout.getMeasuredHeight());
    }

    @Test
    public void myFontTextViewTakesItsFaceFromTextStyle() {
        View summary = LayoutInflater.from(context).inflate(R.layout.activity_teachers_summary, null);

        assertSame(FontCache.getTypeface("Roboto-Bold.ttf", context), ((MyFontTextView) summary.findViewById(R.id.teachers_name)).getTypeface());
        assertSame(FontCache.getTypeface("Roboto-LightItalic.ttf", context), ((MyFontTextView) summary.findViewById(R.id.teachers_email)).getTypeface());
        assertSame(FontCache.getTypeface("Roboto-Regular.ttf", context), ((MyFontTextView) summary.findViewById(R.id.amount_paid)).getTypeface());
    }

    @Test
    public void letterSpacingTextViewFromXmlKeepsItsTextAndSpacesItWithScaledFillers() {
        LetterSpacingTextView view = new LetterSpacingTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Notes").addAttribute(R.attr.spacing, "9").build());
        assertEquals("Notes", view.getText().toString());

        view.setText("ABC");
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        Spanned shown = (Spanned) view.getLayout().getText();
        assertEquals("A\u00A0B\u00A0C", shown.toString());
        for (ScaleXSpan span : shown.getSpans(0, shown.length(), ScaleXSpan.class)) {
            assertEquals('\u00A0', shown.charAt(shown.getSpanStart(span)));
        }
        assertEquals(2, shown.getSpans(0, shown.length(), ScaleXSpan.class).length);
    }
}
