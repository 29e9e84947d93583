/*
 * Carries only the purchase token, which PayHelper copies from each unacknowledged Purchase.
 */
package billing.client;

/**
 * Names the purchase to acknowledge.
 */
public class AcknowledgePurchaseParams {
  private final String purchaseToken;

  public AcknowledgePurchaseParams(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
