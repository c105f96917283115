/*
 * Pages through an array of drawable resource ids, creating a rounded-corner image view for each
 * page and removing it when the pager destroys that page. The view itself is the key object
 * returned to the pager, so isViewFromObject compares by identity.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class RoundImagePagerAdapter extends PagerAdapter {

	private int[] images;
	private Context context;

	public RoundImagePagerAdapter(Context context, int[] images) {
		this.images = images;
		this.context = context;
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		RoundedImageView imageView = new RoundedImageView(context);
		imageView.setAdjustViewBounds(true);
		// The view is added to the pager container before it is returned, as PagerAdapter expects.
		parent.addView(imageView);
		imageView.setImageResource(images[position]);
		imageView.setCornerRadiusDimen(R.dimen.dimen_round_corner);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
