package callbacks;

import java.util.ArrayList;

import model.AppInfo;

/**
 * Result of the licence list request.
 */
public interface PurchasesListener {
    void onPurchases(ArrayList<AppInfo> purchases);

    void onError(Throwable throwable);
}
