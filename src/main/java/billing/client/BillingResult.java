/*
 * An immutable pair of code and message, built only through Builder, whose public fields are set
 * first and then copied by build(). An untouched Builder builds code 0 with an empty message, the
 * same values as BillingResults.OK.
 */
package billing.client;

/**
 * A response code from the billing service with its debug message.
 */
public class BillingResult {
  private final int responseCode;
  private final String debugMessage;

  private BillingResult(int responseCode, String debugMessage) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getDebugMessage() {
    return debugMessage;
  }

  public static class Builder {
    public int responseCode;
    public String debugMessage = "";

    public BillingResult build() {
      return new BillingResult(responseCode, debugMessage);
    }
  }
}
