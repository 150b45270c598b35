package com.welritix;

import android.content.Context;
import android.content.Intent;

import com.welritix.activity.MainActivity;

/**
 * Ends a session whose token the server no longer accepts. The callers delete the token first.
 */
public class SessionManager {

    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Takes the user back to the start screen and clears the screens above it.
     */
    public void logoutUser() {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-Activity context needs NEW_TASK; CLEAR_TASK drops every
        // old screen so Back cannot reach them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
