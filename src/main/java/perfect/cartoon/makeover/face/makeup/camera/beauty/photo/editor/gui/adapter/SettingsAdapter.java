/*
 * Supplies settings rows to a list, each with a title and an icon, and tags each row with its
 * callback. titles, icons and callbacks are parallel lists indexed by position, and the row count
 * comes from titles alone.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * Lists setting entries, each with a title and a related icon.
 */
public class SettingsAdapter extends BaseAdapter {

	/** The titles that will be in the list. */
	private ArrayList<String> titles;

	/** The icons that will be in the list. */
	private ArrayList<Drawable> icons;

	/** Context used for inflating. */
	private Context context;

	private ArrayList<SettingCallback> callbacks;

	public SettingsAdapter(Context context, ArrayList<String> titles,
			ArrayList<Drawable> icons,
			ArrayList<SettingCallback> callbacks) {
		this.titles = titles;
		this.icons = icons;
		this.callbacks = callbacks;
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null titles list counts as empty.
		if (titles == null)
			return 0;

		return titles.size();
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView is reused and only its contents are rewritten; a new row is
		// inflated only when none is given.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.row_setting_item, parent, false);
		}

		// callbacks may be shorter than titles, and rows past its end get no tag set here. icons
		// has no such guard and needs an entry for every title.
		if (position < callbacks.size()) {
			view.setTag(callbacks.get(position));
		}

		String item = getItem(position);
		TextView textView = view.findViewById(R.id.tv_title_setting);
		textView.setText(item);

		ImageView imageView = view.findViewById(R.id.iv_icon_setting);
		imageView.setImageDrawable(icons.get(position));

		return view;
	}

	/**
	 * Holds the action for one row; it is stored as that row's view tag.
	 */
	public interface SettingCallback {
		void onClick();
	}

}
