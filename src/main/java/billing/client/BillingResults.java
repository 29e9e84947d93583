/*
 * Shared constant results. Callers compare codes with getResponseCode(), not the instances
 * themselves, because results read from bundles and intents are new objects that carry the same
 * codes.
 */
package billing.client;

/**
 * The results the client reports. The numbers are the service's response codes.
 */
public final class BillingResults {
  /**
   * PayHelper groups -3, -1 and 2 as network errors. Code 1 maps to cancel, 0 to success, and 6 or
   * any unknown code to a payment failure.
   */
  public static final BillingResult SERVICE_TIMEOUT = of(-3, "Timeout communicating with service.");
  public static final BillingResult SERVICE_DISCONNECTED = of(-1, "Service connection is disconnected.");
  public static final BillingResult OK = of(0, "");
  public static final BillingResult USER_CANCELED = of(1, "User canceled.");
  public static final BillingResult SERVICE_UNAVAILABLE = of(2, "Billing service unavailable on device.");
  public static final BillingResult ERROR = of(6, "An internal error occurred.");

  private BillingResults() {
  }

  private static BillingResult of(int responseCode, String debugMessage) {
    BillingResult.Builder builder = BillingResult.newBuilder();
    builder.responseCode = responseCode;
    builder.debugMessage = debugMessage;
    return builder.build();
  }
}
