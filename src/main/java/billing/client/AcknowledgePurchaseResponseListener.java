/*
 * Called at once with SERVICE_DISCONNECTED when no service is bound; otherwise called later.
 */
package billing.client;

/**
 * Hears the outcome of an acknowledge request.
 */
public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
