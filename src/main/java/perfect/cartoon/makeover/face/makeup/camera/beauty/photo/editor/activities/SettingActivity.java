/*
 * Settings screen: a list with restore purchases, an optional analytics-consent row, a
 * rate-the-app link and the version string. initSettingList builds the rows, creates the
 * PurchaseManager on the App singleton with this activity as listener, and finds the ListView;
 * initToolbar then attaches the row click listener. Purchase outcomes come back through the
 * Listener callbacks, which update App.isPremium and show a toast. On a successful result the
 * screen returns RESULT_OK with "purchased" and closes.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.SettingsAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.WelcomeDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.BillingManager;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.BillingResponses;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DialogUtils2;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.billing.PurchaseManager;

public class SettingActivity extends BaseActivity
        implements
        PurchaseManager.Listener {
    /**
     * Assigned in initSettingList, so initToolbar, which sets its click listener, must run
     * afterwards.
     */
    private ListView settingList;
    BillingManager billingManager;
    /**
     * Builds the version row text, for example "<version label> 1.0.0 (238)", formatted with the
     * default locale.
     */
    private String getVersionName() {
        String versionName = String.format(Locale.getDefault(), getString(R.string.version) + " %1$s (%2$s)",
                "1.0.0", Integer.toString(238));
        timber.log.Timber.d("version: %s", versionName);
        return versionName;
    }

    /**
     * Asks the shared PurchaseManager to restore purchases; the answer arrives later through
     * onResult, onPurchaseCompleted, onNotPurchased or onError.
     */
    private void refreshBilling() {
        App.getInstance().purchaseManager.restorePurchases();
    }

    /**
     * Sets the row click handling and the toolbar with an up arrow and the settings title. Errors
     * while setting up the action bar are logged, not thrown.
     */
    void initToolbar() {
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Object tag = view.getTag();
                timber.log.Timber.d("view.getTag() %s", view.getTag());
                // Acts only when the tapped row's tag is a SettingCallback; other rows do nothing
                // on tap.
                if (tag instanceof SettingsAdapter.SettingCallback) {
                    timber.log.Timber.d("instanceof SettingItemAdapter.OnItemClickListener");
                    ((SettingsAdapter.SettingCallback) tag).onClick();
                }

            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.settings);
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Fills three parallel lists, one entry per row, so an index refers to the same row in titles,
     * icons and callbacks.
     */
    void initSettingList() {
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<Drawable> icons = new ArrayList<>();
        final ArrayList<SettingsAdapter.SettingCallback> callbacks = new ArrayList<>();

        titles.add(getString(R.string.restore_purchase));
        icons.add(getDrawable(R.drawable.icon_repeat));
        callbacks.add(new SettingsAdapter.SettingCallback() {
            @Override
            public void onClick() {
                refreshBilling();
            }
        });
        // The analytics row appears only when the beta_flavor string equals "prod", ignoring case.
        if("prod".equalsIgnoreCase(getString(R.string.beta_flavor))) {
            titles.add("Session Analytics");
            icons.add(getDrawable(R.drawable.icon_analytics));
            callbacks.add(new SettingsAdapter.SettingCallback() {
                @Override
                public void onClick() {
                    openAnalyticsConsent();
                }
            });
        }
        titles.add(getString(R.string.rate_app));
        icons.add(getDrawable(R.drawable.icon_star));
        callbacks.add(new SettingsAdapter.SettingCallback() {
            @Override
            public void onClick() {
                openMarketPage();
            }
        });

        titles.add(getVersionName());
        icons.add(getDrawable(R.drawable.icon_info));
        // The version row has no action.
        callbacks.add(null);

        final SettingsAdapter adapter = new SettingsAdapter(this, titles, icons, callbacks);

        settingList = findViewById(R.id.lv_setting);
        settingList.setAdapter(adapter);

        // Stored on the App singleton with this activity as its listener, and released in
        // onDestroy.
        App.getInstance().purchaseManager = new PurchaseManager(this, this);
        App.getInstance().purchaseManager.init();
    }

    /**
     * Opens the store page through the market: scheme, and falls back to the web store URL when no
     * app handles that scheme.
     */
    public void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            timber.log.Timber.e(e);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Read only in onActivityResult, behind a null check.
     */
    WelcomeDialog purchaseDialog;

    public void openAnalyticsConsent() {
        DialogUtils2.showConsentDialog(this, true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initSettingList();
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared PurchaseManager this screen created.
        super.onDestroy();
        if (App.getInstance().purchaseManager != null) {
            App.getInstance().purchaseManager.release();
        }
    }

    @Override
    public void onError(final int response) {
        try {
            final SuperToast superToast = SuperActivityToast.create(this, new Style(), 1);
            String message = getString(R.string.in_app_billing_error) + " error code: " + BillingResponses.getResponseName(response);
            superToast.setText(message);
            superToast.setDuration(2000);
            superToast.setFrame(2);
            final String colorHex = "F44336";
            final int color = com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(colorHex);
            superToast.setColor(color);
            superToast.setAnimations(4);
            superToast.show();
        } catch (final Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Marks the user as not premium and shows a red "no purchase" toast.
     */
    public void onNotPurchased() {
        App.getInstance().isPremium = false;
        try {
            final SuperToast superToast = SuperActivityToast.create(this, new Style(), 1);
            String message = getString(R.string.premium_no_purchase);
            superToast.setText(message);
            superToast.setDuration(2000);
            superToast.setFrame(2);
            final String colorHex = "F44336";
            final int color = com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(colorHex);
            superToast.setColor(color);

            superToast.setAnimations(4);
            superToast.show();
        } catch (final Exception e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                List<Uri> selected = com.zhihu.matisse.Matisse.obtainResult(data);
                List<String> pathResult = com.zhihu.matisse.Matisse.obtainPathResult(data);

                timber.log.Timber.d("Matisse uriResult: %s", selected);
                timber.log.Timber.d("Matisse pathResult: %s", pathResult);

                Intent in = new Intent(SettingActivity.this, MainActivity.class);
                in.putExtra("USED_DEMO_PIC", false);
                in.putExtra("URI_PIC_PATH", pathResult.get(0));
                timber.log.Timber.i("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", pathResult.get(0));
                startActivity(in);
            }
        } else if (requestCode == 32459) {
            timber.log.Timber.d("requestCode PURCHASE_FLOW_REQUEST_CODE: %s", requestCode);

            // Copies the activity's system UI flags onto the dialog's window so both share the
            // same bars.
            if (purchaseDialog != null) {
                // overwrite the deleted hide flags on close
                purchaseDialog.getWindow().getDecorView()
                        .setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        timber.log.Timber.d("onWindowFocusChanged hasFocus %s", hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (billingManager != null) {
            billingManager.pause();
            billingManager.release();
        }
        super.onPause();
    }

    @Override
    public void onResult(final boolean success) {
        App.getInstance().isPremium = success;
        try {
            final SuperToast superToast = SuperActivityToast.create(this, new Style(), 1);
            final String message = getString(success ? R.string.premium_message : R.string.premium_no_purchase);
            superToast.setText(message);
            superToast.setDuration(2000);
            superToast.setFrame(2);
            final String colorHex = success ? "4CAF50" : "F44336";
            final int color = com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(colorHex);
            superToast.setColor(color);
            // On success the screen returns RESULT_OK with "purchased" set to true and closes, but
            // only once the toast is dismissed.
            superToast.setOnDismissListener((view, parcelable) -> {
                if (success) {
                    Intent data = new Intent();
                    data.putExtra("purchased", true);
                    setResult(RESULT_OK, data);

                    finish();
                }
            });
            superToast.setAnimations(4);
            superToast.show();
        } catch (final Exception e) {
            timber.log.Timber.e(e);
        }
    }

    // This screen only restores; a purchase made meanwhile is shown like a restored one
    @Override
    public void onPurchaseCompleted() {
        onResult(true);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (billingManager != null) {
            billingManager.resume();
        }
    }
}
