package com.welritix.interfaces;

/**
 * Implemented by the paged screens; a list footer calls it when the user taps retry.
 */
public interface PaginationAdapterCallback {

    /**
     * Runs from the footer's click, after the footer is back to its spinner.
     */
    void retryPageLoad();
}
