/*
 * Binds a list of circle feed entries to recycled row views. createConvertView inflates a row and
 * caches its child views in a ViewHolder tag, and freshConvertView resets that row's visibilities
 * and fills it from the bean at the given position. A row shows the author, time, text, a line of
 * liker names and the first comment, plus either one sized picture or a three-column grid run by
 * the nested FeedPictureAdapter. Taps are forwarded to the VelvaToCircleFeedOnClickListener given
 * at construction. The optionView field is shared by every row, so it tracks at most one open
 * option bar, and touches on most parts of any row hide that bar.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequest.RequestLevel;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ParserCustomFileName;
import com.velvato.exp.R;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedBean;
import com.velvato.exp.data.VelvaToCircleFeedLoveBean;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.widget.MyGridView;
import com.velvato.exp.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only the BaseListAdapter hooks seen here are used: createConvertView for a new row,
 * freshConvertView for every bind, getItem, appendData and clear.
 */
public class VelvaToCircleFeedAdapter extends BaseListAdapter<VelvaToCircleFeedBean> {

	private static String TAG = "VelvaToCircleFeedAdapter";

	private HashMap<Integer, Float> mSclaeMap = new HashMap<Integer, Float>();

	private VelvaToCircleFeedOnClickListener onClickListener;

	/**
	 * The constructor context cast to Activity; it is used to inflate layouts, convert dp to
	 * pixels and read colours.
	 */
	private Activity activity;

	/**
	 * The option bar most recently opened from any row, or null. It is shared by all rows and by
	 * picture grid items, and cleared by setOptionViewHide.
	 */
	private View optionView;

	/**
	 * Row callbacks. Position is the adapter position of the feed row, except in
	 * onClickNewsPicture, where it is the index into the given URL list.
	 */
	public interface VelvaToCircleFeedOnClickListener {
		public void onClickItem(VelvaToCircleFeedBean feedBean, int position);

		public void onClickDelete(VelvaToCircleFeedBean feedBean, int position);

		public void onClickNewsPicture(ArrayList<String> urls, int position);

		public void onClickPhotoView(VelvaToCircleFeedBean feedBean, int position);

		public void onClickUserHead(VelvaToCircleFeedBean feedBean);

		public void onClickUserName(VelvaToCircleFeedBean feedBean);

		public void onClickMore(VelvaToCircleFeedBean feedBean);

		public void onClickLookAll(VelvaToCircleFeedBean feedBean);

		public void onClickOptionLove(VelvaToCircleFeedBean feedBean, int position);

		public void onClickOptionComment(VelvaToCircleFeedBean feedBean, int position);

		public void onClickOptionForward(VelvaToCircleFeedBean feedBean);
	}

	/**
	 * ctx must be an Activity, because the cast throws ClassCastException otherwise. The listener
	 * may be null, since every forwarding call checks it first.
	 */
	public VelvaToCircleFeedAdapter(Context ctx, VelvaToCircleFeedOnClickListener onClickListener) {
		super(ctx);
		this.activity = (Activity) ctx;
		this.onClickListener = onClickListener;
	}

	/**
	 * Only inflates the row and looks up its views; no data is bound here, because
	 * freshConvertView runs on each bind and reads the holder back from the tag.
	 */
	@Override
	protected View createConvertView(final int position, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();

		View convertView = LayoutInflater.from(activity).inflate(R.layout.item_green_stone_circle_feed_list, parent, false);

		holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_parent_rl);
		holder.loveRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_love_parent_rl);
		holder.optionBarRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_option_bar_rl);
		holder.userHeadIv = (SimpleDraweeView) convertView.findViewById(R.id.item_green_stone_circle_feed_head_iv);
		holder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
		holder.userNameTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_user_name_tv);
		holder.timeTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_time_tv);
		holder.feedContentTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_text_tv);
		holder.feedPictureIv = (SimpleDraweeView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_picture_iv);
		holder.feedPictureGv = (MyGridView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_picture_gv);
		holder.feedCommentRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_comment_parent_rl);
		holder.commentUsernameTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_comment_username_tv);
		holder.commentContentTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_comment_tv);
		holder.feedLookAllTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_look_all_tv);
		holder.feedDeleteTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_delete_tv);
		holder.feedOptionTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_option_tv);
		holder.feedOptionLoveTv = (TextView) convertView.findViewById(R.id.feed_option_love_tv);
		holder.feedOptionCommentTv = (TextView) convertView.findViewById(R.id.feed_option_comment_tv);
		holder.feedOptionForwardTv = (TextView) convertView.findViewById(R.id.feed_option_forward_tv);
		holder.feedLoveTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_love_tv);
		holder.feedCommentLv = (MyListView) convertView.findViewById(R.id.item_green_stone_circle_feed_love_or_comment_lv);
		holder.lineV = convertView.findViewById(R.id.item_green_stone_circle_feed_line_v);
		holder.commentTopLineV = convertView.findViewById(R.id.item_green_stone_circle_feed_comment_top_line_v);
		holder.triangleIv = (ImageView) convertView.findViewById(R.id.item_green_stone_circle_feed_love_triangle_iv);

		// freshConvertView depends on this tag to get the holder without repeating the lookups.
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final VelvaToCircleFeedBean feedBean = this.getItem(position);

		// Rows are recycled, so the views that are shown only conditionally are hidden first;
		// otherwise a previous feed's state would leak into this one.
		holder.feedPictureIv.setVisibility(View.GONE);
		holder.feedLookAllTv.setVisibility(View.GONE);
		holder.optionBarRl.setVisibility(View.GONE);
		holder.triangleIv.setVisibility(View.GONE);
		holder.commentTopLineV.setVisibility(View.GONE);

		try {
			holder.userNameTv.setText(feedBean.getNickName());
			// Clearing first means that if friendlyTime throws, the row shows no time rather than
			// the time of the recycled row.
			holder.timeTv.setText("");
			holder.timeTv.setText(FriendDateFormat.friendlyTime(feedBean.getTime()));

			if (TextUtils.isEmpty(feedBean.getContent())) {
				holder.feedContentTv.setVisibility(View.GONE);
			} else {
				holder.feedContentTv.setVisibility(View.VISIBLE);
				holder.feedContentTv.setText(feedBean.getContent().trim());
				// Seven or more laid-out lines reveal the look-all link, which opens the item like
				// a content tap does.
				int line = holder.feedContentTv.getLineCount();
				if (line > 6) {
					holder.feedLookAllTv.setVisibility(View.VISIBLE);
				}
			}

			// Liker names are joined with a comma and space, then the like label is appended; for
			// example, likers Ann and Bo give "Ann, Bo" followed by the label. An empty list
			// leaves the block hidden.
			holder.loveRl.setVisibility(View.GONE);
			if (feedBean.getLoveList() != null) {
				StringBuilder loveSb = new StringBuilder();
				for (int i = 0; i < feedBean.getLoveList().size(); i++) {
					VelvaToCircleFeedLoveBean loveBean = feedBean.getLoveList().get(i);
					if (i != 0) {
						loveSb.append(", ");
					}
					loveSb.append(loveBean.getNickName());
				}
				// The triangle shows whenever likes or comments are present, so both blocks set it
				// visible.
				if (loveSb.length() > 0) {
					holder.triangleIv.setVisibility(View.VISIBLE);
					holder.loveRl.setVisibility(View.VISIBLE);
					holder.feedLoveTv.setText(loveSb.toString() + " 点赞");
				}
			}

			// 1 表示我已经点赞 2 表示我没有点赞
			// 当前用户已经点赞,则显示取消
			// 当前用户没有点赞,则显示点赞
			if (feedBean.getLoveStatus() == 0) {
				// Status 0 is resolved only once. type becomes 2 when any liker's uri equals the
				// current user's uri, and the result is written back to the bean, so later binds
				// of the same bean skip this loop.
				int type = 1;
				// A null love list counts as empty here and in the size check further down.
				for (VelvaToCircleFeedLoveBean bean : feedBean.getLoveList() != null ? feedBean.getLoveList() : new ArrayList<VelvaToCircleFeedLoveBean>()) {
					if (bean.getUri().equals(AppContext.getCurrentUser().getUri())) {
						type = 2;
					}
				}
				if (type == 2) {
					feedBean.setLoveStatus(1);
				} else {
					feedBean.setLoveStatus(2);
				}
			}
			// Any status other than 1 shows the like label.
			if (feedBean.getLoveStatus() == 1) {
				holder.feedOptionLoveTv.setText("取消");
			} else {
				holder.feedOptionLoveTv.setText("点赞");
			}

			// Only the first comment is rendered, and any non-empty list shows the comment block.
			List<VelvaToCircleCommentBean> commentBeanList = feedBean.getCommentList();
			holder.feedCommentRl.setVisibility(View.GONE);
			if (commentBeanList.size() > 0) {
				holder.triangleIv.setVisibility(View.VISIBLE);

				holder.feedCommentRl.setVisibility(View.VISIBLE);
				VelvaToCircleCommentBean commentBean = commentBeanList.get(0);
				// Reply form: the commenter name, the two-character reply word, the target name,
				// then the text. With nickname "Ann" (length 3) and target "Bo", the spans cover 0
				// to 3 in blue-gray, 3 to 5 in text colour, and 5 to 7 in blue-gray; the text
				// keeps the default colour.
				if (commentBean.getDestination() != null && commentBean.getDestination() > 0 && !Tools.isEmpty(commentBean.getDestinationNickName())) {
					String nickName = commentBean.getNickName();
					int lenght = nickName.length();
					Spannable wordtoSpan = new SpannableString(nickName + "回复" + commentBean.getDestinationNickName() + ": " + commentBean.getContent());
					wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_gray_blue)), 0, lenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_text_color)), lenght, lenght + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_gray_blue)), lenght + 2, lenght + 2 + commentBean.getDestinationNickName().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.commentContentTv.setText(wordtoSpan);
				} else {
					// Plain form used when there is no positive destination or its nickname is
					// empty: only the commenter's name is coloured, followed by a full-width colon
					// and the text.
					String name = commentBean.getNickName();
					SpannableStringBuilder builder = new SpannableStringBuilder(name + "：" + commentBean.getContent());
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_gray_blue));
					builder.setSpan(blueSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.commentContentTv.setText(builder);
					holder.commentContentTv.setText(builder);
				}
			}

			// The divider above comments appears only when the feed has both likes and comments.
			if (feedBean.getLoveList() != null && feedBean.getLoveList().size() > 0 && commentBeanList.size() > 0) {
				holder.commentTopLineV.setVisibility(View.VISIBLE);
			}

			// A null list shows no picture. Exactly one URL uses the single sized view. Any other
			// count, including zero, shows the grid.
			final ArrayList<String> pictureUrls = feedBean.getPictureUrls();
			holder.feedPictureGv.setVisibility(View.GONE);
			holder.feedPictureIv.setVisibility(View.GONE);
			if (pictureUrls != null) {
				if (pictureUrls.size() == 1) {
					holder.feedPictureIv.setVisibility(View.VISIBLE);
					// The 78dp height is only a start value; both sides are replaced below by the
					// scaled size.
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(activity, 78));
					ParserCustomFileName parserFileName = new ParserCustomFileName(pictureUrls.get(0));
					int width = parserFileName.getImgWidth();
					int height = parserFileName.getImgHeight();
					
					// Pixel bounds for the scaler, converted from dp so the box looks the same
					// across screen densities.
					int maxImageSize = 1000;
			        int scaledMinWidth = AndroidUtil.dip2px(activity, 180);
			        int scaledMinHeight = AndroidUtil.dip2px(activity, 180);
			        int scaledNormalWidth = AndroidUtil.dip2px(activity, 80);
			        int scaledNormalHeight = AndroidUtil.dip2px(activity, 80);
			        int scaledMaxWidth = AndroidUtil.dip2px(activity, 150);
			        int scaledMaxHeight = AndroidUtil.dip2px(activity, 150);
			        int activityMargin = AndroidUtil.dip2px(activity, 50);
					
					// Returns the width and height used both for the layout box and for the decode
					// resize options below.
					int[] swh = GstoneUtil.getScaleWidthAndHeight(activity, maxImageSize, width, height, 
							scaledMinWidth, scaledMinHeight, scaledNormalWidth, scaledNormalHeight, scaledMaxWidth, scaledMaxHeight, activityMargin, activityMargin);
					lp.width = swh[0];
					lp.height = swh[1];
					LogUtil.i(TAG, "width:" + width + "|height:" + height);
					Uri uri;
					String path;
					// very long or very tall images go through the compress service at a fixed size
					if (width > 0 && height > 0 && (width / height > 5 || height / width > 5)) {
						// The ratio test uses integer division: 1200x200 gives 6 and takes this
						// branch, while 1100x200 gives 5 and does not. Unknown or zero sizes skip
						// it because both values must be positive. The layout box is replaced by
						// mapped sizes here, but the decode resize still uses swh.
						path = "http://imgcompress.photohub.example/data/imgcompress?on=" + pictureUrls.get(0) + "&w=300&h=300";
						lp.width = GstoneUtil.getMappingScreenSize(activity, maxImageSize, scaledMinWidth, scaledMaxWidth);
						lp.height = GstoneUtil.getMappingScreenSize(activity, maxImageSize, scaledMinWidth, scaledMaxHeight);
					} else {
						path = "http://files.photohub.example/" + pictureUrls.get(0) + "@0e_300w_1l_70Q.jpg";
					}
					holder.feedPictureIv.setLayoutParams(lp);
					LogUtil.i(TAG, "path:" + path);
					uri = Uri.parse(path);
					// Resize options make the image decode at the display size rather than at full
					// resolution. Passing the old controller lets a recycled view reuse its
					// controller.
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(swh[0], swh[1])).build();
					PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
					PipelineDraweeController controller = (PipelineDraweeController) builder.setOldController(holder.feedPictureIv.getController()).setImageRequest(request).build();
					holder.feedPictureIv.setController(controller);
					// The aspect ratio comes from the parsed source size, not from the layout box.
					holder.feedPictureIv.setAspectRatio(1.0f * width / height);
				} else {
					// A new grid adapter is built on every bind, so the grid never shows pictures
					// from the recycled row.
					holder.feedPictureGv.setVisibility(View.VISIBLE);
					FeedPictureAdapter pictureAdapter = new FeedPictureAdapter(activity, pictureUrls, false, onClickListener);
					holder.feedPictureGv.setNumColumns(3);
					holder.feedPictureGv.setAdapter(pictureAdapter);
					pictureAdapter.appendData(pictureUrls);
				}
			}

			holder.userHeadIv.setImageURI(GstoneUtil.getHeadUri(feedBean.getHeadPath()));
			holder.addCertifyFl.setVisibility(View.GONE);
			// Only certification status 2 shows the badge.
			if (feedBean.getCertifiStatus() == 2) {
				holder.addCertifyFl.setVisibility(View.VISIBLE);
			}

			holder.feedDeleteTv.setVisibility(View.GONE);
			// The delete action shows only when the feed's uri equals the signed-in user's uri.
			if (feedBean.getUri().equals(AppContext.getCurrentUser().getUri())) {
				holder.feedDeleteTv.setVisibility(View.VISIBLE);
			}

			// Listeners are recreated on each bind because they capture this row's bean and
			// position. If a tracked bar is visible, a tap hides it without clearing the
			// reference; otherwise this row's bar opens and becomes the tracked one.
			holder.feedOptionTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (optionView != null && optionView.getVisibility() == View.VISIBLE) {
						optionView.setVisibility(View.GONE);
					} else {
						holder.optionBarRl.setVisibility(View.VISIBLE);
						setOptionView(holder.optionBarRl);
					}
				}
			});

			// Item, content, comment and look-all taps all lead to onClickItem with this bean and
			// position.
			holder.itemRl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (onClickListener != null) {
						onClickListener.onClickItem(feedBean, position);
					}
				}
			});
			holder.userHeadIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						onClickListener.onClickUserHead(feedBean);
					}
				}
			});
			holder.userNameTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						onClickListener.onClickUserName(feedBean);
					}
				}
			});
			holder.feedContentTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						onClickListener.onClickItem(feedBean, position);
					}
				}
			});
			holder.feedPictureIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						// The single picture always opens at index 0 of its one-element list.
						onClickListener.onClickNewsPicture(pictureUrls, 0);
					}
				}
			});
			holder.feedCommentRl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						onClickListener.onClickItem(feedBean, position);
					}
				}
			});
			holder.feedLookAllTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						onClickListener.onClickItem(feedBean, position);
					}
				}
			});
			holder.feedDeleteTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						onClickListener.onClickDelete(feedBean, position);
					}
				}
			});

			// Each option action closes the bar before forwarding, so the bar never stays open
			// after an action.
			holder.feedOptionLoveTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickOptionLove(feedBean, position);
					}
				}
			});

			holder.feedOptionCommentTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickOptionComment(feedBean, position);
					}
				}
			});

			holder.feedOptionForwardTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickOptionForward(feedBean);
					}
				}
			});

			// Returning true consumes touches that reach the bar, so they do not pass on to the
			// row, whose touch listener would hide the bar.
			holder.optionBarRl.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});

			// 点击Item 需要判断是否dismis上次弹出的 选择覜
			holder.itemRl.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			// Same pattern on each tappable part: hide and clear the open bar when touched, then
			// return false so the click listeners set above still run.
			holder.feedDeleteTv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			holder.feedLookAllTv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			holder.feedContentTv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			holder.userNameTv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			holder.userHeadIv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			holder.feedPictureGv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			holder.feedCommentRl.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});
			holder.feedPictureIv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					setOptionViewHide();
					return false;
				}
			});

		} catch (Exception e) {
			// Any exception ends the bind at the step that threw. Views and listeners that come
			// later in the try keep what the recycled row had.
			e.printStackTrace();
		}
	}

	/**
	 * Records the bar that was just opened so that later touches on any row can close it.
	 */
	private void setOptionView(View v) {
		optionView = v;
	}

	/**
	 * Hides and forgets the tracked bar; it does nothing when no bar is tracked, so it can be
	 * called from every touch.
	 */
	private void setOptionViewHide() {
		if (optionView != null) {
			optionView.setVisibility(View.GONE);
			optionView = null;
		}
	}

	/**
	 * Caches the row's child views so each bind avoids findViewById.
	 */
	static class ViewHolder {
		RelativeLayout itemRl;
		RelativeLayout loveRl;
		RelativeLayout optionBarRl;
		SimpleDraweeView userHeadIv;
		FrameLayout addCertifyFl;
		TextView userNameTv;
		TextView timeTv;
		TextView feedContentTv;
		SimpleDraweeView feedPictureIv;
		MyGridView feedPictureGv;
		RelativeLayout feedCommentRl;
		TextView commentUsernameTv;
		TextView commentContentTv;
		TextView feedLookAllTv;
		TextView feedDeleteTv;
		TextView feedOptionTv;
		TextView feedOptionLoveTv;
		TextView feedOptionCommentTv;
		TextView feedOptionForwardTv;
		TextView feedLoveTv;
		MyListView feedCommentLv;
		View lineV;
		View commentTopLineV;
		ImageView triangleIv;
	}

	/**
	 * Inner, non-static class: it reads the outer activity and optionView, and binds one grid cell
	 * per picture URL.
	 */
	class FeedPictureAdapter extends BaseListAdapter<String> {
		private boolean mIsOne = false;

		private VelvaToCircleFeedOnClickListener onPictureClick;

		private ArrayList<String> pictureUrls;

		/**
		 * pictureUrls is kept so that a cell click can pass the full list along with the cell's
		 * index.
		 */
		public FeedPictureAdapter(Context ctx, ArrayList<String> pictureUrls, boolean isOne, VelvaToCircleFeedOnClickListener onPictureClick) {
			super(ctx);
			this.onPictureClick = onPictureClick;
			this.pictureUrls = pictureUrls;
			mIsOne = isOne;
		}

		@Override
		protected View createConvertView(int position, ViewGroup parent) {
			// The cell is inflated bare; freshConvertView looks up the image view on every bind.
			View convertView = LayoutInflater.from(activity).inflate(R.layout.item_feed_picture_gv, parent, false);
			return convertView;
		}

		@Override
		protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
			SimpleDraweeView itemIv = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_picture_iv);
			// The dimension is already in pixels, so it is used as is.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.feed_picture_height));
			ParserCustomFileName parserFileName = new ParserCustomFileName(this.getItem(position));
			int width = parserFileName.getImgWidth();
			int height = parserFileName.getImgHeight();

			itemIv.setLayoutParams(lp);

			String url = this.getItem(position);
			// Same integer-ratio rule as the single picture, so a 1200x200 source takes the
			// compress form here too.
			if (width > 0 && height > 0 && (width / height > 5 || height / width > 5)) {
				url = "http://imgcompress.photohub.example/data/imgcompress?on=" + url + "&w=300&h=300";
			} else {
				url = "http://files.photohub.example/" + url + "@0e_300w_1l_70Q.jpg";
			}
			LogUtil.i(TAG, "url:" + url);
			Uri uri = Uri.parse(url);
			// FULL_FETCH as the lowest level allows a network fetch, and local thumbnail previews
			// may show while the full image loads.
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setLocalThumbnailPreviewsEnabled(true).setLowestPermittedRequestLevel(RequestLevel.FULL_FETCH).build();
			PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
			PipelineDraweeController controller = (PipelineDraweeController) builder.setOldController(itemIv.getController()).setImageRequest(request).build();
			itemIv.setController(controller);

			itemIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (onPictureClick != null) {
						// position here is the cell index, so the viewer opens at the tapped
						// picture.
						onPictureClick.onClickNewsPicture(pictureUrls, position);
					}
				}
			});

			itemIv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Hides the tracked bar but keeps the reference, unlike setOptionViewHide.
					if (optionView != null) {
						optionView.setVisibility(View.GONE);
					}
					return false;
				}
			});
		}
	}

	@Override
	public void clear() {
		// Empties the scale map together with the base list data.
		mSclaeMap.clear();
		super.clear();
	}
}
