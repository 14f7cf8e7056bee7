/*
 * Shows the mutual reviews of the user identified by mUri in item_user_comment rows with avatar,
 * certify badge, nickname, time and content. When the logged-in user is that user, each row shows
 * a delete control. The control opens a confirmation TipsDialog and, on confirm, posts the
 * review's rid to the delete URL. A successful delete removes the row and shows the empty view
 * once no reviews remain.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.ReviewsData;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.TipsDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 互评列表。被点评人本人可以删除点评，删空后显示emptyView
 */
public class ReviewsListAdapter extends ArrayAdapter<ReviewsData> {
	/**
	 * Uri of the user whose reviews these are; it is compared with the current user's uri to
	 * decide who may delete.
	 */
	private String mUri;
	private View mEmptyView;
	/**
	 * Holds the latest confirmation dialog so its own button handler can dismiss it.
	 */
	private TipsDialog mDialog;

	public ReviewsListAdapter(Context context, String uri, View emptyView, List<ReviewsData> list) {
		super(context, 0, list);
		mUri = uri;
		mEmptyView = emptyView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_comment, parent, false);
		}
		final ReviewsData item = getItem(position);
		((SimpleDraweeView) convertView.findViewById(R.id.item_user_comment_head_iv))
				.setImageURI(GstoneUtil.getHeadUri(item.getHeadPath()));
		convertView.findViewById(R.id.add_certify_fl).setVisibility(
				item.getCertifiStatus() == 2 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.item_user_comment_name_tv)).setText(item.getNickname());
		((TextView) convertView.findViewById(R.id.item_user_comment_time_tv)).setText(
				Util.displayTime(item.getTimestep()));
		((TextView) convertView.findViewById(R.id.item_user_comment_content_tv)).setText(item.getContent());
		View delete = convertView.findViewById(R.id.item_user_comment_delete_tv);
		delete.setVisibility(AppContext.getCurrentUser().getUri().equals(mUri) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog = new TipsDialog(getContext(), R.style.PayStyleDialog, "确定删除此条点评?", true,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Any button dismisses the dialog, but only btn_tip_ok goes on to
								// delete.
								mDialog.dismiss();
								if (v.getId() == R.id.btn_tip_ok) {
									deleteReview(item);
								}
							}
						});
				mDialog.show();
			}
		});
		return convertView;
	}

	/**
	 * The {"rid": ...} body is built inside the try because JSONObject.put can throw
	 * JSONException. Any exception while sending is printed, and nothing is removed.
	 */
	private void deleteReview(final ReviewsData item) {
		try {
			GStoneHttpClient.create(true).post(getContext(), Config.getDeleteEachotherReviewUrl(),
					new JSONObject().put("rid", item.getRid()), new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							// remove also notifies the list, and isEmpty then sees the shortened
							// list. For example, removing the only review shows the empty view.
							remove(item);
							if (isEmpty()) {
								mEmptyView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onFailure(int code, String description) {
							ToastUtils.makeText(getContext(), Utility.getErrorCodeDescription(code));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
