/*
 * Wraps one product's JSON, parsed in the constructor. A malformed entry throws, and
 * querySkuDetailsInternal turns that into an ERROR result. The getters give "" when a field is
 * missing.
 */
package billing.client;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it in JSON.
 */
public class SkuDetails {
  private final JSONObject parsedJson;

  public SkuDetails(String json) throws JSONException {
    this.parsedJson = new JSONObject(json);
  }

  public String getSku() {
    return parsedJson.optString("productId");
  }

  /**
   * This value goes back to the store as the buy's type; the price getter below returns the
   * store's text unformatted.
   */
  public String getType() {
    return parsedJson.optString("type");
  }

  public String getPrice() {
    return parsedJson.optString("price");
  }

  /** What a details query returned; the list is null when the query failed. */
  public static class SkuDetailsResult {
    public final int responseCode;
    public final String debugMessage;
    public final List<SkuDetails> skuDetailsList;

    public SkuDetailsResult(int responseCode, String debugMessage, List<SkuDetails> skuDetailsList) {
      this.responseCode = responseCode;
      this.debugMessage = debugMessage;
      this.skuDetailsList = skuDetailsList;
    }
  }
}
