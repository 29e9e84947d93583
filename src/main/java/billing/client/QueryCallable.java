/*
 * Fetches SKU details for one type and list of IDs through querySkuDetailsInternal, then posts the
 * result, wrapped in a QueryResultRunnable, through postToUiThread. It always returns null. The
 * fields stay public because the runnable reads the listener back through its owner.
 */
package billing.client;

import java.util.List;
import java.util.concurrent.Callable;

public class QueryCallable implements Callable {
  public final BillingClientImpl client;
  public final String skuType;
  public final List skus;
  public final SkuDetailsResponseListener listener;

  public QueryCallable(
          BillingClientImpl client, String skuType, List skus, SkuDetailsResponseListener listener) {
    this.client = client;
    this.skuType = skuType;
    this.skus = skus;
    this.listener = listener;
  }

  @Override
  public Object call() throws Exception {
    SkuDetails.SkuDetailsResult purchasesResult = client.querySkuDetailsInternal(this.skuType, this.skus);
    this.client.postToUiThread(new QueryResultRunnable(this, purchasesResult));

    return null;
  }
}
