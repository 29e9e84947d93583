/*
 * Wraps one purchase's JSON, parsed once in the constructor, which throws on text that is not a
 * JSON object. Missing fields read as "" or false, so a purchase without "acknowledged" counts as
 * unacknowledged.
 */
package billing.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it in JSON.
 */
public class Purchase {
  private final JSONObject parsedJson;

  public Purchase(String json) throws JSONException {
    this.parsedJson = new JSONObject(json);
  }

  public String getSku() {
    return parsedJson.optString("productId");
  }

  public String getPurchaseToken() {
    return parsedJson.optString("purchaseToken");
  }

  public boolean isAcknowledged() {
    return parsedJson.optBoolean("acknowledged");
  }
}
