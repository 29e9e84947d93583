// Plain stand-in for the store's billing service: the contract the billing client calls.
package billing.store;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the store's billing service offers. Every answer is a Bundle carrying RESPONSE_CODE and,
 * depending on the call, the data keys below.
 */
public interface BillingStoreService extends IInterface {
  String DESCRIPTOR = "billing.store.BillingStoreService";

  String RESPONSE_CODE = "RESPONSE_CODE";
  String DEBUG_MESSAGE = "DEBUG_MESSAGE";
  String ITEM_ID_LIST = "ITEM_ID_LIST";
  String DETAILS_LIST = "DETAILS_LIST";
  String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
  String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
  String LIBRARY_VERSION = "LIBRARY_VERSION";

  int RESULT_OK = 0;
  int RESULT_USER_CANCELED = 1;
  int RESULT_ITEM_UNAVAILABLE = 4;

  /** DETAILS_LIST holds one JSON string per known product named in ITEM_ID_LIST. */
  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
      throws RemoteException;

  /** When bought: INAPP_PURCHASE_DATA (purchase JSON). */
  Bundle buy(int apiVersion, String packageName, String sku, String type) throws RemoteException;

  /** INAPP_PURCHASE_DATA_LIST of the owned products. */
  Bundle getPurchases(int apiVersion, String packageName, String type) throws RemoteException;

  Bundle acknowledgePurchaseExtraParams(
      int apiVersion, String packageName, String purchaseToken, Bundle extraParams)
      throws RemoteException;
}
