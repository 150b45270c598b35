package com.welritix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.welritix.R;
import com.welritix.util.FontCache;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
