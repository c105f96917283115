/*
 * Shows a row of text tabs, keeps one styled as selected, and asks a TabListener whether each
 * click may stand. A click styles the tapped tab, redraws the old one through notifyItemChanged,
 * moves selectedPosition, and then calls the listener. If the listener returns false and a
 * RecyclerView was given, the tab is unstyled and the previous tab is clicked again to restore it.
 * selectFirstTab drives the first selection by clicking tab 0 with a flag that reaches the
 * listener as forced.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private Context context;
    private ArrayList<String> tabs;
    private TabListener listener;

    private RecyclerView recyclerView;

    /**
     * Stays -1 until the first click, so until then bind leaves every tab unstyled.
     */
    private int selectedPosition = -1;

    /** True while a refused tab clicks the previous tab to restore it. */
    private boolean restoring;

    /**
     * Without a RecyclerView, a refused click unstyles the tab, but nothing is restored and
     * selectedPosition stays on the refused tab.
     */
    public TabAdapter(Context context, ArrayList<String> tabs, TabListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
    }

    public TabAdapter(Context context, ArrayList<String> tabs, RecyclerView recyclerView, TabListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(TabViewHolder viewHolder, int position) {
        String title = tabs.get(position);
        viewHolder.bind(title);
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tab_item, parent, false);
        return new TabViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    private void markTabAsSelected(TextView tvTab) {
        int textColorSelected = ContextCompat.getColor(context, R.color.white);
        tvTab.setBackgroundResource(R.drawable.bg_tab);
        tvTab.setTextColor(textColorSelected);
        tvTab.setTypeface(null, Typeface.BOLD);
        Timber.d("markTabAsSelected was called");
    }

    private void markTabAsDeselected(TextView tvTab) {
        int textColorDeselected = ContextCompat.getColor(context, R.color.detail_text_tab_deselected);
        tvTab.setBackgroundResource(R.drawable.bg_tab_unselected);
        tvTab.setTextColor(textColorDeselected);
        tvTab.setTypeface(null, Typeface.NORMAL);
    }

    public interface TabListener {
        /**
         * Returning false refuses the tab, and forced is true only for the click made by
         * selectFirstTab.
         */
        boolean onTabSelected(int position, String tabName, boolean forced);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        TabViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tv_tab);
        }

        // cada vez que se va a re-dibujar la tab se corre este metodo
        void bind(String title) {
            label.setText(title);
            if (selectedPosition == -1) {
                Timber.d("none selected in tabs");
            } else if (selectedPosition == getAdapterPosition()) { // cada vez que se va a re-dibujar la tab, si corresponde que se debe marcar como seleccionado
                markTabAsSelected(label);
            } else {
                markTabAsDeselected(label);
            }
            label.setOnClickListener(

                    (View v) -> {

                //Selects the item on click
                int position = getAdapterPosition();

                markTabAsSelected(label);

                int previousPosition = selectedPosition;

                // notifyItemChanged gets the old index before it is replaced, so the old tab is
                // rebound as deselected.
                if (selectedPosition != position) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                }
                if (listener != null) {
                    boolean forced = false;
                    Object tag = label.getTag();
                    // The Boolean tag marks a click from selectFirstTab. It is cleared so only
                    // that one click counts as forced, and the clicked tab is rebound.
                    if (tag instanceof Boolean) {
                        boolean value = (Boolean) tag;
                        if (value) {
                            label.setTag(false);
                            forced = true;
                            notifyItemChanged(selectedPosition);
                        }
                    }
                    // For example, with tab 1 selected and tab 3 refused, selectedPosition is
                    // already 3. The restore then clicks tab 1, which moves it back to 1 and asks
                    // the listener again with forced false.
                    if (!listener.onTabSelected(position, title, forced)) {
                        Timber.d("previousPosition: %s", previousPosition);
                        markTabAsDeselected(label);
                        // A refused restoring click clicks no further, so two refused tabs don't
                        // click each other without end.
                        if (restoring) return;
                        // restoring is reset afterwards, including when there is no RecyclerView
                        // or the previous tab has no holder on screen.
                        restoring = true;
                        if (recyclerView != null) {
                            TabViewHolder previousTabViewHolder = ((TabViewHolder) recyclerView.findViewHolderForAdapterPosition(previousPosition));
                            if (previousTabViewHolder != null) {
                                previousTabViewHolder.label.performClick();
                            }
                        }
                        restoring = false;
                    }
                }

            });
        }

    }

    public void selectFirstTab(Handler handler, final RecyclerView recyclerView) {
        handler.post(() -> {
            // Clicking during a layout pass would call notifyItemChanged at that moment, which
            // RecyclerView refuses, so the check reposts until layout is done.
            if (!recyclerView.isComputingLayout()) {
                Timber.d("recyclerView is ready to performClick on first item");
                TabViewHolder firstTabViewHolder = ((TabViewHolder) recyclerView.findViewHolderForAdapterPosition(0));
                // If tab 0 has no holder yet, no tab gets selected and no retry is made.
                if (firstTabViewHolder != null) {
                    firstTabViewHolder.label.setTag(Boolean.TRUE);
                    firstTabViewHolder.label.performClick();
                }
            } else {
                selectFirstTab(handler, recyclerView);
            }
        });
    }
}
