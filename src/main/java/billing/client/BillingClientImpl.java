/*
 * Binds to the store app's billing service and wraps its bundle-based calls. StoreConnection sets
 * the shared volatile service field that every call reads, and endConnection clears it, unbinds,
 * unregisters the receiver and stops the executor. Details queries and acknowledges go through
 * executeAsync, which pairs each task with a main-thread timer that cancels it and runs a time-out
 * notifier. A buy is answered by broadcast, never by return value.
 */
package billing.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

import billing.store.BillingStoreService;
import billing.util.BillingHelper;

/**
 * Talks to the store's billing service. Connection, buy and owned-purchase calls run on the
 * calling (UI) thread; details queries and acknowledges run on the executor and their results,
 * or a time-out, are posted to the UI thread. Buy results arrive as a broadcast that the
 * BillingBroadcastManager's receiver hands to the purchases listener.
 */
public class BillingClientImpl {
  /**
   * The bind intent names an explicit package, so only the app with this package name can answer
   * it.
   */
  public static final String BIND_ACTION = "billing.store.BIND";
  public static final String STORE_PACKAGE = "billing.store";
  /**
   * launchBillingFlow sends this action only to this app's own package.
   */
  public static final String ACTION_PURCHASES_UPDATED = "billing.client.PURCHASES_UPDATED";
  private static final String TAG = "BillingClient";
  private static final int API_VERSION = 9;
  /**
   * Both time-outs start counting when the task is submitted, not when it starts running. On the
   * single executor thread, a task queued behind a slow one therefore gets less than 30 s of its
   * own.
   */
  private static final long QUERY_TIMEOUT_MILLIS = 30_000L;
  private static final long ACKNOWLEDGE_TIMEOUT_MILLIS = 30_000L;

  public final Context applicationContext;
  public final String versionName = "1.0";
  public final BillingBroadcastManager broadcastManager;
  /**
   * One daemon thread, so queries and acknowledges run one at a time in submission order, and the
   * thread never keeps the process alive.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, TAG);
    thread.setDaemon(true);
    return thread;
  });
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Written on the main thread by StoreConnection and endConnection and read on the executor
   * thread, hence volatile.
   */
  public volatile BillingStoreService service;
  private StoreConnection connection;

  public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
    // The application context is kept so that the binding and the receiver do not hold on to the
    // activity that was passed in.
    this.applicationContext = context.getApplicationContext();
    this.broadcastManager = new BillingBroadcastManager(applicationContext, listener);
  }

  /** Binds to the store; the callback hears OK once bound, or SERVICE_UNAVAILABLE. */
  public void startConnection(BillingCallback callback) {
    // The receiver is registered before the bind, so it is already listening by the time any buy
    // can be launched.
    broadcastManager.register();
    Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
    connection = new StoreConnection(callback);
    // When bindService refuses, connection is cleared so that endConnection will not unbind it,
    // and the caller hears code 2 at once, on this thread.
    if (!applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      connection = null;
      callback.onBillingResult(BillingResults.SERVICE_UNAVAILABLE);
    }
  }

  public void endConnection() {
    broadcastManager.unregister();
    if (connection != null) {
      applicationContext.unbindService(connection);
      connection = null;
    }
    service = null;
    // An ExecutorService takes no new tasks after shutdownNow, so a client cannot be started
    // again; PayHelper.start builds a new one each time. shutdownNow also interrupts a running
    // task.
    executor.shutdownNow();
  }

  public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
    // Checked on the calling thread. The listener hears -1 synchronously with a null list, and no
    // timer is set.
    if (service == null) {
      listener.onSkuDetailsResponse(BillingResults.SERVICE_DISCONNECTED, null);
      return;
    }
    executeAsync(new QueryCallable(this, skuType, skus, listener), QUERY_TIMEOUT_MILLIS,
        new EmptyResultNotifier(this, listener));
  }

  /** Runs on the executor. */
  public SkuDetails.SkuDetailsResult querySkuDetailsInternal(String skuType, List<String> skus) {
    Bundle request = new Bundle();
    // The store reads the ids under ITEM_ID_LIST; Bundle needs an ArrayList here, hence the copy.
    request.putStringArrayList(BillingStoreService.ITEM_ID_LIST, new ArrayList<>(skus));
    Bundle response;
    try {
      response = service.getSkuDetails(API_VERSION, applicationContext.getPackageName(), skuType, request);
    } catch (RemoteException ex) {
      BillingHelper.logWarn(TAG, "querySkuDetails got a remote exception: " + ex);
      return new SkuDetails.SkuDetailsResult(BillingResults.SERVICE_DISCONNECTED.getResponseCode(),
          BillingResults.SERVICE_DISCONNECTED.getDebugMessage(), null);
    }
    // A null bundle or a missing code reads as 6 (ERROR), so a malformed reply counts as a
    // failure, not as OK.
    int responseCode = BillingHelper.getResponseCodeFromBundle(response, TAG);
    String debugMessage = BillingHelper.getDebugMessageFromBundle(response, TAG);
    if (responseCode != BillingResults.OK.getResponseCode()) {
      return new SkuDetails.SkuDetailsResult(responseCode, debugMessage, null);
    }
    List<String> details = response.getStringArrayList(BillingStoreService.DETAILS_LIST);
    if (details == null) {
      return new SkuDetails.SkuDetailsResult(
          BillingResults.ERROR.getResponseCode(), "Details list is missing from the response.", null);
    }
    List<SkuDetails> skuDetailsList = new ArrayList<>();
    // One unreadable entry fails the whole query with ERROR and a null list; unlike purchases, no
    // partial list is returned.
    for (String json : details) {
      try {
        skuDetailsList.add(new SkuDetails(json));
      } catch (JSONException ex) {
        return new SkuDetails.SkuDetailsResult(
            BillingResults.ERROR.getResponseCode(), "Error trying to decode SkuDetails.", null);
      }
    }
    return new SkuDetails.SkuDetailsResult(responseCode, debugMessage, skuDetailsList);
  }

  /** Asks the store for the buy and broadcasts the outcome to the purchase receiver. */
  public void launchBillingFlow(SkuDetails skuDetails) {
    Bundle result;
    // Every path here leaves a bundle holding a code, so the broadcast below is sent and the
    // listener hears an outcome: -1 when no service is bound or the call throws RemoteException.
    if (service == null) {
      result = toBundle(BillingResults.SERVICE_DISCONNECTED);
    } else {
      try {
        result = service.buy(
            API_VERSION, applicationContext.getPackageName(), skuDetails.getSku(), skuDetails.getType());
      } catch (RemoteException ex) {
        BillingHelper.logWarn(TAG, "Exception while launching billing flow: " + ex);
        result = toBundle(BillingResults.SERVICE_DISCONNECTED);
      }
    }
    // Only receivers in this app's package get the intent, and the store's reply bundle is copied
    // into its extras.
    Intent intent = new Intent(ACTION_PURCHASES_UPDATED).setPackage(applicationContext.getPackageName());
    intent.putExtras(result);
    applicationContext.sendBroadcast(intent);
  }

  public void acknowledgePurchase(
      AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
    if (service == null) {
      listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
      return;
    }
    executeAsync(new AcknowledgeCallable(this, params, listener), ACKNOWLEDGE_TIMEOUT_MILLIS,
        new ListenerNotifier(this, listener));
  }

  /** The owned purchases of the type; empty when the store could not say. */
  public List<Purchase> queryPurchases(String skuType) {
    Bundle bundle;
    try {
      // Requires a bound service and runs on the caller's thread; PayHelper calls it only from
      // onConnected, after the OK result.
      bundle = service.getPurchases(API_VERSION, applicationContext.getPackageName(), skuType);
    } catch (RemoteException ex) {
      BillingHelper.logWarn(TAG, "queryPurchases got a remote exception: " + ex);
      return new ArrayList<>();
    }
    int responseCode = BillingHelper.getResponseCodeFromBundle(bundle, TAG);
    // A remote failure and a non-OK code both give an empty list, which reads the same as owning
    // nothing.
    if (responseCode != BillingResults.OK.getResponseCode()) {
      BillingHelper.logWarn(TAG, "queryPurchases failed. Response code: " + responseCode);
      return new ArrayList<>();
    }
    return BillingHelper.extractPurchases(bundle);
  }

  /**
   * A worker that was cancelled by its time-out has been interrupted; its late result is dropped
   * so the listener hears only the time-out.
   */
  public void postToUiThread(Runnable runnable) {
    // interrupted() also clears the flag as it reads it.
    if (Thread.interrupted()) {
      return;
    }
    uiHandler.post(runnable);
  }

  private void executeAsync(Callable<?> task, long timeoutMillis, Runnable onTimeout) {
    Future<?> future = executor.submit(task);
    // The timer runs on the main thread. A task that has finished, whether it succeeded or failed,
    // skips the time-out notifier.
    uiHandler.postDelayed(() -> {
      if (!future.isDone()) {
        // cancel(true) interrupts the worker thread, which sets the flag that postToUiThread
        // checks.
        future.cancel(true);
        onTimeout.run();
      }
    }, timeoutMillis);
  }

  private static Bundle toBundle(BillingResult result) {
    Bundle bundle = new Bundle();
    bundle.putInt(BillingStoreService.RESPONSE_CODE, result.getResponseCode());
    bundle.putString(BillingStoreService.DEBUG_MESSAGE, result.getDebugMessage());
    return bundle;
  }

  /** Turns the bound binder into the service, as for a same-process binder. */
  public class StoreConnection implements ServiceConnection {
    public final BillingCallback callback;

    private StoreConnection(BillingCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // queryLocalInterface returns the object only for a binder in this process. A store in
      // another process gives null here, and so code 2.
      IInterface local = binder == null ? null : binder.queryLocalInterface(BillingStoreService.DESCRIPTOR);
      if (!(local instanceof BillingStoreService)) {
        BillingHelper.logWarn(TAG, "The billing service is missing.");
        callback.onBillingResult(BillingResults.SERVICE_UNAVAILABLE);
        return;
      }
      service = (BillingStoreService) local;
      callback.onBillingResult(BillingResults.OK);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Until the next bind, queries and acknowledges see null and answer -1 at once.
      service = null;
      callback.onServiceDisconnected();
    }
  }
}
