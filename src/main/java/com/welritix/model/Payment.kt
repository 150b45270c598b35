package com.welritix.model

/**
 * The reply to a payment request; the screens read only whether it succeeded.
 */
class Payment
