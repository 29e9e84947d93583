// Plain stand-in for the store's billing service: an in-process Binder the client binds to.
package billing.store;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sells the products of catalogue.json. By default the account has not paid: a buy comes back as
 * cancelled by the user and nothing is owned. After setPaidForTest(true) every catalogue product is
 * owned and a buy returns OK with the owned purchase.
 */
public class BillingStoreStandIn extends Binder implements BillingStoreService {
  private final JSONArray catalogue;
  private final List<JSONObject> owned = new ArrayList<>();
  private boolean paid;

  public BillingStoreStandIn() {
    attachInterface(this, DESCRIPTOR);
    try (InputStream in = BillingStoreStandIn.class.getResourceAsStream("catalogue.json")) {
      catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException | JSONException ex) {
      throw new IllegalStateException("Cannot read catalogue.json", ex);
    }
  }

  /** Only tests call this: true makes every catalogue product owned, false forgets them. */
  public synchronized void setPaidForTest(boolean paid) {
    this.paid = paid;
    owned.clear();
    if (paid) {
      for (int i = 0; i < catalogue.length(); i++) {
        JSONObject purchase = new JSONObject();
        try {
          purchase.put("productId", catalogue.optJSONObject(i).optString("productId"));
          purchase.put("purchaseToken", UUID.randomUUID().toString());
          purchase.put("purchaseTime", System.currentTimeMillis());
          purchase.put("acknowledged", false);
        } catch (JSONException ex) {
          throw new IllegalStateException(ex);
        }
        owned.add(purchase);
      }
    }
  }

  @Override
  public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> details = new ArrayList<>();
    for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST)) {
      JSONObject product = product(sku);
      if (product != null && type.equals(product.optString("type"))) {
        details.add(product.toString());
      }
    }
    Bundle bundle = response(RESULT_OK);
    bundle.putStringArrayList(DETAILS_LIST, details);
    return bundle;
  }

  @Override
  public synchronized Bundle buy(int apiVersion, String packageName, String sku, String type) {
    if (!paid) {
      return response(RESULT_USER_CANCELED);
    }
    JSONObject purchase = ownedPurchase(sku);
    if (purchase == null) {
      return response(RESULT_ITEM_UNAVAILABLE);
    }
    Bundle bundle = response(RESULT_OK);
    bundle.putString(INAPP_PURCHASE_DATA, purchase.toString());
    return bundle;
  }

  @Override
  public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
    ArrayList<String> data = new ArrayList<>();
    for (JSONObject purchase : owned) {
      if (type.equals(product(purchase.optString("productId")).optString("type"))) {
        data.add(purchase.toString());
      }
    }
    Bundle bundle = response(RESULT_OK);
    bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
    return bundle;
  }

  @Override
  public synchronized Bundle acknowledgePurchaseExtraParams(
      int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
    for (JSONObject purchase : owned) {
      if (purchaseToken.equals(purchase.optString("purchaseToken"))) {
        try {
          purchase.put("acknowledged", true);
        } catch (JSONException ex) {
          throw new IllegalStateException(ex);
        }
      }
    }
    return response(RESULT_OK);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  private JSONObject product(String sku) {
    for (int i = 0; i < catalogue.length(); i++) {
      if (sku.equals(catalogue.optJSONObject(i).optString("productId"))) {
        return catalogue.optJSONObject(i);
      }
    }
    return null;
  }

  private JSONObject ownedPurchase(String sku) {
    for (JSONObject purchase : owned) {
      if (sku.equals(purchase.optString("productId"))) {
        return purchase;
      }
    }
    return null;
  }

  private static Bundle response(int responseCode) {
    Bundle bundle = new Bundle();
    bundle.putInt(RESPONSE_CODE, responseCode);
    return bundle;
  }
}
