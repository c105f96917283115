/*
 * Shows one thumbnail card per filter entry and applies a tapped filter to the user's image
 * through FilterService. An entry whose ArtBotItem is null is the unfiltered original: its card
 * shows App's bitmap, and tapping it reports slot 0 to the listener. Tapping another card
 * highlights it, scrolls the list, highlights the matching category, and opens the app-wide
 * loading dialog. It also schedules a 15 second timeout check, then calls FilterService at once or
 * parks the request in App until an image id exists. The callback saves the result and notifies
 * resultListener, or turns the error into a toast.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.artbot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.FiltersActivity;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api.ArtBotError;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api.FilterService;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.listener.OnResultListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ArtBotItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.FilterHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.LoadingDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.FileUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.NetworkUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ThumbnailHolder> {

    /**
     * Starts at 0, so the first card is drawn selected before any tap; every holder compares
     * against and writes this single field.
     */
    private int selectedPosition = 0;
    private Context context;
    private OnResultListener resultListener;
    /**
     * Only pair.first.second is shown, as the caption; a null second element marks the
     * original-image entry.
     */
    private ArrayList<Pair<Pair<String, String>, ArtBotItem>> items;
    /**
     * The category list, whose adapter is told which group to highlight; the list these cards live
     * in is attachedRecyclerView.
     */
    private RecyclerView categoryList;
    private RecyclerView attachedRecyclerView;
    /**
     * Set true here; while it is true, bind keeps every premium icon hidden.
     */
    private boolean initialLoad;
    /**
     * Caption background colors, chosen as colors[groupIndex % colors.length]; with five colors,
     * group 7 uses colors[2]. Each entry must be a string Color.parseColor accepts.
     */
    private String[] colors;
    /**
     * Thumbnail area height in pixels; 300 applies until onAttachedToRecyclerView reads it from a
     * HorizontalRecyclerView.
     */
    private double elementHeight = 300d;

    public FilterAdapter(Context context,
                         ArrayList<Pair<Pair<String, String>, ArtBotItem>> items,
                         OnResultListener resultListener,
                         HorizontalRecyclerView recyclerView) {
        this.context = context;
        this.items = items;

        colors = context.getResources().getStringArray(R.array.filters_colors);
        this.resultListener = resultListener;
        this.categoryList = recyclerView;

        AppPrefs.isUserPremium(context);
        initialLoad = true;
    }

    /**
     * Closes the dialog stored on App and clears that shared reference; returns true only if a
     * dialog was actually showing, which checkTimeout uses to decide whether a timeout is still
     * worth reporting.
     */
    private boolean dismissProgress() {
        if (App.getInstance().loadingDialog != null && App.getInstance().loadingDialog.isShowing()) {
            App.getInstance().loadingDialog.dismiss();
            App.getInstance().loadingDialog = null;
            timber.log.Timber.d("dismissProgress!");
            return true;
        }
        return false;
    }

    /**
     * The previous dialog is closed before App's reference is replaced.
     */
    private void showProgress() {
        dismissProgress();
        App.getInstance().loadingDialog = new LoadingDialog(context);
        App.getInstance().loadingDialog.show(false);
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.art_bot_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    /**
     * Acts only when the context is a FiltersActivity: a premium filter shows the unlock banner
     * and sets premium pending, any other filter hides it and clears the flag.
     */
    private void updateActivityBanner(boolean premium) {
        if (context instanceof FiltersActivity) {
            FiltersActivity activity = (FiltersActivity) context;
            if (premium) {
                activity.showUnlockBanner();
                activity.setPremiumPending(true);
            } else {
                activity.hideUnlockBanner();
                activity.setPremiumPending(false);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so scrollTo can scroll the list holding these cards.
        this.attachedRecyclerView = recyclerView;
        if (recyclerView instanceof HorizontalRecyclerView) {
            HorizontalRecyclerView horizontalList = (HorizontalRecyclerView) recyclerView;
            int elementWidth = horizontalList.getElementWidth();
            int elementHeight = horizontalList.getElementHeight();
            timber.log.Timber.d("recyclerViewElementWidth %s", elementWidth);
            timber.log.Timber.d("recyclerViewElementHeight %s", elementHeight);
            FilterAdapter.this.elementHeight = elementHeight;
        }
    }

    /**
     * Both Glide caches are skipped, so each bind shows App's bitmap as it is now, not a cached
     * copy; on failure the camera icon appears.
     */
    private static void loadImage(ImageView view, Context context) {
        Bitmap bitmap = App.getInstance().getBitmap();
        RequestBuilder<Drawable> request = com.bumptech.glide.Glide
                .with(context)
                .load(bitmap)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.icon_camera);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                // The exception may be null, in which case the toast shows fixed text.
                String message;
                if (exception != null) {
                    message = exception.getMessage();
                } else {
                    message = "GlideException";
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                timber.log.Timber.e(exception, "Error loading image");
                // Returning false lets Glide go on to show the error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           com.bumptech.glide.load.DataSource dataSource,
                                           boolean isFirstResource) {
                return false;
            }
        });
        request.into(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {

        Pair<Pair<String, String>, ArtBotItem> pair = items.get(position);

        // Posted so the caption has been laid out and reports its real height; the image is then
        // made square at elementHeight minus three caption heights, so 300 with a 40 pixel caption
        // gives 180 by 180.
        holder.card.post(() -> {
            int height = holder.caption.getHeight();
            timber.log.Timber.d("ThumbnailHolder1 caption.getHeight() %s", height);
            timber.log.Timber.d("ThumbnailHolder1 container.getHeight() %s", holder.card.getHeight());

            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            timber.log.Timber.d("ThumbnailHolder1 layoutParams.width %s, height %s",
                    layoutParams.width, layoutParams.height);
            // this value can be negative if elementHeight is smaller than three caption heights
            int newSize = (int) (elementHeight - (height * 3));
            timber.log.Timber.d("ThumbnailHolder2 imageSize %s, new size %s", elementHeight, newSize);
            layoutParams.width = newSize;
            layoutParams.height = newSize;
            holder.image.setLayoutParams(layoutParams);
            holder.image.requestLayout();
        });

        holder.bind(pair);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void checkTimeout(ArtBotItem artBotItem) {
        // A filter that is no longer selected (its request failed fast, then another was tapped)
        // leaves the dialog, and any timeout, to the selected one.
        if (selectedPosition < 0 || selectedPosition >= items.size() || items.get(selectedPosition).second != artBotItem) return;
        // Only an item not yet marked successful counts as timed out, and the toast and
        // Crashlytics entry at priority 6, Android's error level, appear only if the dialog is
        // still open after the 15 seconds.
        if (artBotItem != null && !artBotItem.isSuccessful()) {
            timber.log.Timber.d("failed_to_load_artbot_filter - timeout!");
            if (dismissProgress()) {
                String message = context.getString(R.string.failed_to_load_artbot_filter) +
                        " (timeout)";
                com.crashlytics.android.Crashlytics.log(6,"Artbot", message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {

        MaterialCardView card;
        ImageView image;
        ImageView premiumIcon;
        TextView caption;

        ThumbnailHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.thumbnail_art_bot_container);
            image = itemView.findViewById(R.id.thumbnail_image_art_bot);
            premiumIcon = itemView.findViewById(R.id.premium_icon_art_bot);
            caption = itemView.findViewById(R.id.tv_caption);
        }

        private void setSelectedStyle() {
            int color = androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent);
            caption.setTextColor(color);
            card.setStrokeWidth(context.getResources()
                    .getDimensionPixelSize(R.dimen.filter_item_border_selected));
            card.setStrokeColor(color);
            card.setContentPadding(0, 0, 0, 0);
        }

        /**
         * Moves the list so the tapped card ends near offset 2 from the first visible card, using
         * this card's width as the unit: offset 3 scrolls one width forward, 1 one width back, 0
         * two widths back, above 3 two widths forward; offset 2 or a negative offset leaves it.
         * First visible 4 and tapped 8 give offset 4, a two-width scroll.
         */
        private void scrollTo(int position) {
            if (attachedRecyclerView != null) {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) attachedRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int width = card.getWidth();
                    int doubleWidth = width * 2;
                    timber.log.Timber.d("firstVisibleItem: %s", firstVisibleItem);
                    timber.log.Timber.d("currentPosition: %s", position);
                    timber.log.Timber.d("container.getWidth: %s", width);

                    int offset = position - firstVisibleItem;
                    if (offset > 3) {
                        attachedRecyclerView.smoothScrollBy(doubleWidth, 0);
                    } else if (offset == 3) {
                        attachedRecyclerView.smoothScrollBy(width, 0);
                    } else if (offset == 1) {
                        attachedRecyclerView.smoothScrollBy(-width, 0);
                    } else if (offset == 0) {
                        attachedRecyclerView.smoothScrollBy(-doubleWidth, 0);
                    }
                }
            }
        }

        void bind(Pair<Pair<String, String>, ArtBotItem> pair) {
            timber.log.Timber.d("imageViewPremium.getVisibility() %s", premiumIcon.getVisibility());
            ArtBotItem artBotItem = pair.second;

            // -1 covers the original entry; groupIndex picks the caption color and slot is what
            // the click later reports.
            int slot = -1;
            int groupIndex = -1;
            if (artBotItem != null) {
                slot = artBotItem.getSlot();
                groupIndex = artBotItem.getGroupIndex();
            }
            Pair<String, String> textPair = pair.first;
            String name = textPair.second;
            caption.setText(name);

            if (artBotItem == null) {
                // No effect
                caption.setBackgroundColor(context.getColor(R.color.footerBackground));
                premiumIcon.setVisibility(View.INVISIBLE);
            } else {
                caption.setBackgroundColor(
                        Color.parseColor(colors[groupIndex % colors.length])
                );
                // The lock icon needs both a premium filter and initialLoad false.
                if (artBotItem.isPremium() && !initialLoad) {
                    premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    premiumIcon.setVisibility(View.INVISIBLE);
                }
            }
            // Unselected cards get the normal text color and a white stroke; with no selection the
            // card keeps its previous look.
            if (selectedPosition == -1) {
                timber.log.Timber.d("none selected in artbot filters");
            } else {
                if (selectedPosition == getAdapterPosition()) {
                    setSelectedStyle();
                } else {
                    int color = androidx.core.content.ContextCompat.getColor(context,
                            R.color.tool_text_color);
                    caption.setTextColor(color);
                    card.setStrokeColor(Color.WHITE);
                    card.setContentPadding(0, 0, 0, 0);
                }
            }

            // The original entry shows App's bitmap, guarded so an exception becomes a log line
            // and toast; filter entries load their thumbnail centre-cropped.
            if (artBotItem == null) {
                try {
                    loadImage(image, context);
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop();
                com.bumptech.glide.Glide.with(context)
                        .load(artBotItem.getThumb())
                        .apply(options)
                        .into(image);
            }

            final int currentSlot = slot;
            card.setOnClickListener(view -> {

                try {
                    // The rest runs only on a change of selection: this card is styled at once and
                    // the old one rebound through notifyItemChanged before the field is updated.
                    if (selectedPosition != getAdapterPosition()) {
                        setSelectedStyle();
                        FilterAdapter.this.notifyItemChanged(selectedPosition);
                        selectedPosition = getAdapterPosition();
                        scrollTo(selectedPosition);

                        // The original entry sends no request; the listener gets slot 0 with the
                        // label "Original" and the banner is hidden.
                        if (artBotItem == null) {

                            if (resultListener != null) {
                                resultListener.onResult(0, "Original");
                            }
                            if (context instanceof FiltersActivity) {
                                ((FiltersActivity) context).hideUnlockBanner();
                            }
                        } else {
                            // Highlights the category whose position equals this item's group
                            // index.
                            RecyclerView.Adapter adapter = categoryList.getAdapter();
                            if (adapter instanceof CategoryAdapter)
                                ((CategoryAdapter) adapter).setSelectedPosition(artBotItem.getGroupIndex());

                            // The dialog opens before the request; the Handler is tied to the
                            // thread running the click, Android's main thread, and checkTimeout
                            // then tests the selection as it stands.
                            showProgress();
                            new Handler().postDelayed(() -> checkTimeout(artBotItem), 15000);

                            String imageId = App.getInstance().getImageId();
                            // Without an image id the filter waits in App as a FilterHolder, whose
                            // callback later calls applyFilter with the received value as the
                            // image id.
                            if (imageId == null || imageId.isEmpty()) {
                                timber.log.Timber.d("The image has not yet been uploaded.");
                                String transform = artBotItem.getTransform();

                                App.getInstance().setPendingFilter(new FilterHolder(transform, pathName -> {
                                    timber.log.Timber.i("setPendingArtbotFilter %s", transform);
                                    applyFilter(currentSlot, pathName, artBotItem);
                                }));
                            } else {
                                // With an id the request goes out now and the card's clicks are
                                // briefly disabled.
                                ViewUtils.disableClickTemporarily(card);
                                applyFilter(currentSlot, imageId, artBotItem);
                            }
                        }
                    } else {
                        timber.log.Timber.d("-> artbot filter already applied");
                    }
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Sends the image id and the item's transform; the slot, transform and premium flag are
         * captured for the callbacks, the only places that mark the item successful or failed.
         */
        private void applyFilter(int currentSlot, String imageId, ArtBotItem artbotItem) {
            final String transform = artbotItem.getTransform();
            final boolean premium = artbotItem.isPremium();
            FilterService.setFilter(imageId, transform, new FilterService.TransformCallback() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    try {
                        final String saveFileName = "selfix_image.png";
                        boolean saved = FileUtils.saveFile(responseBody);
                        timber.log.Timber.i("check saveFileOnDisk %s saved? %s", saveFileName, saved);
                        // Only with a listener does success update the banner, report slot and
                        // transform, and mark the item; without one the item stays unmarked, but
                        // the dialog is still dismissed, so the later timeout check finds no
                        // dialog and shows nothing.
                        if (resultListener != null) {
                            updateActivityBanner(premium);
                            resultListener.onResult(currentSlot, transform);
                            artbotItem.setSuccessful(true);
                        }
                        dismissProgress();
                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable t, String message) {
                    // Errors close the dialog and mark the item failed, then the message is mapped
                    // to user text one of three ways.
                    String msg = message;
                    timber.log.Timber.e(t);
                    timber.log.Timber.d("doOnFailure message %s", msg);
                    dismissProgress();
                    artbotItem.setSuccessful(false);
                    // "timeout" in any letter case becomes the server error string.
                    if (msg.equalsIgnoreCase("timeout")) {
                        msg = context.getString(R.string.server_error);
                    } else if(msg.startsWith("response.code")) {
                        try {
                            String codeStr = msg.substring("response.code".length()).trim();
                            int code = Integer.parseInt(codeStr);
                            ArtBotError error = ArtBotError.fromCode(code);
                            msg = error.getMessage();
                        } catch (NumberFormatException e) {
                            timber.log.Timber.e(e);
                        }
                    } else {
                        // Other text is parsed as JSON like {"status":"error","msg":"illegal id"};
                        // two known msg values get their own strings, every error status is
                        // reported with the transform, and non-JSON text keeps the raw message.
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            timber.log.Timber.i("artbot error jsonObject %s", jsonObject.toString());
                            String status = jsonObject.optString("status");
                            String error = jsonObject.optString("msg");
                            if (status.equalsIgnoreCase("error")) {
                                if (error.equalsIgnoreCase("transform failed")) {
                                    msg = context.getString(R.string.failed_to_load_artbot_filter);
                                } else if (error.equalsIgnoreCase("illegal id")) {
                                    msg = context.getString(
                                            R.string.failed_to_load_artbot_filter_re_enter);
                                }
                                ActivityUtils.reportError(context, transform, error);
                            }

                        } catch (JSONException e) {
                            timber.log.Timber.e(e);
                        }
                    }
                    // Offline, the message becomes the no-internet text shown through
                    // FiltersActivity; whichever text results is what Crashlytics logs.
                    if (NetworkUtils.isOnline(context)) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String errorMsg = context.getString(R.string.no_internet_msg);
                        FiltersActivity.showErrorToast(errorMsg, context);
                        msg = errorMsg;
                    }
                    com.crashlytics.android.Crashlytics.log(6,"Artbot", msg);
                }
            });
        }
    }
}
