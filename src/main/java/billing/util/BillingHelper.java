/*
 * Stateless static helpers that turn bundles into billing objects and back. Missing keys fall back
 * rather than fail: a missing code becomes ERROR (6), a missing message becomes "", and missing
 * purchase data becomes an empty list.
 */
package billing.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import billing.client.AcknowledgePurchaseParams;
import billing.client.BillingResult;
import billing.client.BillingResults;
import billing.client.Purchase;
import billing.store.BillingStoreService;

/**
 * Reads and writes the bundles exchanged with the billing service.
 */
public final class BillingHelper {
  private BillingHelper() {
  }

  public static Bundle constructExtraParamsForAcknowledgePurchase(
      AcknowledgePurchaseParams params, String versionName) {
    Bundle bundle = new Bundle();
    bundle.putString(BillingStoreService.LIBRARY_VERSION, versionName);
    return bundle;
  }

  /** A missing bundle or code counts as ERROR. */
  public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
    if (bundle == null) {
      logWarn(tag, "Unexpected null bundle received!");
      return BillingResults.ERROR.getResponseCode();
    }
    // A bundle without the key also reads as 6, so a reply that omits its code counts as a
    // failure.
    return bundle.getInt(BillingStoreService.RESPONSE_CODE, BillingResults.ERROR.getResponseCode());
  }

  public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
    if (bundle == null) {
      return "";
    }
    return bundle.getString(BillingStoreService.DEBUG_MESSAGE, "");
  }

  public static void logWarn(String tag, String message) {
    Log.w(tag, message);
  }

  public static BillingResult getBillingResultFromIntent(Intent intent, String tag) {
    BillingResult.Builder builder = BillingResult.newBuilder();
    // getExtras() is null for an intent with no extras, which then reads as code 6 with an empty
    // message.
    builder.responseCode = getResponseCodeFromBundle(intent.getExtras(), tag);
    builder.debugMessage = getDebugMessageFromBundle(intent.getExtras(), tag);
    return builder.build();
  }

  /**
   * Reads the purchase lists, or else the single purchase, from the bundle. A purchase whose JSON
   * cannot be read is logged and left out; no purchase data gives an empty list.
   */
  public static List<Purchase> extractPurchases(Bundle bundle) {
    // The list key wins. The single INAPP_PURCHASE_DATA entry is read only when no list is
    // present, and it is then wrapped as a one-item list.
    List<String> data = bundle.getStringArrayList(BillingStoreService.INAPP_PURCHASE_DATA_LIST);
    if (data == null && bundle.getString(BillingStoreService.INAPP_PURCHASE_DATA) != null) {
      data = Collections.singletonList(bundle.getString(BillingStoreService.INAPP_PURCHASE_DATA));
    }
    List<Purchase> purchases = new ArrayList<>();
    if (data == null) {
      return purchases;
    }
    // A bad entry is skipped, so the result can be shorter than the data: three strings with one
    // broken give two purchases.
    for (String json : data) {
      try {
        purchases.add(new Purchase(json));
      } catch (JSONException ex) {
        logWarn("BillingHelper", "Got an exception trying to decode the purchase: " + ex);
      }
    }
    return purchases;
  }
}
