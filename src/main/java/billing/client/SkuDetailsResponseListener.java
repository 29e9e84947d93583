/*
 * PayHelper shows products only for OK with a non-empty list.
 */
package billing.client;

import java.util.List;

/**
 * Hears the result of a details query; the list is null when the query failed or timed out.
 */
public interface SkuDetailsResponseListener {
  void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
