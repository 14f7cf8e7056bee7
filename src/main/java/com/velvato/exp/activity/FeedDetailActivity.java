/*
 * Shows one circle feed post as a list: a header with the author, text and pictures, then a row of
 * likes and one row per comment, with actions to like, comment, reply, share, delete one's own
 * comment and open a profile. The post arrives as a serialized bean in the launching intent;
 * initMyData draws the header and fills the comment adapter, whose row 0 is a placeholder bean
 * that only carries the like list. Like, delete and detail requests change feedBean, the adapter
 * and the entry for the same id in VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP. Writing a
 * comment happens in CircleCommentActivity, and an OK result triggers a fresh detail request.
 * Leaving through back stores feedBean in the shared map under feedID.
 */
package com.velvato.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ParserCustomFileName;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UMShare;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.exp.R;
import com.velvato.exp.adapter.VelvaToCircleCommentAdapter;
import com.velvato.exp.adapter.VelvaToCircleFeedAdapter;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedBean;
import com.velvato.exp.data.VelvaToCircleFeedLoveBean;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.widget.MyGridView;
import com.velvato.exp.widget.TipsDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single feed; the base activity supplies the title bar, the onClick dispatch and the
 * onCreateView/initView/initData hooks used below.
 */
public class FeedDetailActivity extends GStoneBaseActivity {

    /**
     * Holds the post header as a list header view, then the like row and the comment rows from
     * mCommentAdatper; paging and pull refresh are switched off in initView.
     */
    private XListView                       feedCommentLv;

    private FrameLayout                     mCertifyFl;
    private SimpleDraweeView                userHeadIv;
    private TextView                        userNameTv;
    private TextView                        timeTv;
    private TextView                        feedContentTv;
    private MyGridView                      myGridView;
    private SimpleDraweeView                feedPictureIv;
    private TextView                        feedOptionTv;
    private RelativeLayout                  optionBarRl;
    private TextView                        feedOptionLoveTv;
    private TextView                        feedOptionCommentTv;
    private TextView                        feedOptionForwardTv;

    /**
     * Id of the shown feed, copied from the intent bean in initData; used as the key into
     * OPTION_FEED_BEAN_MAP and passed to the comment screen as feed_id.
     */
    private long                            feedID;

    private FeedDetailActivity              mActivity                                  = this;
    /**
     * Time in milliseconds of the last accepted tap on the like button; a new tap is only acted on
     * once more than 1000 ms have passed since this value.
     */
    private long                            clickLoveTime;
    /**
     * One request code serves both a new top-level comment and a reply to a comment, so
     * onActivityResult handles both in the same way.
     */
    public static final int                 FEED_DETAIL_GO_WRITE_COMMENT_REQUEST_CODE  = 26;

    private VelvaToCircleCommentAdapter  mCommentAdatper;
    private VelvaToCircleFeedBean        feedBean;
    private UMShare                         umShare;

    private String                          TAG                                        = "FeedDetailActivity";
    /**
     * Set while a like or unlike request is in flight so requestFeedLove ignores repeat calls; it
     * is cleared in onSuccess, in onFailure and when the post call throws.
     */
    private boolean                         mIsRequsetllove                            = false;
    /**
     * Set when a comment screen returns RESULT_OK; the next successful detail load scrolls to list
     * position 2 and resets it, so later loads do not jump.
     */
    private boolean                         mIsWriteComment                            = false;

    private float                           mScale                                     = 0;

    private Handler                         mHandler                                   = new Handler() {

                                                                                           @Override
                                                                                           public void handleMessage(Message msg) {
                                                                                               LogUtil.i(TAG, "handler");
                                                                                               feedPictureIv.setAspectRatio(mScale);
                                                                                           }
                                                                                       };
    /**
     * Comment chosen for deletion; it is stored before the confirmation dialog opens because both
     * the dialog's OK handler and the delete callbacks read it from here.
     */
    private VelvaToCircleCommentBean     mCommentBean;
    private TipsDialog                      tip_dialog;

    // listener set
    private VelvaToCircleCommentAdapter.VelvaToCircleCommentOnClickListener commentOnClickListener = new VelvaToCircleCommentAdapter.VelvaToCircleCommentOnClickListener() {

                                                                                           @Override
                                                                                           public void onClickContent(VelvaToCircleCommentBean commentBean) {
                                                                                               optionBarRl.setVisibility(View.GONE);
                                                                                               // A comment written by someone else opens the reply
                                                                                               // screen; a comment whose uri equals the current
                                                                                               // user's uri opens the delete confirmation instead.
                                                                                               if (!AppContext.getCurrentUser()
                                                                                                       .getUri()
                                                                                                       .equals(commentBean.getUri())) {
                                                                                                   Intent commentIntent = new Intent(mActivity,
                                                                                                           CircleCommentActivity.class);
                                                                                                   // The reply screen gets the target comment's id and
                                                                                                   // nickname plus feed_id, while the option bar's
                                                                                                   // comment button sends only feed_id.
                                                                                                   commentIntent.putExtra(
                                                                                                           "comment_id",
                                                                                                           commentBean.getCommentId());
                                                                                                   commentIntent.putExtra(
                                                                                                           "comment_nickname",
                                                                                                           commentBean.getNickName());
                                                                                                   commentIntent.putExtra(
                                                                                                           "feed_id",
                                                                                                           feedID);
                                                                                                   // The result comes back to onActivityResult with the
                                                                                                   // same request code as a top-level comment, which
                                                                                                   // refetches the whole detail.
                                                                                                   mActivity.startActivityForResult(
                                                                                                           commentIntent,
                                                                                                           FEED_DETAIL_GO_WRITE_COMMENT_REQUEST_CODE);
                                                                                               } else {
                                                                                                   // Stored before the dialog is built, since
                                                                                                   // deleteItemsOnClick reads mCommentBean when OK is
                                                                                                   // pressed.
                                                                                                   mCommentBean = commentBean;
                                                                                                   // 删除
                                                                                                   String content = "确定删除此条评论?";
                                                                                                   // The dialog routes its button clicks to
                                                                                                   // deleteItemsOnClick, which starts the delete only
                                                                                                   // for the OK button.
                                                                                                   tip_dialog = new TipsDialog(
                                                                                                           mActivity,
                                                                                                           R.style.PayStyleDialog,
                                                                                                           content,
                                                                                                           true,
                                                                                                           deleteItemsOnClick);
                                                                                                   tip_dialog.show();
                                                                                               }
                                                                                           }

                                                                                           @Override
                                                                                           public void onClickUserHead(
                                                                                                   VelvaToCircleCommentBean commentBean) {
                                                                                               optionBarRl.setVisibility(View.GONE);
                                                                                               goUsrInfoActivity(
                                                                                                       commentBean.getUri(),
                                                                                                       commentBean.getNickName());
                                                                                           }

                                                                                           @Override
                                                                                           public void onClickUserName(
                                                                                                   VelvaToCircleCommentBean commentBean) {
                                                                                               optionBarRl.setVisibility(View.GONE);
                                                                                               goUsrInfoActivity(
                                                                                                       commentBean.getUri(),
                                                                                                       commentBean.getNickName());
                                                                                           }

                                                                                           @Override
                                                                                           public void onClickDelete(
                                                                                                   VelvaToCircleCommentBean commentBean) {
                                                                                               optionBarRl.setVisibility(View.GONE);
                                                                                               // Same confirmation path as tapping one's own
                                                                                               // comment text: remember the bean, then ask before
                                                                                               // sending the delete request.
                                                                                               mCommentBean = commentBean;
                                                                                               // 删除
                                                                                               String content = "确定删除此条评论?";
                                                                                               tip_dialog = new TipsDialog(
                                                                                                       mActivity,
                                                                                                       R.style.PayStyleDialog,
                                                                                                       content, true,
                                                                                                       deleteItemsOnClick);
                                                                                               tip_dialog.show();
                                                                                           }

                                                                                           @Override
                                                                                           public void onClickLovePersionHead(
                                                                                                   VelvaToCircleFeedLoveBean loveBean) {
                                                                                               optionBarRl.setVisibility(View.GONE);
                                                                                               goUsrInfoActivity(
                                                                                                       loveBean.getUri(),
                                                                                                       loveBean.getNickName());
                                                                                           }

                                                                                           // Left empty; liking the feed itself goes through
                                                                                           // the option bar's love button, not through comment
                                                                                           // rows.
                                                                                           @Override
                                                                                           public void onClickLove(
                                                                                                   VelvaToCircleCommentBean commentBean) {
                                                                                           }
                                                                                       };

    /**
     * Handles the delete confirmation dialog's buttons: any button dismisses it, and only
     * btn_tip_ok starts requestDeleteComment for mCommentBean, so every other button simply closes
     * the dialog.
     */
    private View.OnClickListener            deleteItemsOnClick                         = new View.OnClickListener() {

                                                                                           @Override
                                                                                           public void onClick(View v) {
                                                                                               tip_dialog.dismiss();
                                                                                               switch (v.getId()) {
                                                                                               case R.id.btn_tip_ok:
                                                                                                   requestDeleteComment(mCommentBean.getCommentId());
                                                                                                   break;
                                                                                               }
                                                                                           }
                                                                                       };

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // Inflated with a null parent; the base activity receives this view as the screen content.
        return View.inflate(this, R.layout.activity_feed_detail, null);
    }

    @Override
    protected void initView() {
        // The header is attached in initHeadView here, while the adapter is set later in
        // initMyData; ListView on older platform versions needs headers added before setAdapter,
        // so this order matters if these calls move.
        setTitle("消息详情");
        setLeftDrawable(R.drawable.back);
        feedCommentLv = (XListView) findViewById(R.id.activity_feed_detail_comment_lv);
        initHeadView();
        // Pull refresh and load more are off: the whole comment list comes with the feed bean or
        // the detail response, never page by page.
        feedCommentLv.setPullRefreshEnable(false);
        feedCommentLv.setPullLoadEnable(false);
        feedCommentLv.setFooterViewHide();

        setListener();
    }

    private void initHeadView() {
        // Inflated with a null root so the list supplies the header's layout params; each view
        // found here is kept in a field because initMyData and onClick use them later.
        View headView = getLayoutInflater()
                .inflate(R.layout.custom_feed_detail_head, null);
        userHeadIv = (SimpleDraweeView) headView
                .findViewById(R.id.activity_feed_detail_head_iv);
        mCertifyFl = (FrameLayout) headView.findViewById(R.id.add_certify_fl);
        userNameTv = (TextView) headView
                .findViewById(R.id.activity_feed_detail_user_name_tv);
        timeTv = (TextView) headView
                .findViewById(R.id.activity_feed_detail_time_tv);
        feedContentTv = (TextView) headView
                .findViewById(R.id.activity_feed_detail_content_text_tv);
        myGridView = (MyGridView) headView
                .findViewById(R.id.activity_feed_detail_content_picture_gv);

        feedOptionTv = (TextView) headView
                .findViewById(R.id.activity_feed_detail_option_tv);
        optionBarRl = (RelativeLayout) headView
                .findViewById(R.id.activity_feed_detail_option_bar_rl);
        feedOptionLoveTv = (TextView) headView
                .findViewById(R.id.feed_option_love_tv);
        feedOptionCommentTv = (TextView) headView
                .findViewById(R.id.feed_option_comment_tv);
        feedOptionForwardTv = (TextView) headView
                .findViewById(R.id.feed_option_forward_tv);

        // ListView counts header views before adapter rows, so the like row and comments sit after
        // this header; the setSelection calls in the detail callback rely on that offset.
        feedCommentLv.addHeaderView(headView);
    }

    @Override
    protected void initData() {
        // The screen first shows only what the intent bean carries; requestFeedDetail runs only
        // after a comment screen returns OK.
        feedBean = (VelvaToCircleFeedBean) getIntent()
                .getSerializableExtra("feed");
        feedID = feedBean.getFeedId();
        initMyData();
        // Passes this feed's id under the key feed_id to the local store's circle notice update,
        // once per screen start.
        LocalDataManager.getInstance(FeedDetailActivity.this)
                .updateCircleNotice("feed_id", String.valueOf(feedID));
    }

    /**
     * Fills the header from feedBean and rebuilds the comment adapter; the adapter is given the
     * feed author's uri along with the comment listener.
     */
    protected void initMyData() {
        mCommentAdatper = new VelvaToCircleCommentAdapter(mActivity,
                feedBean.getUri(), commentOnClickListener);
        feedCommentLv.setAdapter(mCommentAdatper);

        LogUtil.i(TAG, "feedBean:" + feedBean.toString());
        userHeadIv.setImageURI(GstoneUtil.getHeadUri(feedBean.getHeadPath()));
        userNameTv.setText(feedBean.getNickName());
        // Only certification status 2 shows the badge; other values leave the frame as the layout
        // defines it.
        if (feedBean.getCertifiStatus() == 2) {
            mCertifyFl.setVisibility(View.VISIBLE);
        }
        // Empty or null content hides the text view so an image-only post leaves no blank line.
        if (TextUtils.isEmpty(feedBean.getContent())) {
            feedContentTv.setVisibility(View.GONE);
        } else {
            feedContentTv.setText(feedBean.getContent());
        }
        timeTv.setText(FriendDateFormat.friendlyTime(feedBean.getTime()));

        // Placeholder row holding only the like list. Comments are appended first and this bean is
        // then inserted at index 0, so with two comments the adapter reads [likes, comment 1,
        // comment 2], three rows in all.
        VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();
        // The cast requires the bean's like list to be an ArrayList at runtime; requestFeedDetail
        // sets one that is.
        commentBean.setLoveList((ArrayList<VelvaToCircleFeedLoveBean>) feedBean
                .getLoveList());
        mCommentAdatper.clear();
        mCommentAdatper.appendData(feedBean.getCommentList());
        mCommentAdatper.appendData(0, commentBean);

        // One picture uses a single column with isOne true, so the adapter sizes it from its own
        // dimensions; two or more use three columns of fixed height. A null or empty list leaves
        // the grid as in the layout.
        if (feedBean.getPictureUrls() != null
                && feedBean.getPictureUrls().size() > 0) {
            myGridView.setVisibility(View.VISIBLE);
            if (feedBean.getPictureUrls().size() == 1) {
                FeedPictureAdapter pictureAdapter = new FeedPictureAdapter(
                        mActivity, feedBean.getPictureUrls(), true,
                        newsOnClickListener);
                myGridView.setNumColumns(1);
                myGridView.setAdapter(pictureAdapter);
                // The rows come from appendData; the list handed to the constructor is only what
                // the click callback passes on to the photo viewer.
                pictureAdapter.appendData(feedBean.getPictureUrls());
            } else {
                FeedPictureAdapter pictureAdapter = new FeedPictureAdapter(
                        mActivity, feedBean.getPictureUrls(), false,
                        newsOnClickListener);
                myGridView.setNumColumns(3);
                myGridView.setAdapter(pictureAdapter);
                pictureAdapter.appendData(feedBean.getPictureUrls());
            }
        }
    }

    private void setListener() {
        // These views call the activity's onClick, where the base class dispatch runs first and
        // then the switch on view id.
        userHeadIv.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        feedOptionTv.setOnClickListener(this);
        feedOptionLoveTv.setOnClickListener(this);
        feedOptionCommentTv.setOnClickListener(this);
        feedOptionForwardTv.setOnClickListener(this);
        feedCommentLv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch on the list closes the option bar; returning false lets the list still
                // scroll and deliver item clicks.
                setOptionBarHide();
                return false;
            }
        });
    }

    private void requestFeedDetail(long fid) {
        // GET request with the feed id appended to the detail URL; the response's r.fl array is
        // read and only its first element is used.
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            client.get(
                    mActivity,
                    Config.getVelvaToCircleFeedDetailUrl() + "&fid=" + fid,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            LogUtil.i(TAG, "onSuccess");
                            try {
                                JSONArray flArray = json.getJSONObject("r")
                                        .getJSONArray("fl");
                                // getJSONArray throws if the il key is missing, which jumps to the
                                // catch block before the adapter is touched, so the screen keeps
                                // its old data.
                                JSONObject feedObj = flArray.getJSONObject(0);
                                JSONArray pictureArray = feedObj
                                        .getJSONArray("il");
                                // p, sts and content overwrite feedBean only when present, keeping
                                // earlier values otherwise; uri, ts and nm are required and throw
                                // when missing.
                                if (feedObj.has("p")) {
                                    feedBean.setHeadPath(feedObj.optString("p"));
                                }
                                if (feedObj.has("sts")) {
                                    feedBean.setCertifiStatus(feedObj
                                            .optInt("sts"));
                                }
                                feedBean.setUri(feedObj.getString("uri"));
                                if (feedObj.has("content"))
                                    feedBean.setContent(feedObj
                                            .getString("content"));
                                feedBean.setTime(feedObj.getLong("ts"));
                                feedBean.setNickName(feedObj.getString("nm"));

                                // An empty picture array keeps the earlier picture list; the grid
                                // is not redrawn in this callback, so the pictures on screen stay
                                // as first drawn.
                                if (pictureArray.length() > 0) {
                                    ArrayList<String> pictureUris = new ArrayList<String>();
                                    for (int j = 0; j < pictureArray.length(); j++) {
                                        pictureUris.add(pictureArray
                                                .optString(j));
                                    }
                                    feedBean.setPictureUrls(pictureUris);
                                }

                                // Comment fields use opt getters, so a missing field becomes an
                                // empty string or zero instead of failing the whole parse; an
                                // absent cl key gives an empty list.
                                List<VelvaToCircleCommentBean> commentBeanList = new ArrayList<VelvaToCircleCommentBean>();
                                if (feedObj.has("cl")) {
                                    JSONArray commentArray = feedObj
                                            .getJSONArray("cl");
                                    for (int j = 0; j < commentArray.length(); j++) {
                                        JSONObject commentObj = commentArray
                                                .getJSONObject(j);
                                        VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();
                                        commentBean.setNickName(commentObj
                                                .optString("nm"));
                                        commentBean.setUri(commentObj
                                                .optString("uri"));
                                        commentBean.setTime(commentObj
                                                .optLong("ts"));
                                        commentBean.setContent(commentObj
                                                .optString("c"));
                                        commentBean.setCommentId(commentObj
                                                .optLong("cid"));
                                        commentBean.setDestinationNickName(commentObj
                                                .optString("dnm"));
                                        commentBean.setDestination(commentObj
                                                .optLong("d"));
                                        commentBean.setHeadPath(commentObj
                                                .optString("p"));
                                        commentBean.setCertifiStatus(commentObj
                                                .optInt("sts"));
                                        commentBeanList.add(commentBean);
                                    }
                                }
                                // Built the same way as comments; an absent rl key gives an empty
                                // like list, which also replaces feedBean's list below.
                                ArrayList<VelvaToCircleFeedLoveBean> loveList = new ArrayList<VelvaToCircleFeedLoveBean>();
                                if (feedObj.has("rl")) {
                                    JSONArray loveArray = feedObj
                                            .getJSONArray("rl");
                                    for (int j = 0; j < loveArray.length(); j++) {
                                        JSONObject loveObj = loveArray
                                                .getJSONObject(j);
                                        VelvaToCircleFeedLoveBean loveBean = new VelvaToCircleFeedLoveBean();
                                        loveBean.setNickName(loveObj
                                                .optString("nm"));
                                        loveBean.setUri(loveObj
                                                .optString("uri"));
                                        loveBean.setHeadPath(loveObj
                                                .optString("p"));
                                        loveBean.setCertifiStatus(loveObj
                                                .optInt("sts"));
                                        loveList.add(loveBean);
                                    }
                                }

                                // Row 0 of the adapter carries the like list, held by an empty
                                // bean inserted ahead of the comments.
                                VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();
                                commentBean.setLoveList(loveList);

                                // feedBean's lists are replaced here; the shared map only receives
                                // feedBean when the user leaves through back.
                                feedBean.setCommentList(commentBeanList);
                                feedBean.setLoveList(loveList);

                                // Rebuilt in the same order as initMyData: clear, append comments,
                                // then insert the like placeholder at index 0.
                                mCommentAdatper.clear();
                                mCommentAdatper.appendData(feedBean
                                        .getCommentList());
                                mCommentAdatper.appendData(0, commentBean);
                                // Scrolls to list position 1, one entry past the first, but only
                                // when the list has more than one entry.
                                if (feedCommentLv.getCount() > 1) {
                                    feedCommentLv.setSelection(1);
                                }

                                // After a written comment the list scrolls further, to position 2,
                                // and the flag is cleared so later refreshes keep their scroll
                                // position.
                                if (mIsWriteComment) {
                                    mIsWriteComment = false;
                                    feedCommentLv.setSelection(2);
                                }
                            } catch (JSONException e) {
                                // A parse error is only printed; whatever was assigned to feedBean
                                // before the failing key stays assigned.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String description) {
                            // Error code 1031 shows a toast that the content is gone; every other
                            // code is only logged.
                            if (code == 1031) {
                                ToastUtils.makeText(mActivity, "抱歉，内容已删除",
                                        Toast.LENGTH_LONG);
                            }
                            LogUtil.i(TAG, "onFailure");
                        }

                    }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a like (type 1) or a cancel (type 2) for this feed as a JSON body with fid and t; a
     * call made while another is in flight does nothing.
     */
    private void requestFeedLove(final int type) {
        if (!mIsRequsetllove) {
            mIsRequsetllove = true;
            String url = Config.getPublishCommentFeedUrl();
            RequestParams params = new RequestParams();
            params.put("fid", feedBean.getFeedId());
            params.put("t", type);
            LogUtil.i(TAG, "fid:" + feedBean.getFeedId() + " | t:" + type);
            params.setUseJsonStreamer(true);
            try {
                GStoneHttpClient.create(true).post(mActivity, url, params,
                        new IJSONCallback() {

                            @Override
                            public void onSuccess(JSONObject json) {
                                // 0 无操作 1 点赞 2 取消
                                mIsRequsetllove = false;
                                // Updates the local lists to match the server: any type other than
                                // 1 removes the current user's entry, and type 1 adds a bean built
                                // from the current user. Example: likes [A, B] and user C likes
                                // gives [C, A, B] locally, while the shared map's list gets C at
                                // its end.
                                List<VelvaToCircleFeedLoveBean> loveBeans = feedBean
                                        .getLoveList();
                                if (type != 1) {
                                    for (int i = 0; i < loveBeans.size(); i++) {
                                        VelvaToCircleFeedLoveBean loveBean = loveBeans
                                                .get(i);
                                        if (loveBean.getUri().equals(
                                                AppContext.getCurrentUser()
                                                        .getUri())) {
                                            // The first match is removed and the loop stops; the
                                            // shared map's list drops the same bean via
                                            // List.remove(Object), which compares with equals.
                                            loveBeans.remove(loveBean);
                                            VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP
                                                    .get(feedID).getLoveList()
                                                    .remove(loveBean);
                                            break;
                                        }
                                    }
                                    // Love status becomes 2 after a cancel and 1 after a like;
                                    // onClick reads it to label the love button as like or cancel.
                                    feedBean.setLoveStatus(2);
                                } else {
                                    VelvaToCircleFeedLoveBean loveBean = new VelvaToCircleFeedLoveBean();
                                    loveBean.setNickName(AppContext
                                            .getCurrentUser().getName());
                                    loveBean.setUri(AppContext.getCurrentUser()
                                            .getUri());
                                    loveBean.setHeadPath(AppContext
                                            .getCurrentUser().getAvatarPath());
                                    loveBean.setCertifiStatus(AppContext
                                            .getCurrentUser().getAuthStatus());
                                    loveBeans.add(0, loveBean);
                                    feedBean.setLoveStatus(1);
                                    VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP
                                            .get(feedID).getLoveList()
                                            .add(loveBean);
                                }

                                // Pushes the updated like list into adapter row 0 and redraws; if
                                // the adapter has no rows yet, a new placeholder with the list is
                                // appended instead.
                                if (mCommentAdatper.getCount() > 0) {
                                    if (mCommentAdatper
                                            .getItem(0).getLoveList() != null) {

                                        mCommentAdatper
                                                .getItem(0)
                                                .setLoveList((ArrayList<VelvaToCircleFeedLoveBean>) feedBean
                                                        .getLoveList());
                                        mCommentAdatper.notifyDataSetChanged();
                                    }
                                } else {
                                    VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();
                                    commentBean
                                            .setLoveList((ArrayList<VelvaToCircleFeedLoveBean>) feedBean
                                                    .getLoveList());
                                    mCommentAdatper.appendData(commentBean);
                                }
                            }

                            @Override
                            public void onFailure(int code, String description) {
                                mIsRequsetllove = false;
                                if (code == 1031) {
                                    ToastUtils.makeText(mActivity, "抱歉，该内容已删除",
                                            Toast.LENGTH_LONG);
                                }
                            }
                        });
            } catch (Exception e) {
                // Reset when the post call throws so the next tap can send the request again.
                mIsRequsetllove = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the comment id as a JSON body; on success the comment in mCommentBean leaves feedBean,
     * the adapter and the shared map entry for this feed.
     */
    private void requestDeleteComment(long cid) {
        String url = Config.getDeleteVelvaToCircleCommentUrl();
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        LogUtil.i(TAG, "cid:" + cid);
        params.setUseJsonStreamer(true);
        try {
            GStoneHttpClient.create(true).post(mActivity, url, params,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            // Removal uses the stored mCommentBean, so this callback depends on
                            // that field still naming the comment confirmed in the dialog.
                            feedBean.getCommentList().remove(mCommentBean);
                            mCommentAdatper.remove(mCommentBean);
                            VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP
                                    .get(feedID).getCommentList()
                                    .remove(mCommentBean);
                        }

                        @Override
                        public void onFailure(int code, String description) {
                            // Code 1031 is handled like success, dropping the comment from all
                            // three places; other failure codes leave everything unchanged.
                            if (code == 1031) {
                                feedBean.getCommentList().remove(mCommentBean);
                                mCommentAdatper.remove(mCommentBean);
                                VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP
                                        .get(feedID).getCommentList()
                                        .remove(mCommentBean);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the bean in the map shared with VelvaToCircleFeedListFragment, replacing any entry
     * for this id.
     */
    private void updateOptionFeedBean(long feedID,
            VelvaToCircleFeedBean feedBean) {
        VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP.put(feedID,
                feedBean);
    }

    @Override
    public void onBackPressed() {
        // Publishes the current feedBean, likes and comments included, to the map the feed list
        // reads, then finishes without calling the base back handling.
        updateOptionFeedBean(feedID, feedBean);
        finish();
    }

    private void feedback() {
        Intent intent = new Intent();
        intent.putExtra("feed", feedBean);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onLeftCLick() {
        // The title bar's back button takes the same path as the system back key, so both update
        // the shared map.
        onBackPressed();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; the switch below only reacts to this screen's own view ids.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.activity_feed_detail_head_iv:
            setOptionBarHide();
            if (feedBean != null)
                goUsrInfoActivity(feedBean.getUri(), feedBean.getNickName());
            break;

        case R.id.activity_feed_detail_user_name_tv:
            setOptionBarHide();
            if (feedBean != null)
                goUsrInfoActivity(feedBean.getUri(), feedBean.getNickName());
            break;

        case R.id.activity_feed_detail_option_tv:
            // Status 0 means not yet known, so it is derived from the like list: the current
            // user's uri in the list gives 1, otherwise 2. Example: list [A, me] gives status 1
            // and the button reads cancel.
            if (feedBean.getLoveStatus() == 0) {
                int type = 1;
                // 查询是否赞过
                for (VelvaToCircleFeedLoveBean loveBean : feedBean
                        .getLoveList()) {
                    if (loveBean.getUri().equals(
                            AppContext.getCurrentUser().getUri())) {
                        type = 2;
                    }
                }
                if (type == 2) {
                    feedBean.setLoveStatus(1);
                } else {
                    feedBean.setLoveStatus(2);
                }
            }
            if (feedBean.getLoveStatus() == 1) {
                feedOptionLoveTv.setText("取消");
            } else {
                feedOptionLoveTv.setText("点赞");
            }
            // The option button toggles the bar: visible becomes gone and any other state becomes
            // visible.
            if (optionBarRl.getVisibility() == View.VISIBLE) {
                optionBarRl.setVisibility(View.GONE);
            } else {
                optionBarRl.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.feed_option_love_tv:
            setOptionBarHide();
            // Taps within 1000 ms of the last accepted one are dropped; the like or cancel type is
            // recomputed from the like list rather than from love status.
            if (System.currentTimeMillis() - clickLoveTime > 1000) {
                clickLoveTime = System.currentTimeMillis();
                List<VelvaToCircleFeedLoveBean> loveList = feedBean
                        .getLoveList();
                int type = 1;
                // 查询是否赞过
                for (VelvaToCircleFeedLoveBean loveBean : loveList) {
                    if (loveBean.getUri().equals(
                            AppContext.getCurrentUser().getUri())) {
                        type = 2;
                    }
                }
                requestFeedLove(type);
            }
            break;

        case R.id.feed_option_comment_tv:
            setOptionBarHide();
            // Only feed_id is passed, so the comment screen writes a top-level comment; replies
            // also send the target comment's id and nickname.
            Intent commentIntent = new Intent(mActivity,
                    CircleCommentActivity.class);
            commentIntent.putExtra("feed_id", feedID);
            mActivity.startActivityForResult(commentIntent,
                    FEED_DETAIL_GO_WRITE_COMMENT_REQUEST_CODE);
            break;
        case R.id.feed_option_forward_tv:
            setOptionBarHide();
            // Kept in a field because the default branch of onActivityResult hands sign-in results
            // to this object's SSO handler.
            umShare = new UMShare(mActivity,1);
            String url = Config.getShareUrl(1, String.valueOf(feedBean.getFeedId()));
            // Falls back to fixed text when the post has no content; the title combines the
            // author's nickname with a fixed suffix.
            String content =TextUtils.isEmpty(feedBean.getContent()) ? "分享了图片" : feedBean.getContent();
            int icon = R.drawable.app_icon_for_share_exp;
            String title = feedBean.getNickName() + "的绿石圈动态";
            umShare.setShareContent(content, title, url, umShare.makeUmImage(
                    this, icon, "", "", "", 100));
            umShare.share();
            break;
        default:
            break;
        }
    }

    /**
     * make comment option bar hide
     */
    private void setOptionBarHide() {
        // Only changes the bar when it is visible, so calling it on every touch or click is
        // harmless.
        if (optionBarRl.getVisibility() == View.VISIBLE) {
            optionBarRl.setVisibility(View.GONE);
        }
    }

    /**
     * A uri starting with "e" opens LawyerActivity with the rest parsed as an int, so "e42" gives
     * id 42 and a non-numeric rest throws NumberFormatException. Any other uri opens
     * ContactsOperationActivity with a ContactInfo: a local buddy found for the current user is
     * marked registered and in the friend list, otherwise a new one is built from the uri and
     * nickname and marked not a friend.
     */
    private void goUsrInfoActivity(String uri, String nickName) {
        Intent intent;
        if (uri.startsWith("e")) {
            intent = new Intent(this, LawyerActivity.class);
            intent.putExtra("id", Integer.parseInt(uri.substring(1)));
        } else {
            intent = new Intent(this, ContactsOperationActivity.class);
            ContactInfo contactInfo = LocalDataManager.getInstance(this)
                    .queryContactBuddyByUri(
                            AppContext.getCurrentUser().getUid(), uri);
            if (contactInfo != null) {
                contactInfo.setRegistered(true);
                contactInfo.setInFriendList(true);
            } else {
                contactInfo = new ContactInfo();
                contactInfo.setUsr_uri(uri);
                contactInfo.setName(nickName);
                contactInfo.setRegistered(true);
                contactInfo.setInFriendList(false);
            }
            intent.putExtra("ContactInfo", contactInfo);
        }
        startActivity(intent);
    }

    /**
     * Handed to FeedPictureAdapter, which only calls onClickNewsPicture; the other callbacks exist
     * to satisfy the shared listener type and have no body.
     */
    private VelvaToCircleFeedAdapter.VelvaToCircleFeedOnClickListener newsOnClickListener = new VelvaToCircleFeedAdapter.VelvaToCircleFeedOnClickListener() {

        @Override
        public void onClickUserHead(VelvaToCircleFeedBean feedBean) {

        }

        @Override
        public void onClickUserName(VelvaToCircleFeedBean feedBean) {

        }

        @Override
        public void onClickItem(VelvaToCircleFeedBean feedBean, int position) {

        }

        @Override
        public void onClickNewsPicture(ArrayList<String> pictureUrls,
                int position) {
            // Opens the photo viewer with the full picture list and the tapped index after closing
            // the option bar.
            optionBarRl.setVisibility(View.GONE);
            Intent intent = new Intent(mActivity, BigPhotoActivity.class);
            intent.putExtra("photo_type", 3);
            intent.putExtra("photo_position", position);
            intent.putExtra("photo_path_list", pictureUrls);
            startActivity(intent);
        }

        @Override
        public void onClickLookAll(VelvaToCircleFeedBean feedBean) {

        }

        @Override
        public void onClickDelete(VelvaToCircleFeedBean feedBean,
                int position) {

        }

        @Override
        public void onClickMore(VelvaToCircleFeedBean feedBean) {

        }

        @Override
        public void onClickPhotoView(VelvaToCircleFeedBean feedBean,
                int position) {

        }

        @Override
        public void onClickOptionLove(VelvaToCircleFeedBean feedBean,
                int position) {

        }

        @Override
        public void onClickOptionComment(VelvaToCircleFeedBean feedBean,
                int position) {

        }

        @Override
        public void onClickOptionForward(VelvaToCircleFeedBean feedBean) {

        }
    };

    /**
     * Grid adapter for the post's picture names; each row reads the image's width and height
     * through ParserCustomFileName to size and pick its remote URL.
     */
    class FeedPictureAdapter extends BaseListAdapter<String> {
        private VelvaToCircleFeedAdapter.VelvaToCircleFeedOnClickListener onPictureClick;
        /**
         * True when the post has exactly one picture; then the row takes a computed size instead
         * of the fixed grid height.
         */
        private boolean                             mIsOne = false;
        private ArrayList<String>                   pictureUrls;

        public FeedPictureAdapter(Context ctx,
                ArrayList<String> pictureUrls,
                boolean isOne,
                VelvaToCircleFeedAdapter.VelvaToCircleFeedOnClickListener onPictureClick) {
            super(ctx);
            this.onPictureClick = onPictureClick;
            this.pictureUrls = pictureUrls;
            mIsOne = isOne;
        }

        @Override
        protected View createConvertView(final int position, ViewGroup parent) {
            // Inflated with the grid as parent but not attached, so the grid's layout params apply
            // to the row.
            return LayoutInflater
                    .from(mActivity)
                    .inflate(R.layout.item_feed_picture_gv, parent, false);
        }

        @Override
        protected void freshConvertView(final int position, View convertView,
                ViewGroup parent) {
            final SimpleDraweeView itemIv = (SimpleDraweeView) convertView
                    .findViewById(R.id.item_feed_picture_iv);

            // Default size: full cell width and the fixed feed_picture_height dimension, used
            // as-is for multi-picture grids.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                            mActivity.getResources().getDimensionPixelSize(
                                    R.dimen.feed_picture_height));

            ParserCustomFileName parserFileName = new ParserCustomFileName(
                    getItem(position));
            int width = parserFileName.getImgWidth();
            int height = parserFileName.getImgHeight();
            // Scaled width and height for the image under the given dp limits; only the
            // single-picture layout uses these values.
            int[] swh = GstoneUtil.getScaleWidthAndHeight(mActivity, 1000,
                    width, height, AndroidUtil.dip2px(mActivity, 180),
                    AndroidUtil.dip2px(mActivity, 180),
                    AndroidUtil.dip2px(mActivity, 80),
                    AndroidUtil.dip2px(mActivity, 80),
                    AndroidUtil.dip2px(mActivity, 150),
                    AndroidUtil.dip2px(mActivity, 150),
                    AndroidUtil.dip2px(mActivity, 50),
                    AndroidUtil.dip2px(mActivity, 50));
            if (mIsOne) {
                lp.width = swh[0];
                lp.height = swh[1];
                // Integer division tests for extreme shapes: 1200x200 gives 6, above 5, so a fixed
                // square size replaces the scaled one, while 1000x200 gives exactly 5 and keeps
                // it. Requiring both sides above zero avoids division by zero.
                if (width > 0
                        && height > 0
                        && ((width / height > 5) || (height / width > 5))) {
                    lp.width = GstoneUtil.getMappingScreenSize(mActivity, 1000,
                            AndroidUtil.dip2px(mActivity, 180),
                            AndroidUtil.dip2px(mActivity, 150));
                    lp.height = GstoneUtil.getMappingScreenSize(mActivity, 1000,
                            AndroidUtil.dip2px(mActivity, 180),
                            AndroidUtil.dip2px(mActivity, 150));
                }
            }
            // The same ratio test picks the URL: extreme shapes go through the compress service at
            // 300 by 300, all others through the transfer service with a fixed size and quality
            // suffix.
            String url = getItem(position);
            // very long or very tall pictures go through the compress service
            if (width > 0
                    && height > 0
                    && ((width / height > 5) || (height / width > 5))) {
                url = "http://compress.app.example/data/imgcompress?on=" + url + "&w=300&h=300";
            } else {
                url = "http://transfer.app.example/" + url + "@0e_300w_1l_70Q.jpg";
            }
            itemIv.setLayoutParams(lp);
            LogUtil.i(TAG, "url:" + url);

            // Allows local thumbnail previews, and FULL_FETCH as the lowest level lets the
            // pipeline go to the network when no cached copy exists.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            // Passing the view's old controller lets Fresco reuse it when grid rows are recycled
            // instead of building a new one each bind.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco
                    .newDraweeControllerBuilder()
                    .setOldController(itemIv.getController())
                    .setImageRequest(request)
                    .build();
            itemIv.setController(controller);
            // Set again on each bind so the listener captures this row's position; the option bar
            // closes before the callback runs.
            itemIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onPictureClick != null) {
                        optionBarRl.setVisibility(View.GONE);
                        onPictureClick.onClickNewsPicture(pictureUrls, position);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
        case FeedDetailActivity.FEED_DETAIL_GO_WRITE_COMMENT_REQUEST_CODE:
            // Flagged before the request so the detail callback scrolls to the new comment area
            // after rebuilding the list.
            mIsWriteComment = true;
            requestFeedDetail(feedBean.getFeedId());
            break;
        default:
            // Any other code is treated as a share sign-in result; umShare is only assigned when
            // the forward button was tapped, and a null handler means the code is not one of the
            // share library's.
            UMSsoHandler ssoHandler = umShare.getmController().getConfig()
                    .getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            break;
        }

    }
}
