/*
 * Gives each screen test a MockWebServer and helpers to drive Robolectric activities against it.
 * Before each test the dispatcher is installed, the server started, its /api/ URL put in the
 * learnhub.base_url system property and the token "tok" stored in the "prefs" preferences. After
 * each test the server is shut down. A test registers replies by path prefix with reply, launches
 * a screen, and calls settle so background calls and main-looper work finish. It then reads rows,
 * texts, started intents and recorded requests. The replies map and the requests list are shared
 * by the server's dispatch thread and the test thread, so every access to them locks on requests.
 */
package com.welritix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welritix.network.TokenManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's screens against a MockWebServer whose replies each test gives by path prefix,
 * signed in with the token "tok".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenDriver {

    /**
     * Kept in a static field so java.util.logging holds on to this logger and the level set below
     * stays in force, which keeps the server's INFO-level messages out of the test output.
     */
    private static final java.util.logging.Logger SERVER_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    static {
        SERVER_LOG.setLevel(java.util.logging.Level.WARNING);
    }

    protected final MockWebServer server = new MockWebServer();
    /**
     * Maps each full path prefix to its reply. Registering the same prefix again replaces the
     * reply, which tests use to change an answer partway through.
     */
    private final Map<String, MockResponse> replies = new LinkedHashMap<>();
    /**
     * Every request the server received, in arrival order; this list is also the lock guarding
     * both collections.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // dispatch runs on the server's own thread, not the test thread.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                    String best = null;
                    for (String prefix : replies.keySet()) {
                        // The longest matching prefix wins. With replies for /api/combinations/
                        // and /api/combinations/?page=2, the path /api/combinations/?page=2
                        // matches both and takes the longer one, while /api/combinations/ matches
                        // only the shorter.
                        if (request.getPath().startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                            best = prefix;
                        }
                    }
                    // Paths with no matching prefix get a 404. The same MockResponse object
                    // answers every matching request, so a header delay set on it applies to each
                    // of them.
                    return best == null ? new MockResponse().setResponseCode(404) : replies.get(best);
                }
            }
        });
        server.start();
        // Set before any screen launches, so the screens' requests reach this server under the
        // /api/ prefix that reply and requests add.
        System.setProperty("learnhub.base_url", server.url("/api/").toString());
        // commit writes synchronously, so the token is stored before the first screen starts; the
        // tests expect it to be sent as "Bearer tok".
        prefs().edit().putString(TokenManager.ACCESS_TOKEN, "tok").commit();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Answers requests whose path starts with the prefix ("/api/" added) with this reply, which it returns. */
    protected MockResponse reply(String prefix, int code, String body) {
        MockResponse response = new MockResponse().setResponseCode(code).setBody(body);
        synchronized (requests) {
            replies.put("/api/" + prefix, response);
        }
        return response;
    }

    /** The requests so far whose path starts with the prefix ("/api/" added). */
    protected List<RecordedRequest> requests(String prefix) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (request.getPath().startsWith("/api/" + prefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /**
     * Builds a paged body with previous always null, next either a quoted URL or JSON null, and
     * the rows inserted as raw JSON objects joined by commas. page(null) gives an empty results
     * array.
     */
    protected static String page(String next, String... rows) {
        return "{\"previous\":null,\"next\":" + (next == null ? "null" : "\"" + next + "\"")
                + ",\"results\":[" + String.join(",", rows) + "]}";
    }

    /** Runs the main looper until the server has been quiet for a while. */
    protected void settle() throws InterruptedException {
        // Each pass idles the main looper, sleeps 15 ms and compares the request count with the
        // previous pass. Eight passes in a row with no new request (about 120 ms of sleep) end the
        // wait, and 400 passes cap it at about 6 s. seen starts at -1, so the first pass never
        // counts as quiet, even when no request has come in.
        int quiet = 0;
        int seen = -1;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
            int count;
            synchronized (requests) {
                count = requests.size();
            }
            quiet = count == seen ? quiet + 1 : 0;
            seen = count;
        }
        // A last idle runs callbacks posted by replies that arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) throws InterruptedException {
        // extras builds an intent with no component, so the target screen is set here.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup takes the activity through create, start and resume before the wait for its
        // requests.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static Intent extras(String... keysAndValues) {
        Intent intent = new Intent();
        // Arguments are read as key, value pairs. An odd count makes the last key index past the
        // end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /** The row at the position of the screen's list, laid out so it can be read and tapped. */
    protected static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // Measures and lays the list out by hand at 480 by 4000 pixels so the adapter binds its
        // rows. A position that gets no holder fails the assertion below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row at " + position, holder != null);
        return holder.itemView;
    }

    protected static View row(Activity activity, int position) {
        // Looks in the list with id recycler_view in the activity's decor view.
        return row(activity.getWindow().getDecorView(), R.id.recycler_view, position);
    }

    protected static String text(View root, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next queued started intent, so calls return successive starts, and
        // null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
