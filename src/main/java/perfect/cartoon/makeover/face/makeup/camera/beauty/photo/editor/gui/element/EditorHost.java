/*
 * Drives a horizontal strip of tool badges for the photo editor. setupType loads an icon array and
 * a label array for a type into EditSession entries and gives them to a BadgeFilterAdapter on the
 * recycler. Footer taps arrive through onFooterClick, which passes them to the owning listener,
 * restyles the selected badge and, for type 0, opens a tool through ToolListener. The two arrow
 * views step the strip one badge at a time, and a scroll listener keeps the arrows updated. On the
 * first app launch the right arrow pulses until the user scrolls or taps it, with the static
 * animating flag tying the pulse loop, scrolling and arrow taps together. setupType has to run
 * before the arrows or refreshBadges are used, because they read badgeAdapter.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.Meri_Add_Wali_Class;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.BadgeFilterAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.FooterViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.FooterClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ApiUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ScrollArrows;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;

public class EditorHost implements FooterClickListener, View.OnClickListener
{

    /**
     * Callbacks for the type 0 strip; onFooterClick picks one of them by the icon resource of the
     * tapped session.
     */
    public interface ToolListener
    {
        void openImageFilter();

        void openMakeup();

        void openArtBot();

        void openRetouch();
    }

    private FooterClickListener footerListener;

    /**
     * One entry per badge, rebuilt by setupType; indices match adapter positions, and an entry's
     * view holder, when present, is what setItemSelected restyles.
     */
    private ArrayList<EditSession> sessions;
    private ArgbEvaluator argbEvaluator;

    /**
     * Passed unchanged to every BadgeFilterAdapter that setupType creates.
     */
    private boolean hideBadges;
    /**
     * Set on the first scroll state change and never cleared again; exposed through isScrolled.
     */
    private boolean scrolled = false;

    private ToolListener toolListener;

    /**
     * Static, so every EditorHost shares it; while true the right arrow's colour pulse keeps
     * restarting. It is cleared by resetArrows and by detaching the arrow, and each constructor
     * call resets it.
     */
    private static boolean animating = false;
    private BadgeFilterAdapter badgeAdapter;

    private Context context;
    private WindowManager windowManager;
    private HorizontalRecyclerView recycler;
    private ImageView arrowLeft;
    private ImageView arrowRight;

    Meri_Add_Wali_Class meraAD;

    /**
     * Last type passed to setupType; while it is -1, onFooterClick makes no visual change.
     */
    private int currentType = -1;

    static
    {
        // Lets AppCompat inflate vector drawables from resources, set once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Wires the arrows and the scroll listener only; badgeAdapter stays null until setupType runs.
     */
    public EditorHost(Context context, WindowManager windowManager, FooterClickListener listener, HorizontalRecyclerView recycler, ImageView arrowLeft, ImageView arrowRight, boolean hideBadges)
    {
        this.context = context;
        this.windowManager = windowManager;
        this.sessions = new ArrayList<>();

        // recycler and arrow view
        this.recycler = recycler;
        this.arrowLeft = arrowLeft;
        this.arrowRight = arrowRight;

        // set click listeners
        this.arrowLeft.setOnClickListener(this);
        this.arrowRight.setOnClickListener(this);

        // ad helper
        meraAD = new Meri_Add_Wali_Class(EditorHost.this.context);

        // animation
        animating = false;

        // get shared pref for button and animate if needed
        if(AppPrefs.isFirstEnterApp(context))
        {
            // The pulse runs once per install, because the preference is cleared right after the
            // animation starts and later launches skip this branch.
            animating = true;
            animateColor(arrowRight, "colorFilter", Color.parseColor("#aaaaaa"), Color.parseColor("#555555"));
            AppPrefs.setFirstEnterApp(context, false);
        }

        // set up listener for scrolling
        this.recycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // set scrolled flag
                scrolled = true;

                // check if scrolled during animation, if so stop animation and update arrows
                if(animating)
                {
                    resetArrows();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll step, so the arrows follow the current position rather than
                // the last tap.
                ScrollArrows.updateArrows(recyclerView, arrowLeft, arrowRight);
            }
        });

        this.footerListener = listener;

        this.hideBadges = hideBadges;

    }

    /**
     * Highlights the badge at position and un-highlights all the others; a position outside
     * 0..size-1 just un-highlights every badge.
     */
    void updateSelection(int position)
    {
        final int count = sessions.size();
        for (int i = 0; i < count; i++)
        {
            setItemSelected(i, (i == position));
        }
    }


    /**
     * Moves the offset to the next badge boundary, shifted by extra, which is the width the
     * element leaves over after whole badges. With badge 100 and element 350, extra is 50. From
     * offset 120 the raw amount is 2*100-120+50=130, and mod 100 gives 30, so the strip moves to
     * 150. From 150 the raw amount is 100, mod gives 0, that becomes 100, and the strip moves to
     * 250.
     */
    private void scrollRight()
    {

        // clear the right button animation, if in place and reset flag
        if(animating)
        {
            resetArrows();
        }

        int extra, amountToScroll, offset;

        // avoid divide by zero errors
        if(badgeAdapter.getBadgeWidth() == 0)
        {
            return;
        }

        extra = badgeAdapter.getBadgeWidth() - (badgeAdapter.getElementWidth() % badgeAdapter.getBadgeWidth());

        offset = recycler.computeHorizontalScrollOffset();

        // get amount to scroll
        amountToScroll = ((offset/badgeAdapter.getBadgeWidth()  + 1) * badgeAdapter.getBadgeWidth()) - offset + extra;

        // modulus prevents more than one item scroll at a time, and amountToScroll is kept above zero
        amountToScroll = amountToScroll % badgeAdapter.getBadgeWidth();
        if(amountToScroll <= 0) amountToScroll += badgeAdapter.getBadgeWidth();

        recycler.smoothScrollBy(amountToScroll, 0);
    }


    public void deselectItem(int index)
    {
        // deselect the referenced item
        setItemSelected(index, false);
    }

    @Override
    public void onClick(View v)
    {
        // A failing scroll is only logged, so an arrow tap never throws out of the click handler.
        switch (v.getId())
        {
            // scroll the recycler left
            case R.id.iv_arrow_left:
                try
                {
                    scrollLeft();
                } catch (Exception e)
                {
                    Timber.e(e);
                }
                break;
            // scroll recycler right
            case R.id.iv_arrow_right:
                try
                {
                    scrollRight();
                } catch (Exception e)
                {
                    Timber.e(e);
                }
                break;
        }
    }

    /**
     * Stops the pulse, then sets the right arrow from the scroll position. It is hidden only when
     * the last item is visible and the offset remainder equals extra, the spot where scrollRight's
     * steps end. With badge 100 and element 350, extra is 50, so offset 250 with the last item
     * showing hides it.
     */
    private void resetArrows()
    {
        // clear the right button animation, if in place and reset flag
        animating = false;
        arrowRight.clearAnimation();
        if (ApiUtils.isIcsOrLater())
        {
            arrowRight.animate().cancel();
        }

        int lastVisible, itemCount, remainder, extra;

        // avoid divide by zero errors
        if (badgeAdapter.getBadgeWidth() == 0)
        {
            return;
        }

        // findLastVisibleItemPosition is taken as the last visible position and compared with the item count minus one.
        lastVisible = ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition();
        itemCount = recycler.getAdapter().getItemCount();

        // get right-most position that allows full scroll, remainder amt that is actually scrolled - should equal extra
        remainder = recycler.computeHorizontalScrollOffset() % badgeAdapter.getBadgeWidth();
        extra = badgeAdapter.getBadgeWidth() - (badgeAdapter.getElementWidth() % badgeAdapter.getBadgeWidth());

        if (!(lastVisible >= itemCount - 1 && remainder == extra))
        {
            arrowRight.setClickable(true);
            arrowRight.setVisibility(View.VISIBLE);
        }
        // if at end of list hide the arrow
        else if (lastVisible >= itemCount - 1 && remainder == extra)
        {
            arrowRight.setClickable(false);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null when no view is laid out for that position.
     */
    public View getItemView(int position)
    {
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Rebuilds the strip for a type. Types 0, 1, 2 and 5 each map to an icon array and a label
     * array in matching order. Any other type leaves sessions empty and keeps the previous adapter
     * on the recycler.
     */
    public void setupType(int type)
    {
        currentType = type;

        // get data arrays for setting up adapter
        TypedArray imageArray = null;
        TypedArray labelArray = null;

        // clear sessions from previous setup
        sessions.clear();

        // set data arrays
        switch (type)
        {
            case 0:
                imageArray = context.getResources().obtainTypedArray(R.array.flat_ui_icons);
                labelArray = context.getResources().obtainTypedArray(R.array.flat_ui_labels);
                break;
            case 1:
                imageArray = context.getResources().obtainTypedArray(R.array.footerRetouchIcons);
                labelArray = context.getResources().obtainTypedArray(R.array.footerRetouchLabels);
                break;
            case 2:
                imageArray = context.getResources().obtainTypedArray(R.array.footerMakeupIcons);
                labelArray = context.getResources().obtainTypedArray(R.array.footerMakeupLabels);
                break;
            case 5:
                imageArray = context.getResources().obtainTypedArray(R.array.footerPhotometryIcons);
                labelArray = context.getResources().obtainTypedArray(R.array.footerPhotometryLabels);
                break;
        }

        if (imageArray != null)
        {
            for (int i = 0; i < imageArray.length(); i++)
            {
                int iconId = imageArray.getResourceId(i, 0);
                // Both arrays are read at the same index, so the label array must be at least as
                // long as the icon array.
                int textId = labelArray.getResourceId(i, 0);
                String text = context.getString(textId);

                sessions.add(new EditSession(text, iconId, -1, null));
            }

            // set the adapter
            badgeAdapter = new BadgeFilterAdapter(context, windowManager, this, sessions, recycler, hideBadges);
            recycler.setAdapter(badgeAdapter);
            badgeAdapter.notifyDataSetChanged();

            // recycle the arrays
            imageArray.recycle();
            labelArray.recycle();
        }

        // for type 5 select the first item once posted
        Handler h = new Handler();
        h.postDelayed(() -> {
            if (type == 5 && sessions.size() > 0)
            {
                setItemSelected(0, true);
            }
        }, 0);
    }

    // scroll method
    private void scrollLeft()
    {

        int amountToScroll, offset;

        offset = recycler.computeHorizontalScrollOffset();

        // get amount to scroll - find the left border of the current item and subtract the offset
        amountToScroll = ((offset/badgeAdapter.getBadgeWidth() - 1) * badgeAdapter.getBadgeWidth()) - offset;

        recycler.smoothScrollBy(amountToScroll, 0);

    }

    public void setToolListener(ToolListener listener)
    {
        toolListener = listener;
    }

    /**
     * Rebinds every badge of the current adapter without rebuilding sessions.
     */
    public void refreshBadges()
    {
        badgeAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless footerListener is set, and it forwards the recycler, not itemView, as
     * the third argument. Types 5 and 0 highlight the tapped badge, while other types leave the
     * highlight as it was. Type 0 then opens the tool whose icon matches the tapped session, and
     * an icon outside the four cases opens nothing.
     */
    @Override
    public void onFooterClick(View view, int position, View itemView)
    {
        if (footerListener != null)
        {
            Timber.d("onItemClickListener - position %s", position);

            // notify the listener
            footerListener.onFooterClick(view, position, recycler);

            // change visual
            if(currentType == 5)
            {
                updateSelection(position);
            }
            else if (currentType == 0)
            {
                updateSelection(position);
                Handler h = new Handler();
                // The TaskRunnable is posted 1000 ms after the click with this host and the position.
                h.postDelayed(new TaskRunnable(this, position), 1000);
                if (toolListener != null)
                {
                    switch (getSession(position).getIconRes())
                    {
                        case R.drawable.icon_artbot:
                            toolListener.openArtBot();
                            break;
                        case R.drawable.icon_retouch:
                            toolListener.openRetouch();
                            break;
                        case R.drawable.icon_makeup:
                            toolListener.openMakeup();
                            break;
                        case R.drawable.icon_image_filter:
                            toolListener.openImageFilter();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Colours the badge's title and icon through ViewUtils, and a session with no view holder is
     * skipped; position has to be in range, since sessions.get throws otherwise.
     */
    private void setItemSelected(int position, boolean selected)
    {
        FooterViewHolder holder = sessions.get(position).getViewHolder();
        if (holder != null)
        {
            TextView textView = holder.titleView;
            ImageView imageView = holder.iconView;

            // set both icon and text selected or unselected state
            ViewUtils.updateButtonColors(context, textView, imageView, selected);
        }
    }

    /**
     * Logs the error and returns null instead of throwing when i is out of range.
     */
    public EditSession getSession(int i)
    {
        try
        {
            return sessions.get(i);
        }
        catch (Exception e)
        {
            Timber.e(e);
            return null;
        }
    }

    public boolean isScrolled()
    {
        return scrolled;
    }

    public void showRecycler()
    {
        recycler.setVisibility(View.VISIBLE);
    }

    /**
     * Pulses a colour property: 500 ms from startColor to endColor, then 500 ms back, and the set
     * starts again while animating is true. ObjectAnimator resolves the property name to a setter
     * on the view, so "colorFilter" calls setColorFilter with each interpolated int. When the loop
     * stops, the right arrow is set with the same test resetArrows uses.
     */
    private void animateColor(View view, String property, int startColor, int endColor)
    {
        argbEvaluator = new ArgbEvaluator();
        ValueAnimator toEndColor = ObjectAnimator.ofObject(view, property, argbEvaluator, startColor, endColor);
        toEndColor.setDuration(500L);
        ValueAnimator toStartColor = ObjectAnimator.ofObject(view, property, argbEvaluator, endColor, startColor);
        toStartColor.setDuration(500L);

        AnimatorSet bgColor = new AnimatorSet();
        // play(...).after(...) runs toEndColor first and toStartColor after it.
        bgColor.play(toStartColor).after(toEndColor);
        // A final alias so the listener can restart this same set.
        final AnimatorSet set = bgColor;

        bgColor.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                if (animating)
                {
                    set.start();
                }

                // then turn off if not needed
                else
                {
                    int lastVisible, itemCount, remainder, extra;

                    // avoid divide by zero errors
                    if (badgeAdapter.getBadgeWidth() == 0)
                    {
                        return;
                    }

                    lastVisible = ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition();
                    itemCount = recycler.getAdapter().getItemCount();

                    // get right-most position that allows full scroll, remainder amt that is actually scrolled - should equal extra
                    remainder = recycler.computeHorizontalScrollOffset() % badgeAdapter.getBadgeWidth();
                    extra = badgeAdapter.getBadgeWidth() - (badgeAdapter.getElementWidth() % badgeAdapter.getBadgeWidth());

                    if (!(lastVisible >= itemCount - 1 && remainder == extra))
                    {
                        arrowRight.setClickable(true);
                        arrowRight.setVisibility(View.VISIBLE);
                    }
                    // if at end of list hide the arrow
                    else if (lastVisible >= itemCount - 1 && remainder == extra)
                    {
                        arrowRight.setClickable(false);
                        arrowRight.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // The loop ends with the screen: when the arrow leaves its window (the activity is destroyed)
        // the set is cancelled and not restarted.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                animating = false;
                // Cancelling an AnimatorSet also fires onAnimationEnd, which takes the else branch
                // here because animating is already false.
                set.cancel();
            }
        });

        set.start();
    }
}
