/*
 * Sells premium subscriptions on a screen with a looping background carousel, a feature icon and
 * caption that follow the carousel's indicator, three selectable plan cards, and purchase and
 * restore actions. onCreate builds a new PurchaseManager with this activity as its listener,
 * stores it on the App singleton, initialises it, and then wires the views. onDestroy releases it.
 * Billing results come back in two ways: onActivityResult forwards them to the manager, and
 * listener callbacks show a toast. On success, those callbacks set App.isPremium and, once the
 * toast is dismissed, return RESULT_OK with the extra "purchased" set to true and close the
 * screen.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.androidpagecontrol.PageControl;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.RoundImagePagerAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.loopviewpager.LoopingViewPager;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.BillingResponses;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.billing.PurchaseManager;

/**
 * Acts as the click listener for every interactive view and as the PurchaseManager listener, so
 * all user input and billing feedback land in this one class.
 */
public class PremiumActivity extends BaseActivity implements View.OnClickListener, PurchaseManager.Listener {

    // Background images
    private int[] bgPremiumImages = {
            R.drawable.bg_premium_1,
            R.drawable.bg_premium_2,
            R.drawable.bg_premium_3,
            R.drawable.bg_premium_4
    };

    // Premium item images
    private int[] premiumItemImages = {
            R.drawable.icon_ad_free,
            R.drawable.icon_access_premium_features,
            R.drawable.icon_save_images_in_full_hd,
            R.drawable.icon_premium_amazing
    };

    // Premium item texts
    private int[] premiumItemTexts = {
            R.string.premium_ad_free,
            R.string.premium_features,
            R.string.premium_full_hd,
            R.string.premium_amazing
    };

    /**
     * The carousel listener updates these two views from premiumItemImages and premiumItemTexts at
     * the same index, so both arrays need an entry for every indicator position the pager reports.
     */
    private ImageView premiumItemImage;
    private TextView premiumItemText;

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ImageView backButton;

    private TextView restoreText;
    /**
     * Cards for plans 0 (one month), 1 (one year) and 2 (half year), in the order selectPlan and
     * purchaseSelectedPlan use.
     */
    private ConstraintLayout oneMonthCard;
    private ConstraintLayout oneYearCard;
    private ConstraintLayout halfYearCard;

    private ImageView oneMonthChecked;
    private ImageView oneYearChecked;
    private ImageView halfYearChecked;

    private View oneMonthLine;
    private View oneYearLine;
    private View halfYearLine;

    /**
     * Shows the active image only while plan 1 is selected; every other plan sets the inactive
     * image.
     */
    private ImageView oneYearTotal;

    /**
     * Holds 0, 1 or 2 after any card tap, and starts at 1 because initViews selects the yearly
     * plan.
     */
    private int selectedPlan;

    private PageControl pageIndicator;

    private LoopingViewPager viewPager;
    private RoundImagePagerAdapter adapter;

    /**
     * Must run after setContentView, since every lookup reads the inflated activity_premium
     * layout.
     */
    void initViews() {
        premiumItemImage = findViewById(R.id.iv_premium_item);
        premiumItemText = findViewById(R.id.tv_premium_item);

        oneMonthCard = findViewById(R.id.cnst_one_month_premium);
        oneYearCard = findViewById(R.id.cnst_one_year_premium);
        halfYearCard = findViewById(R.id.cnst_half_year_premium);

        oneMonthChecked = findViewById(R.id.iv_one_month_checked);
        oneYearChecked = findViewById(R.id.iv_one_year_checked);
        halfYearChecked = findViewById(R.id.iv_half_year_checked);

        oneMonthLine = findViewById(R.id.vw_line_one_month);
        oneYearLine = findViewById(R.id.vw_line_one_year);
        halfYearLine = findViewById(R.id.vw_line_half_year);

        oneYearTotal = findViewById(R.id.iv_one_year_total);

        // Placed after the card, check, line and total lookups because selectPlan dereferences all
        // of them.
        selectPlan(1);

        pageIndicator = findViewById(R.id.pageIndicatorView);
        viewPager = findViewById(R.id.viewPager);

        adapter = new RoundImagePagerAdapter(this, bgPremiumImages);
        viewPager.setAdapter(adapter);

        // Bound only after the adapter is set, so the indicator attaches to a pager that already
        // has its pages.
        pageIndicator.setViewPager(viewPager);

        viewPager.setIndicatorPageChangeListener(new LoopingViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
                // The icon and caption change together, keeping the feature text matched to its
                // image for the current page.
                premiumItemImage.setImageResource(premiumItemImages[newIndicatorPosition]);
                premiumItemText.setText(premiumItemTexts[newIndicatorPosition]);
            }

            @Override
            public void onIndicatorProgress(int newIndicatorPosition, float progress) {

            }
        });

        backButton = findViewById(R.id.iv_back);

        restoreText = findViewById(R.id.tv_restore);

        arrowLeft = findViewById(R.id.iv_arrow_left_premium);
        arrowRight = findViewById(R.id.iv_arrow_right_premium);

        oneMonthCard.setOnClickListener(this);
        oneYearCard.setOnClickListener(this);
        halfYearCard.setOnClickListener(this);

        backButton.setOnClickListener(this);
        restoreText.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        // The purchase button is only looked up here to attach the listener; no field keeps it.
        findViewById(R.id.ll_purchase).setOnClickListener(this);
    }

    /**
     * Steps back one page with wrap-around; adding 4 keeps the operand non-negative, e.g. current
     * 0 gives (0 - 1 + 4) % 4 = 3.
     */
    void showPreviousPlanImage() {
        int currentIndex = viewPager.getCurrentItem();
        // The literal 4 matches the four entries in each image and text array.
        int previousIndex = (currentIndex - 1 + 4) % 4;

        viewPager.setCurrentItem(previousIndex);
    }

    void showNextPlanImage() {
        int currentIndex = viewPager.getCurrentItem();
        // Wraps forward, e.g. current 3 gives (3 + 1) % 4 = 0; unlike the previous-page step, this
        // call asks for a smooth scroll.
        int nextIndex = (currentIndex + 1) % 4;

        viewPager.setCurrentItem(nextIndex, true);
    }

    void purchaseSelectedPlan() {
        String sku;
        // Maps the selected plan to its store product id; any value outside 0 to 2 falls back to
        // the monthly id.
        switch (selectedPlan) {
            case 0:
                sku = "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.month.subscription";
                break;
            case 1:
                sku = "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.subscription";
                break;
            case 2:
                sku = "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.half.year.subscription";
                break;
            default:
                sku = "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.month.subscription";
        }

        // Starts the purchase flow through the manager created in onCreate, passing this activity
        // to host it.
        App.getInstance().purchaseManager.purchase(this, sku);
    }

    void restorePurchases() {
        App.getInstance().purchaseManager.restorePurchases();
    }

    /**
     * Each branch styles exactly one card, check mark and divider line as active and the other two
     * as inactive. A plan outside 0 to 2 changes no view but is still stored below.
     */
    void selectPlan(int plan) {
        if (plan == 0) {
            oneMonthCard.setBackgroundResource(R.drawable.bg_premium_card_outline_active);
            oneYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            halfYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);

            oneMonthChecked.setVisibility(View.VISIBLE);
            oneYearChecked.setVisibility(View.GONE);
            halfYearChecked.setVisibility(View.GONE);

            oneMonthLine.setBackgroundColor(getResources().getColor(R.color.premium_active_color));
            oneYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            halfYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));

            oneYearTotal.setImageResource(R.drawable.bg_premium_one_year_total_inactive);
        } else if (plan == 1) {
            oneMonthCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            oneYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_active);
            halfYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);

            oneMonthChecked.setVisibility(View.GONE);
            oneYearChecked.setVisibility(View.VISIBLE);
            halfYearChecked.setVisibility(View.GONE);

            oneMonthLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            oneYearLine.setBackgroundColor(getResources().getColor(R.color.premium_active_color));
            halfYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));

            oneYearTotal.setImageResource(R.drawable.bg_premium_one_year_total_active);
        } else if (plan == 2) {
            oneMonthCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            oneYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            halfYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_active);

            oneMonthChecked.setVisibility(View.GONE);
            oneYearChecked.setVisibility(View.GONE);
            halfYearChecked.setVisibility(View.VISIBLE);

            oneMonthLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            oneYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            halfYearLine.setBackgroundColor(getResources().getColor(R.color.premium_active_color));

            oneYearTotal.setImageResource(R.drawable.bg_premium_one_year_total_inactive);
        }

        // Stored after the visuals so purchaseSelectedPlan buys whatever plan was last shown as
        // selected.
        selectedPlan = plan;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // The superclass gets the result first, then the billing manager is offered it.
        super.onActivityResult(i, i2, intent);

        // Let the billing helper handle purchase results
        if (App.getInstance().purchaseManager != null) {
            if(App.getInstance().purchaseManager.handleActivityResult(i, i2, intent))  {
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.cnst_one_month_premium:
                selectPlan(0);
                break;

            case R.id.cnst_one_year_premium:
                selectPlan(1);
                break;

            case R.id.cnst_half_year_premium:
                selectPlan(2);
                break;

            case R.id.tv_restore:
                restorePurchases();
                break;

            case R.id.iv_arrow_left_premium:
                showPreviousPlanImage();
                break;

            case R.id.iv_arrow_right_premium:
                showNextPlanImage();
                break;

            case R.id.ll_purchase:
                purchaseSelectedPlan();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_premium);

        ActivityUtils.setupWindow(this);

        // Replaces any manager already stored on App, so billing callbacks now reach this
        // activity.
        App.getInstance().purchaseManager = new PurchaseManager(this, this);
        App.getInstance().purchaseManager.init();

        // Views are wired last; initViews does not touch the manager.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the manager this screen created; the App field itself still holds the
        // reference.
        if (App.getInstance().purchaseManager != null)
            App.getInstance().purchaseManager.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onError(int i) {
        // The toast is built inside try, so any exception it throws is only logged and the billing
        // callback cannot crash the activity.
        try {
            SuperToast toastTr = SuperActivityToast.create(this, new Style(), 1);
            // Appends a readable name for the billing response code, taken from BillingResponses,
            // to the localized error text.
            toastTr.setText(getString(R.string.in_app_billing_error) + " error code: " + BillingResponses.getResponseName(i));
            toastTr.setDuration(2000);
            toastTr.setFrame(2);
            toastTr.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
            toastTr.setAnimations(4);
            toastTr.show();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onPurchaseCompleted() {
        // The premium flag is set before the toast, so it holds even if showing the toast fails.
        App.getInstance().isPremium = true;

        try {
            SuperToast toastTr = SuperActivityToast.create(this, new Style(), 1);
            toastTr.setText(getString(R.string.premium_message));
            toastTr.setDuration(2000);
            toastTr.setFrame(2);
            toastTr.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
            // The screen closes only when the toast is dismissed; if building the toast throws,
            // the error is logged and the screen stays open.
            toastTr.setOnDismissListener((view, parcelable) -> {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("purchased", true);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            });
            toastTr.setAnimations(4);
            toastTr.show();
        } catch (Exception e) {
            Timber.e(e);
        }
    }
    /**
     * Overwrites App.isPremium with the reported state, so a false result also clears a previously
     * set flag.
     */
    @Override
    public void onResult(boolean z) {
        App.getInstance().isPremium = z;

        try {
            SuperToast toastTr = SuperActivityToast.create(this, new Style(), 1);
            // Text and colour follow the result: the premium message in green when true, the
            // no-purchase message in red when false.
            toastTr.setText(z ? getString(R.string.premium_message) : getString(R.string.premium_no_purchase));
            toastTr.setDuration(2000);
            toastTr.setFrame(2);
            toastTr.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(z ? "4CAF50" : "F44336"));
            toastTr.setOnDismissListener((view, parcelable) -> {
                // On a false result the toast only informs the user and the screen stays open for
                // another choice.
                if (z) { // User purchased
                    // Report the purchase back and close
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("purchased", true);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });
            toastTr.setAnimations(4);
            toastTr.show();
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
