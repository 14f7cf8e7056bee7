/*
 * Full-screen pager over the image paths passed in as photos, with one ShowPicFragment per page.
 * It starts at pos and keeps a 1-based "current/total" title in step with the page. The system
 * action bar is hidden, and a custom bar in the layout supplies the title and a back button that
 * finishes the activity.
 */
package com.velvato.exp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.fragment.ShowPicFragment;

import java.util.ArrayList;

/** 左右滑动浏览 "photos" 中的图片，从第 "pos" 张开始，标题显示 "当前/总数" **/
public class PhotoViewerActivity extends FragmentActivity {

	private ArrayList<String> photos;
	private TextView mTitleTv;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		getActionBar().hide();
		photos = (ArrayList<String>) getIntent().getSerializableExtra("photos");

		View actionBar = findViewById(R.id.lay_actionbar);
		mTitleTv = (TextView) actionBar.findViewById(R.id.action_title);
		actionBar.findViewById(R.id.action_right).setVisibility(View.GONE);
		ImageView leftIv = (ImageView) actionBar.findViewById(R.id.action_left);
		leftIv.setImageResource(R.drawable.back);
		leftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.vpGallery);
		// FragmentStatePagerAdapter keeps only the pages near the current one alive and saves the
		// state of the others.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return ShowPicFragment.newInstance(photos.get(position));
			}

			@Override
			public int getCount() {
				return photos.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTitleContent(position);
			}
		});
		// The title is set by hand after the jump, because selecting page 0 while the pager is
		// already at 0 fires no page-selected event.
		pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
		setTitleContent(pager.getCurrentItem());
	}

	private void setTitleContent(int position) {
		// Position 2 of 5 photos shows 3/5.
		mTitleTv.setText(String.format("%1$s/%2$s", position + 1, photos.size()));
	}
}
