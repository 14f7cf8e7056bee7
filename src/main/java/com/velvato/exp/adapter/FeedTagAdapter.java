/*
 * Fills a grid of channels. Each cell shows an icon that AvatarLoader loads asynchronously under
 * the key s<index>.png, the specialty name, and a check mark when the channel is checked. Clicking
 * a cell passes its channel data to the FeedTagOnClickListener given at construction.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.data.SpecialtyChannelData;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.exp.R;

/**
 * 绿石圈频道格子：图标（存储中的s<index>.png）、名称、选中标记
 */
public class FeedTagAdapter extends BaseListAdapter<SpecialtyChannelData> {
	private Context mContext;
	private FeedTagOnClickListener mListener;
	private AvatarLoader mLoader = new AvatarLoader();

	public interface FeedTagOnClickListener {
		void onClickIcon(SpecialtyChannelData mChannelData);
	}

	public FeedTagAdapter(Context context, FeedTagOnClickListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.item_channel, parent, false);
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		final SpecialtyChannelData data = getItem(position);
		final ImageView icon = (ImageView) convertView.findViewById(R.id.iv_channels_phot);
		// Example: a channel with index 3 loads the key "s3.png". The key also goes into the
		// ImageView's tag for the check in the callback.
		final String key = "s" + data.getIndex() + ".png";
		icon.setTag(key);
		// The placeholder is set first, so a reused cell does not show the previous channel's icon
		// while the load runs or after it fails.
		icon.setImageResource(R.drawable.gesture_node_normal_my);
		try {
			mLoader.loadAvatar(mContext, key, new IBitmapCallback() {
				@Override
				public void OnSuccess(String imgurl, final Bitmap bitmap) {
					// post moves the bitmap onto the view's UI thread. The tag comparison then
					// drops any result that arrives after the cell was rebound to another key.
					icon.post(new Runnable() {
						@Override
						public void run() {
							if (key.equals(icon.getTag())) {
								icon.setImageBitmap(bitmap);
							}
						}
					});
				}

				@Override
				public void OnFailure(String imgurl) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) convertView.findViewById(R.id.tv_channels_name)).setText(data.getSpecialty());
		convertView.findViewById(R.id.iv_select_true).setVisibility(data.isCheck() ? View.VISIBLE : View.GONE);
		// Replaced on every bind, so the click reports this position's data rather than a reused
		// cell's earlier item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickIcon(data);
				}
			}
		});
	}
}
