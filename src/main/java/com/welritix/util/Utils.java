package com.welritix.util;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.welritix.entities.CustomApiError;
import com.welritix.entities.PaymentRequired;
import com.welritix.entities.SubscriptionNotFound;
import com.welritix.entities.SubscriptionRequired;
import com.welritix.network.RetrofitBuilder;

import java.io.IOException;
import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Reads the server's error bodies with the same Moshi as the services. A body that cannot be read
 * gives an empty error (status 0), which the screens' handlers pass over.
 */
public class Utils {

    private static final String TAG = "Utils";

    public static CustomApiError convertCustomApiError(ResponseBody errorBody) {
        return convert(errorBody, CustomApiError.class);
    }

    public static PaymentRequired convertPaymentRequiredErrors(ResponseBody errorBody) {
        return convert(errorBody, PaymentRequired.class);
    }

    public static SubscriptionRequired convertSubscriptionRequiredErrors(ResponseBody errorBody) {
        return convert(errorBody, SubscriptionRequired.class);
    }

    public static SubscriptionNotFound convertSubscriptionNotFoundErrors(ResponseBody errorBody) {
        return convert(errorBody, SubscriptionNotFound.class);
    }

    /** The message of the server's error body, or the status line where the body has none. */
    public static String errorMessage(Response<?> response) {
        // Reading consumes the error body, so call this at most once per response. Example: a 404
        // with no message in its body gives "404 Not Found".
        String message = response.errorBody() == null ? null : convertCustomApiError(response.errorBody()).getMessage();
        return message != null ? message : response.code() + " " + response.message();
    }

    private static <T> T convert(ResponseBody errorBody, Class<T> type) {
        JsonAdapter<T> adapter = RetrofitBuilder.MOSHI.adapter(type);
        try {
            // A JSON null body gives null here and falls through to the empty error.
            T error = adapter.fromJson(errorBody.source());
            if (error != null) {
                return error;
            }
        } catch (IOException | JsonDataException e) {
            Log.w(TAG, "unreadable error body: " + e.getMessage());
        }
        // An empty object gives default fields: status 0, strings null.
        return adapter.fromJsonValue(Collections.emptyMap());
    }
}
