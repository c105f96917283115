/*
 * Presents an adapter of N pages as an endless loop by showing it through LoopAdapter, which has N
 * + 2 positions: 0 repeats the last page and N + 1 the first. toReal converts pager positions to
 * adapter positions for the adapter calls, getCurrentItem and the indicator listener, and
 * setCurrentItem converts back. When scrolling settles on a repeat, the page-change listener jumps
 * without animation to the real page. With fewer than two pages no repeats are added, and
 * positions pass through unchanged.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * An endless pager: a copy of the last page sits before the first and a copy of the first after
 * the last; on reaching a copy the pager jumps to the real page. Item positions given and returned
 * are those of the wrapped adapter.
 */
public class LoopingViewPager extends ViewPager {

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int newIndicatorPosition);

        void onIndicatorProgress(int newIndicatorPosition, float progress);
    }

    private PagerAdapter inner;
    private OnIndicatorPageChangeListener indicatorListener;

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once in the constructor; it translates every pager callback into adapter
        // positions for indicatorListener.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorListener != null && inner != null) {
                    // Reports the adapter page the scroll starts from, with its offset; from outer
                    // position 0 of three pages, that is page 2.
                    indicatorListener.onIndicatorProgress(toReal(position), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null && inner != null) {
                    indicatorListener.onIndicatorPageChange(toReal(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && isLooping()) {
                    int pos = LoopingViewPager.super.getCurrentItem();
                    // With three pages, outer 0 is page 2, so the jump goes to outer 3; outer 4 is
                    // page 0 and goes to outer 1. The jump is not animated, so the swap is not
                    // seen.
                    if (pos == 0 || pos == inner.getCount() + 1) {
                        LoopingViewPager.super.setCurrentItem(toReal(pos) + 1, false);
                    }
                }
            }
        });
    }

    public void setIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.indicatorListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        inner = adapter;
        // A new wrapper is made for each adapter; passing null clears the pager.
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        if (isLooping()) {
            // Starts on outer 1, the first real page, so a step back is possible at once.
            super.setCurrentItem(1, false);
        }
    }

    /**
     * The wrapped adapter, so that page indicators count the real pages.
     */
    @Override
    public PagerAdapter getAdapter() {
        return inner;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (!isLooping()) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int count = inner.getCount();
        int current = getCurrentItem();
        int target = item + 1;
        // stepping over the seam goes on to the copy next to it, so the pager keeps its direction
        if (current == count - 1 && item == 0) {
            target = count + 1;
        } else if (current == 0 && item == count - 1) {
            target = 0;
        }
        super.setCurrentItem(target, smoothScroll);
    }

    private boolean isLooping() {
        return inner != null && inner.getCount() > 1;
    }

    private int toReal(int position) {
        if (!isLooping()) {
            return position;
        }
        int count = inner.getCount();
        // Shifts by one and wraps, adding count so a negative remainder becomes positive: outer 0
        // of three pages gives ((-1 % 3) + 3) % 3 = 2.
        return ((position - 1) % count + count) % count;
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return isLooping() ? inner.getCount() + 2 : inner.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Both repeat positions ask the wrapped adapter for their real page, so it builds each
            // repeat as an ordinary page.
            return inner.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }
    }
}
