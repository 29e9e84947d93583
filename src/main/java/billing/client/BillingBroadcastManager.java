/*
 * Holds a receiver for BillingClientImpl.ACTION_PURCHASES_UPDATED. The receiver is registered as
 * not exported and keeps its own registered flag. unregister calls unregisterReceiver only while
 * that flag is set; otherwise it logs a warning, so a second unregister does not throw. Each
 * broadcast is parsed into a BillingResult and a purchase list, which go to the listener.
 */
package billing.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

import app.pay.PayHelper;

import billing.util.BillingHelper;

/**
 * Owns the receiver that passes purchase broadcasts on to the purchases listener.
 */
public class BillingBroadcastManager {
  public final Context context;
  public final PurchaseReceiver receiver;

  public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
    this.context = context;
    this.receiver = new PurchaseReceiver(listener);
  }

  /**
   * Used by unregister to reach the receiver that was registered.
   */
  public static PurchaseReceiver getReceiver(BillingBroadcastManager consumer) {
    return consumer.receiver;
  }

  public PurchasesUpdatedListener getListener() {
    return receiver.listener;
  }

  public void register() {
    context.registerReceiver(receiver, new IntentFilter(BillingClientImpl.ACTION_PURCHASES_UPDATED), Context.RECEIVER_NOT_EXPORTED);
    receiver.registered = true;
  }

  public void unregister() {
    PurchaseReceiver receiver = this.receiver;
    Context context = this.context;
    if (receiver.registered) {
      context.unregisterReceiver(getReceiver(this));
      this.receiver.registered = false;
    } else {
      BillingHelper.logWarn("BillingBroadcastManager", "Receiver is not registered.");
    }
  }

  public class PurchaseReceiver extends BroadcastReceiver {
      public final PurchasesUpdatedListener listener;
      public boolean registered;

      private PurchaseReceiver(PurchasesUpdatedListener listener) {
          this.listener = listener;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
          BillingResult result = BillingHelper.getBillingResultFromIntent(intent, "BillingBroadcastManager");
          List<Purchase> purchasesList = BillingHelper.extractPurchases(intent.getExtras());
          ((PayHelper) listener).onPurchasesUpdated(result, purchasesList);
      }
  }
}
