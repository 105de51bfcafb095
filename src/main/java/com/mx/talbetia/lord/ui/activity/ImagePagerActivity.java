/*
 * Pages through a list of picture addresses full screen. Each page is an ImageView made on demand
 * and filled by the app's shared image loader, and the view is removed again when the pager drops
 * that page.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.dalvera.R;

import java.util.ArrayList;

/**
 * The goods' pictures full screen, one page each ("pictureList"); a tap closes it.
 */
public class ImagePagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		// The list must be in the Intent, since getCount reads its size directly.
		final ArrayList<String> pictures = getIntent().getStringArrayListExtra("pictureList");
		ViewPager pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The pages are the views themselves, so instantiateItem returns the ImageView as
				// the page's key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				MyApplication.getInstance().imageLoader.displayImage(pictures.get(position), image,
						MyApplication.getInstance().options);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Balances the addView in instantiateItem, so the container holds only the pages
				// the pager still keeps.
				container.removeView((View) object);
			}
		});
	}
}
