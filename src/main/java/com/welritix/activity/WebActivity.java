package com.welritix.activity;

import android.content.Intent;

import com.welritix.extras.ConstantKeys;

/**
 * The TigoPesa payment page at the REDIRECTURL extra. However the user leaves it, the caller gets
 * RESULT_OK with a PAYMENTSTATUS, and asks the server whether the subscription is now paid.
 */
public class WebActivity extends WebPdfActivity {

    /**
     * Back and every other exit pass through finish, so all of them report the same result.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra(ConstantKeys.PAYMENT_STATUS, ConstantKeys.SUCCESS_STATUS);
        setResult(RESULT_OK, result);
        super.finish();
    }
}
