/*
 * Reports a SERVICE_TIMEOUT result with a null details list to the listener; the client argument
 * is accepted but not stored.
 */
package billing.client;

public class EmptyResultNotifier implements Runnable {
  public final SkuDetailsResponseListener listener;

  public EmptyResultNotifier(BillingClientImpl client, SkuDetailsResponseListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    this.listener.onSkuDetailsResponse(BillingResults.SERVICE_TIMEOUT, /* skuDetailsList= */ null);
  }
}
