/*
 * Logs each acknowledge outcome through PayHelper.log with its code and message. It changes no
 * purchase state, so a failed acknowledge shows only in the log.
 */
package app.pay;

import billing.client.AcknowledgePurchaseResponseListener;
import billing.client.BillingResult;

/**
 * Logs how an acknowledge ended.
 */
public class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
  public final PayHelper payHelper;

  public PurchaseAcknowledgeListener(PayHelper payHelper) {
    this.payHelper = payHelper;
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    PayHelper.log(payHelper, "acknowledge ended: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
  }
}
