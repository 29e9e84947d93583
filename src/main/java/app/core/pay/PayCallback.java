/*
 * PayHelper calls one of these per outcome: onSkusLoaded for a non-empty details list,
 * onPaySuccess for OK with purchases, cancel for code 1, onNetworkError for codes -3, -1 and 2 or
 * a failed connection, and onPayFailed for anything else.
 */
package app.core.pay;

import java.util.List;

import billing.client.SkuDetails;

/** What a pay screen hears back from PayHelper. */
public interface PayCallback {
    void onSkusLoaded(List<SkuDetails> skuList);

    void cancel();

    void onPaySuccess();

    void onPayFailed();

    void onNetworkError();
}
