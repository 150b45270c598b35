package com.welritix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welritix.activity.MainActivity;
import com.welritix.network.TokenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric against a running server (by default the stand-in in
 * stubs/server on 127.0.0.1:8080) and prints what the home screen shows. Not named like a test,
 * so `mvn test` skips it; run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A -Dlearnhub.base_url given on the command line is kept; otherwise the local server on
        // port 8080 is used.
        System.setProperty("learnhub.base_url", System.getProperty("learnhub.base_url", "http://127.0.0.1:8080/api/"));
        // The sign-in stand-in: a user's token from stubs/server/learnhub-data.txt.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString(TokenManager.ACCESS_TOKEN, System.getProperty("learnhub.token", "tok-amina")).commit();

        // The token above must be stored before the activity is built, so its first request
        // carries it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Polls at most 100 times 50 ms apart; if no rows arrive it goes on and prints what is
        // shown.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list binds no rows until measured and laid out, and unbound rows print nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        System.out.println("=== " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, even children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
