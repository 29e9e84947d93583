/*
 * PayHelper hears buy results here, and it also replays owned purchases through this call with OK.
 */
package billing.client;

import java.util.List;

/**
 * Hears the outcome of a buy; the list is empty when nothing was bought.
 */
public interface PurchasesUpdatedListener {
  void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
