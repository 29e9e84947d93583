package billing.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON and the store's signature of that JSON.
 */
public class Purchase {
  private final JSONObject parsedJson;
  private final String signature;

  public Purchase(String json, String signature) throws JSONException {
    this.parsedJson = new JSONObject(json);
    this.signature = signature;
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

  public String getSignature() {
    return signature;
  }
}
