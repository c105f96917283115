/*
 * Wraps the anjlab BillingProcessor to run subscription purchases and to decide whether the user
 * holds an active subscription, reporting the outcome through a Listener and AppPrefs. init must
 * run before purchase, because purchase uses billingProcessor without a null check. Before init,
 * release, restorePurchases and handleActivityResult simply do nothing. The library calls back
 * into this class: finished setup ends in onReady, a new purchase in onPurchaseCompleted, and
 * errors in onError. Restoring checks four product ids in turn through isPurchased and isValid,
 * and the productId set by purchase is what notifyResult saves to AppPrefs.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.billing;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.Calendar;
import java.util.Date;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

public class PurchaseManager implements BillingProcessor.IBillingHandler {

    private Activity activity;
    private Listener listener;
    private BillingProcessor billingProcessor;
    /**
     * Holds the last sku passed to purchase and is reset to an empty string by init; notifyResult
     * stores it as the premium subscription.
     */
    private String productId;

    public PurchaseManager(Listener listener,Activity mActivity) {
        this.listener = listener;
        activity=mActivity;
    }

    /**
     * Stops at the first product id whose subscription is still within its period, since
     * isPurchased has already sent onResult(true) for it; onResult(false) goes out only when none
     * of the four qualifies.
     */
    private synchronized void checkPurchases() {
        boolean consumed;
              consumed = isPurchased("xxxxxxxxxxxxxxxxxxx");
        if (!consumed) consumed = isPurchased("xxx");
        if (!consumed) consumed = isPurchased("xxxxxxxxxxx");

        if (!consumed) consumed = isPurchased("xxxxx");

        if (!consumed && listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The library's productId parameter hides the field, so the id that notifyResult saves is
        // the one last passed to purchase.
        notifyResult(false);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    public void release() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    @Override
    public void onBillingInitialized() {
        if (listener != null) {
            listener.onReady();
        }
    }

    public void restorePurchases() {
        if (billingProcessor != null) {
            // Refreshes the library's cache of owned purchases before checkPurchases reads
            // subscription details from it.
            billingProcessor.loadOwnedPurchasesFromGoogle();
            checkPurchases();
        }
    }

    @Override
    public void onBillingError(int code, Throwable error) {
        // Codes 1 and 3 are dropped without any report; other codes reach onError and the error
        // report, but only when a listener is set.
        if (listener != null && 1 != code && 3 != code) {
            listener.onError(code);
            ActivityUtils.reportBillingError(activity);

        }
    }

    private boolean isPurchased(String sku) {
        TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(sku);

        if (details != null && isValid(details.purchaseInfo.purchaseData.purchaseTime, sku)) {
            notifyResult(true);
            ActivityUtils.reportPremiumActive(activity);
            return true;
        } else {
            return false;
        }
    }

    public void init() {
        billingProcessor = BillingProcessor.newBillingProcessor(activity,"<keyy>", this);
        billingProcessor.initialize();
        productId="";
        timber.log.Timber.d("xxxxx");
    }

    /**
     * Both branches first mark premium in AppPrefs, even with no listener. true means an active
     * subscription was found and goes to onResult; false means a new purchase and goes to
     * onPurchaseCompleted.
     */
    private void notifyResult(boolean result) {
        AppPrefs.setPremium(activity, true);
        AppPrefs.setPremiumSubscription(activity, productId);
        if (listener != null) {
            if (result) {
                listener.onResult(true);
                ActivityUtils.reportPremiumActive(activity);
            } else {
                listener.onPurchaseCompleted();
                ActivityUtils.reportPurchaseCompleted(activity,productId);
            }
        }
    }

    public void purchase(Activity activity, String sku) {
        productId = sku;
        // No purchase flow could start (no billing service): report what is owned instead
        if (!billingProcessor.subscribe(activity, sku)) checkPurchases();
        // Sent whether or not the purchase flow could start.
        ActivityUtils.reportPurchaseStarted(activity,sku);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before init, which tells the caller the result was not consumed here.
        return billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    // True while the period of the given product, counted from date, has not ended yet
    private boolean isValid(Date date, String sku) {
        Date currentDate = new Date();
        Calendar time = Calendar.getInstance();
        time.setTime(date);

        switch (sku) {
            case "xxxxxxxx": {
                // One month
                time.add(Calendar.MONTH, 1);
                break;
            }
            case "xxxxxx":
            case "xxx": {
                // One year
                time.add(Calendar.YEAR, 1);
                break;
            }
            case "xxxxxxx": {
                // Six months
                time.add(Calendar.MONTH, 6);
                break;
            }
            default: {
                return false;
            }
        }

        // before is strict, so at the exact end instant the period already counts as over; for a
        // one-month id bought on 31 January, Calendar clamps the end to the last day of February.
        return currentDate.before(time.getTime());
    }

    public interface Listener {
        void onResult(boolean premiumStatus);

        void onReady();

        void onError(int eCode);

        // A new purchase went through (a restored one is reported by onResult)
        void onPurchaseCompleted();
    }
}
