/*
 * Two abstract hooks: one for a billing result, one for a lost service.
 */
package billing.client;

public abstract class BillingCallback {
  public abstract void onBillingResult(BillingResult billingResult);

  public abstract void onServiceDisconnected();
}
