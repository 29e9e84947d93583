/*
 * Turns a SkuDetailsResult into the listener's callback: it copies the response code and debug
 * message into a new BillingResult and passes that, along with the details list as received, to
 * the owning query's listener.
 */
package billing.client;

public class QueryResultRunnable implements Runnable {
  public final QueryCallable owner;
  public final SkuDetails.SkuDetailsResult response;

  public QueryResultRunnable(
          QueryCallable owner, SkuDetails.SkuDetailsResult response) {
    this.owner = owner;
    this.response = response;
  }

  @Override
  public void run() {
    SkuDetailsResponseListener listener = this.owner.listener;
    BillingResult.Builder resultBuilder = BillingResult.newBuilder();
      SkuDetails.SkuDetailsResult result = this.response;
      resultBuilder.responseCode = result.responseCode;
    resultBuilder.debugMessage = result.debugMessage;
    // The list is passed through as it is, so the listener sees whatever querySkuDetailsInternal
    // returned, null included.
    listener.onSkuDetailsResponse(resultBuilder.build(), this.response.skuDetailsList);
  }
}
