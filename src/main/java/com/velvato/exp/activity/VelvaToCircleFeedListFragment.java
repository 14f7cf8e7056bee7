/*
 * Shows a paged, pull-to-refresh list of posts, either for one channel with a tag header (newest
 * or hot order) or for one user's own posts, chosen by the "type" argument. onActivityCreated
 * builds the header, fills the adapter from the local cache keyed by order and mTagIndex, then
 * calls onRefresh. onRefresh and onLoadMore set isRefresh and call loadNetData, whose response
 * either replaces or extends the adapter. Static state is shared with other screens:
 * OPTION_FEED_BEAN_MAP, the tag fields of VelvaToCircleFragment and the NewCircleMessageActivity
 * maps are read back in onResume to sync comments and likes. mRequestSeq makes only the newest
 * feed response take effect.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.CircleNotice;
import com.velvato.common.data.SpecialtyChannelData;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UMShare;
import com.velvato.common.utils.UnitUtils;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.exp.R;
import com.velvato.exp.adapter.FeedTagAdapter;
import com.velvato.exp.adapter.VelvaToCircleFeedAdapter;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedBean;
import com.velvato.exp.data.VelvaToCircleFeedLoveBean;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.helper.GoToFeedDetailActivityHelper;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.MyGridView;
import com.velvato.exp.widget.TipsDialog;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绿石圈
 */
public class VelvaToCircleFeedListFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * The type argument: TYPE_MINE selects the single-user header and URL, and initData also
     * copies the type into order, so TYPE_NEW and TYPE_HOT double as the "o" sort value and as a
     * cache key.
     */
    public static final int TYPE_NEW = 0;// 最新
    public static final int TYPE_HOT = 1;// 热门
    public static final int TYPE_MINE = 2;// 我的动态
    public static final int FEED_LIST_GO_FEED_DETAIL_REQUEST_CODE = 33;

    private String TAG = VelvaToCircleFeedListFragment.class.getSimpleName();
    /**
     * 选中的 频道id 列表
     */
    private ArrayList<Integer> channelList = new ArrayList<Integer>();

    private boolean mIsFirst = true;
    /**
     * Window bounds from initView; setTagMember uses its right edge as the screen width in pixels.
     */
    private Rect scrRect;
    private XListView mListView;
    public VelvaToCircleFeedAdapter mFeedAdapter;
    private FeedTagAdapter mFeedTagAdapter;
    private ImageView mBackIv;
    private boolean mIsVisibleToUser;
    private int currentPosition = 0;
    /**
     * Page size, sent as "c"; a page shorter than this tells loadNetData there are no more pages.
     */
    private int count = 10; // 每次加载的消息条数

    /**
     * Assigned in onActivityCreated before initView, so getCircleNotice and
     * goNewCircleMessageActivity can rely on it afterwards.
     */
    private LocalDataManager mLocalDataManager = null;
    /**
     * 新消息的布局
     */
    private LinearLayout llNewMsgRender;
    private TextView tvNewMsgAmount;
    private SimpleDraweeView civNewMsgAvator;

    /**
     * 排序：0- 最新；1-热门
     */
    private int order = 0;
    /**
     * Id of the last post in the most recently applied page; loadMore sends it as "fid" so the
     * server continues after it, while a refresh sends 0 instead.
     */
    private long feedId = 0;
    /**
     * True from onRefresh until stopListViewRequest, false on onLoadMore; loadNetData reads it
     * both when building the URL and when the response arrives, to choose replace or append.
     */
    private boolean isRefresh = false;
    /**
     * Incremented for each feed request; only the response of the latest request is applied.
     */
    private int mRequestSeq = 0;
    // 最新
    private List<VelvaToCircleFeedBean> mNewsList;
    private VelvaToCircleFeedBean feedBean;
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private TipsDialog deleteDialog;

    // 绿石圈头部
    private SimpleDraweeView mCircleUserHeadIv;
    private FrameLayout mCircleCertifyFl;
    private TextView mCircleUserNameTv, mCircleUserPhoneIv;
    private ImageView mCircleBackIv;
    private Activity mActivity;
    /**
     * 绿石圈频道tag
     */
    private RelativeLayout mTagRl;// 频道rl
    private MyGridView mTagGv;// 频道gv
    private TextView mMoreTagTv;// 更多tagtv
    /**
     * Channel index used as the key for the local feed cache, together with order. It is kept in
     * step with VelvaToCircleFragment.FEED_TAG in onClickIcon and onHiddenChanged.
     */
    private int mTagIndex = 0;
    /**
     * Cache snapshot loaded in initData and handed to NewCircleMessageActivity; later network
     * pages do not update it.
     */
    private ArrayList<VelvaToCircleFeedBean> feedBeans;

    // 绿石圈认证
    private FrameLayout mNewCertifyFl;

    // 频道监听
    private FeedTagAdapter.FeedTagOnClickListener mFeedTagOnClickListener = new FeedTagAdapter.FeedTagOnClickListener() {

        // Every channel is unchecked first so that at most one ends up checked; a channel of type
        // 1 opens a group chat instead of switching the feed.
        @Override
        public void onClickIcon(SpecialtyChannelData mChannelData) {
            // 界面编辑的频道Icon点击的时候修改GridView的item
            for (SpecialtyChannelData data : mFeedTagAdapter.getList()) {
                data.setCheck(false);
            }
            LogUtil.i(TAG, "点击绿石圈频道");
            if (mChannelData.getType() == 1) {
                createChatGroup(AppContext.getCurrentUser().getUri(), null, 4);
            } else {
                mChannelData.setCheck(true);
                // The static FEED_TAG is what loadNetData sends as "t" and what onHiddenChanged
                // compares against, so it and mTagIndex are set together to keep the cache key and
                // the request in step.
                VelvaToCircleFragment.FEED_TAG = mChannelData.getIndex();
                mTagIndex = mChannelData.getIndex();
                mFeedTagAdapter.notifyDataSetChanged();
                // Scroll to the top, then stopListViewRequest clears the indicators and isRefresh
                // before onRefresh starts; the earlier request's answer is dropped by the sequence
                // check.
                mListView.setSelection(0);
                stopListViewRequest();
                onRefresh();
            }
        }
    };

    // 被操作过的动态，按动态id保存，返回列表时用来同步评论和点赞
    public static LongSparseArray<VelvaToCircleFeedBean> OPTION_FEED_BEAN_MAP = new LongSparseArray<VelvaToCircleFeedBean>();

    /**
     * Row callbacks from the adapter. Those that lead to another screen or change a post first
     * store the bean in OPTION_FEED_BEAN_MAP under its id, so onResume can copy its comment and
     * like lists back into the list row.
     */
    private VelvaToCircleFeedAdapter.VelvaToCircleFeedOnClickListener newsOnClickListener = new VelvaToCircleFeedAdapter.VelvaToCircleFeedOnClickListener() {

        @Override
        public void onClickUserHead(VelvaToCircleFeedBean feedBean) {
            goUsrInfoActivity(feedBean);
        }

        @Override
        public void onClickUserName(VelvaToCircleFeedBean feedBean) {
            goUsrInfoActivity(feedBean);
        }

        @Override
        public void onClickItem(VelvaToCircleFeedBean feedBean, int position) {

            // Stored before leaving so that, on return, onResume copies this entry's comment and
            // like lists onto the row with the same id.
            OPTION_FEED_BEAN_MAP.put(feedBean.getFeedId(), feedBean);
            new GoToFeedDetailActivityHelper(getActivity(), VelvaToCircleFeedListFragment.this, feedBean.getFeedId(),
                    GoToFeedDetailActivityHelper.FROM_CIRCLE_LIST_FRAGMENT).gotoFeedDetail();
        }

        @Override
        public void onClickNewsPicture(ArrayList<String> newsPictuerInfoBeans, int position) {
            // Extras for the photo viewer: a type value, the tapped index into the URL list, a
            // placeholder drawable and the URL list itself.
            Intent intent = new Intent(getActivity(), BigPhotoActivity.class);
            intent.putExtra("photo_type", 3);
            intent.putExtra("photo_position", position);
            intent.putExtra("photo_default_resid", R.drawable.default_image);
            intent.putExtra("photo_path_list", newsPictuerInfoBeans);
            startActivity(intent);

        }

        @Override
        public void onClickLookAll(VelvaToCircleFeedBean feedBean) {

        }

        @Override
        public void onClickDelete(final VelvaToCircleFeedBean feedBean, int position) {
            // 删除
            OPTION_FEED_BEAN_MAP.put(feedBean.getFeedId(), feedBean);
            // Any button press dismisses the dialog; only the confirm button id goes on to send
            // the delete request.
            deleteDialog = new TipsDialog(getActivity(), R.style.PayStyleDialog, "确定删除吗？", true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    switch (v.getId()) {
                        case R.id.btn_tip_ok:
                            requestFeedDelete(feedBean);
                            break;

                        default:
                            break;
                    }
                }
            });
            deleteDialog.show();
            currentPosition = position;
        }

        @Override
        public void onClickMore(final VelvaToCircleFeedBean feedBean) {
            // 点击更多
            List<VelvaToCircleCommentBean> commentBeanList = feedBean.getCommentList();
            VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();
            commentBean.setNickName("新人");
            commentBean.setContent("新增评论");
            commentBeanList.add(commentBean);
            mFeedAdapter.notifyDataSetChanged();
        }

        // Chooses like (1) or unlike (2) by scanning the like list for the current user's uri; for
        // example, likes by users A and the current user give 2. requestFeedLove updates the list
        // only after the server answers.
        @Override
        public void onClickOptionLove(VelvaToCircleFeedBean feedBean, int position) {
            // 点赞：1-点赞，2-取消点赞
            OPTION_FEED_BEAN_MAP.put(feedBean.getFeedId(), feedBean);
            int type = 1;
            List<VelvaToCircleFeedLoveBean> loveList = feedBean.getLoveList();
            for (VelvaToCircleFeedLoveBean loveBean : loveList) {
                if (loveBean.getUri().equals(AppContext.getCurrentUser().getUri())) {
                    type = 2;
                }
            }
            requestFeedLove(type, feedBean);
        }

        @Override
        public void onClickOptionComment(VelvaToCircleFeedBean feedBean, int position) {
            // 评论
            OPTION_FEED_BEAN_MAP.put(feedBean.getFeedId(), feedBean);
            Intent commentIntent = new Intent(getActivity(), CircleCommentActivity.class);
            commentIntent.putExtra("feed_id", feedBean.getFeedId());

            getActivity().startActivity(commentIntent);

        }

        @Override
        public void onClickOptionForward(VelvaToCircleFeedBean feedBean) {
            // The share link is built from the post id; title and text come from the nick name and
            // content.
            String targetUrl = Config.getShareUrl(1, String.valueOf(feedBean.getFeedId()));
            String title = null;
            String content = null;

            // A null or empty text body is replaced by a fixed "shared a picture" line so the
            // share always has text.
            if (feedBean.getContent() == null || feedBean.getContent().equals("")) {
                content = "分享了图片";
            } else {
                content = feedBean.getContent();
            }

            int imageResId = -1;
            title = feedBean.getNickName() + "的绿石圈动态";
            imageResId = R.drawable.app_icon_for_share_exp;
            // mActivity is set in onAttach; sharing is skipped when it is null.
            if (mActivity != null) {
                UMShare share = new UMShare(mActivity, 1);
                share.setShareContent(content, title, targetUrl,
                        share.makeUmImage(getActivity(), imageResId, "", "", "", 100));
                share.share();

            }

        }

        @Override
        public void onClickPhotoView(VelvaToCircleFeedBean feedBean, int position) {
            // Only the first picture URL is passed, together with the adapter's position.
            ArrayList<String> led = new ArrayList<String>();
            led.add(feedBean.getPictureUrls().get(0));
            IntentUtils.goPhotoViewerActivity(getActivity(), position, led);
        }
    };

    /**
     * Stores every value in the argument Bundle, which the getters below read back; the Fragment
     * framework keeps arguments across recreation.
     */
    public static VelvaToCircleFeedListFragment newInstance(int type, String uri, String name, String headPath,
                                                               boolean isCertified, int fromWhere) {
        VelvaToCircleFeedListFragment newsListFragment = new VelvaToCircleFeedListFragment();
        Bundle typeBundle = new Bundle();
        typeBundle.putInt("type", type);
        typeBundle.putString("uri", uri);
        typeBundle.putString("name", name);
        typeBundle.putString("head_path", headPath);
        typeBundle.putBoolean("is_certified", isCertified);
        typeBundle.putInt("fromWhere", fromWhere);
        newsListFragment.setArguments(typeBundle);

        return newsListFragment;
    }

    /**
     * Same as the full form with fromWhere set to -1.
     */
    public static VelvaToCircleFeedListFragment newInstance(int type, String uri, String name, String headPath,
                                                               boolean isCertified) {
        return newInstance(type, uri, name, headPath, isCertified, -1);
    }

    /**
     * The getters read getArguments(), which is null for an instance not made through newInstance,
     * so calling them then throws.
     */
    public int getType() {
        Bundle arguments = getArguments();
        return arguments.getInt("type");
    }

    public String getCircleUri() {
        Bundle arguments = getArguments();
        return arguments.getString("uri");
    }

    public String getCircleName() {
        Bundle arguments = getArguments();
        return arguments.getString("name");
    }

    public String getCircleHeadPath() {
        return getArguments().getString("head_path");
    }

    public boolean isCertified() {
        return getArguments().getBoolean("is_certified");
    }

    public int getFromWhere() {
        return getArguments().getInt("fromWhere");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_green_stone_circle_feed_list, container, false);
        return view;
    }

    /**
     * Runs after onCreateView, so getView() is ready for initView; initView must come before
     * initData because initData uses mListView and the tag adapter that initView creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLocalDataManager = LocalDataManager.getInstance(getActivity());
        initView();
        initData();
    }

    /**
     * Reads unread notice messages of type 15 from the local store and turns their attributes into
     * CircleNotice objects. The count and the first notice's avatar fill the new-message strip;
     * then one notice per post is merged into the matching post in the adapter unless an equal
     * comment or like is already there. Any exception aborts the rest of the method.
     */
    public void getCircleNotice() {
        try {
            ArrayList<EMMessage> circleNoticeMessage = mLocalDataManager
                    .queryNoticeMessageUnreadByNoticeType(15);

            List<CircleNotice> list = new ArrayList<CircleNotice>();
            for (int i = 0; i < circleNoticeMessage.size(); i++) {
                EMMessage message = circleNoticeMessage.get(i);
                CircleNotice circleNotice = new CircleNotice();
                circleNotice.setCommentType(message.getIntAttribute("ct", 0));
                circleNotice.setFeedId(message.getIntAttribute("fid", 0));
                circleNotice.setHasRead(0);
                circleNotice.setNotifyType(message.getIntAttribute("nt", 0));
                circleNotice.setUri(message.getStringAttribute("u", ""));
                circleNotice.setFeedContent(message.getStringAttribute("fc", ""));
                // The "cts" attribute is parsed with Long.parseLong; a non-numeric value throws
                // here and the outer catch skips every remaining step.
                circleNotice.setCommentTime(Long.parseLong(message.getStringAttribute("cts", "0")));
                circleNotice.setName(message.getStringAttribute("cnm", ""));
                circleNotice.setCommentContent(message.getStringAttribute("cc", ""));
                circleNotice.setCurrentUserUri(AppContext.getCurrentUser().getUri());
                circleNotice.setHeadPath(message.getStringAttribute("p", ""));
                circleNotice.setCertifiStatus(message.getIntAttribute("sts", 0));
                list.add(circleNotice);
            }

            int noticeAmount = list.size();
            // Null until initView has run; the merge below still runs without it.
            if (llNewMsgRender != null) {
                if (noticeAmount > 0) {
                    llNewMsgRender.setVisibility(View.VISIBLE);
                    // mTagRl exists only in the channel header, so the single-user mode never
                    // touches it.
                    if (getType() != TYPE_MINE) {
                        mTagRl.setVisibility(View.VISIBLE);
                    }

                    tvNewMsgAmount.setText(String.valueOf(noticeAmount));
                    // The avatar and badge come from the first notice in the order the query
                    // returned them.
                    civNewMsgAvator.setImageURI(GstoneUtil.getHeadUri(list.get(0).getHeadPath()));

                    mNewCertifyFl.setVisibility(View.GONE);
                    // Badge frame is hidden first and shown only when the first notice's status is
                    // 2.
                    if (list.get(0).getCertifiStatus() == 2) {
                        mNewCertifyFl.setVisibility(View.VISIBLE);
                    }

                } else {
                    llNewMsgRender.setVisibility(View.GONE);
                    if (getType() != TYPE_MINE) {
                        mTagRl.setVisibility(View.GONE);
                    }
                }
            }
            // Distinct post ids in first-seen order; notices for posts 7, 9, 7 give [7, 9].
            ArrayList<Long> feedIDList = new ArrayList<Long>();
            for (CircleNotice circleNotice : list) {
                Long feedID = circleNotice.getFeedId();
                if (!feedIDList.contains(feedID)) {
                    feedIDList.add(feedID);
                }
            }

            // For each id only the first notice in list order is kept, so with two notices for
            // post 7 only the earlier one is merged.
            ArrayList<CircleNotice> newestNoticeList = new ArrayList<CircleNotice>();
            for (long feedID : feedIDList) {
                for (CircleNotice circleNotice : list) {
                    if (circleNotice.getFeedId() == feedID) {
                        newestNoticeList.add(circleNotice);
                        break;
                    }
                }
            }
            // Every kept notice is compared with every post in the adapter; only posts currently
            // loaded are updated.
            for (CircleNotice circleNotice : newestNoticeList) {
                for (VelvaToCircleFeedBean velvaToCircleFeedBean : mFeedAdapter.getList()) {
                    if (circleNotice.getFeedId() == velvaToCircleFeedBean.getFeedId()) {
                        // Uris of existing likes and times of existing comments, used to skip
                        // notices that are already shown.
                        HashSet<String> loveUriSet = new HashSet<>();
                        for (VelvaToCircleFeedLoveBean loveBean : velvaToCircleFeedBean.getLoveList()) {
                            loveUriSet.add(loveBean.getUri());
                        }

                        HashSet<Long> commentTimeSet = new HashSet<>();
                        for (VelvaToCircleCommentBean circleCommentBean : velvaToCircleFeedBean.getCommentList()) {
                            commentTimeSet.add(circleCommentBean.getTime());
                        }

                        // Comment type 0 is a comment and is added at the top only when no shown
                        // comment has the same time; the comment id is filled with the post id.
                        if (circleNotice.getCommentType() == 0 && !commentTimeSet.contains(circleNotice.getCommentTime())) {
                            // 评论
                            VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();
                            commentBean.setContent(circleNotice.getCommentContent());
                            commentBean.setNickName(circleNotice.getName());
                            commentBean.setUri(circleNotice.getUri());
                            commentBean.setTime(circleNotice.getCommentTime());
                            commentBean.setCommentId(circleNotice.getFeedId());
                            velvaToCircleFeedBean.getCommentList().add(0, commentBean);
                        } else if (circleNotice.getCommentType() == 1) {
                            // 赞
                            if (!loveUriSet.contains(circleNotice.getUri())) {
                                // A like is added at the front only when that uri has not already
                                // liked the post.
                                VelvaToCircleFeedLoveBean loveBean = new VelvaToCircleFeedLoveBean();
                                loveBean.setNickName(circleNotice.getName());
                                loveBean.setUri(circleNotice.getUri());
                                velvaToCircleFeedBean.getLoveList().add(0, loveBean);
                            }
                        }
                    }
                }
            }
            if (mFeedAdapter != null) {
                mFeedAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Header choice follows the type: the channel header, or the two user headers plus a visible
     * back arrow. setListener must come last because it uses views the header methods create.
     */
    private void initView() {
        // ------------获取屏幕宽高
        scrRect = SysUtils.getWindowRect(getActivity());

        mBackIv = (ImageView) getView().findViewById(R.id.fragment_green_stone_circle_feed_back_iv);
        mListView = (XListView) getView().findViewById(R.id.fragment_green_stone_circle_feed_lv);
        mListView.setXListViewListener(this);
        if (getType() != TYPE_MINE) {
            // 绿石圈频道
            initHeadView();
        } else {
            initMyGstoneCircleHeadView();
            mBackIv.setVisibility(View.VISIBLE);
        }
        setListener();
    }

    /**
     * In channel mode the tag list is a new list holding the same elements as SPECIALTY_LIST, so
     * the check flags set by setTagList land on the shared elements.
     */
    private void initData() {
        if (getType() != TYPE_MINE) {
            // 绿石圈频道
            SpecialtyChannelData mChannelData = new SpecialtyChannelData();
            ArrayList<SpecialtyChannelData> mData = new ArrayList<>(VelvaToCircleFragment.SPECIALTY_LIST);
            setTagList(mData);
        }

        mFeedAdapter = new VelvaToCircleFeedAdapter(getActivity(), newsOnClickListener);
        mListView.setAdapter(mFeedAdapter);
        // Footer starts hidden; pull-to-load and pull-to-refresh are both turned on before the
        // first page arrives.
        mListView.setFooterViewHide();
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setFooterViewHide();
        order = getType();
        mListView.setLastRefreshTime(System.currentTimeMillis());

        // Cached posts for this order and channel show at once; the refresh below replaces them
        // when it answers.
        feedBeans = LocalDataManager.getInstance(getActivity()).queryCircleFeedByTypeAndTag(order, mTagIndex);
        mFeedAdapter.appendData(feedBeans);

        onRefresh();
    }

    // 绿石圈频道head
    private void initHeadView() {
        // Channel tag grid and new-message strip live in one header view that scrolls with the
        // list.
        View headView = View.inflate(getActivity(), R.layout.custom_feed_list_head, null);
        mTagRl = (RelativeLayout) headView.findViewById(R.id.custom_head_list_head_tag_rl);
        mTagGv = (MyGridView) headView.findViewById(R.id.custom_head_list_head_tag_gv);
        mFeedTagAdapter = new FeedTagAdapter(getActivity(), mFeedTagOnClickListener);
        mTagGv.setAdapter(mFeedTagAdapter);
        mMoreTagTv = (TextView) headView.findViewById(R.id.custom_head_list_head_more_tag_tv);

        llNewMsgRender = (LinearLayout) headView.findViewById(R.id.circle_new_msg_render_ll);
        tvNewMsgAmount = (TextView) headView.findViewById(R.id.circle_new_msg_render_amount_tv);
        civNewMsgAvator = (SimpleDraweeView) headView.findViewById(R.id.circle_new_msg_render_civ);
        mNewCertifyFl = (FrameLayout) headView.findViewById(R.id.circle_new_msg_add_certify_fl);

        mListView.addHeaderView(headView);
    }

    // 我的绿石圈
    private void initMyGstoneCircleHeadView() {
        // 绿石圈head
        View headView = View.inflate(getActivity(), R.layout.custom_my_green_stone_circle_head, null);
        mCircleUserHeadIv = (SimpleDraweeView) headView.findViewById(R.id.custum_my_green_stone_cricle_head_user_head_iv);
        mCircleCertifyFl = (FrameLayout) headView.findViewById(R.id.add_certify_fl);
        mCircleUserNameTv = (TextView) headView.findViewById(R.id.custum_my_green_stone_cricle_head_user_name_tv);
        mCircleBackIv = (ImageView) headView.findViewById(R.id.custum_my_green_stone_cricle_head_back_iv);
        // The new-message strip sits in a second header with the same view ids as the channel
        // header, so getCircleNotice and setListener work in both modes.
        View headView2 = View.inflate(getActivity(), R.layout.custom_my_green_stone_circle_head2, null);

        llNewMsgRender = (LinearLayout) headView2.findViewById(R.id.circle_new_msg_render_ll);
        tvNewMsgAmount = (TextView) headView2.findViewById(R.id.circle_new_msg_render_amount_tv);
        civNewMsgAvator = (SimpleDraweeView) headView2.findViewById(R.id.circle_new_msg_render_civ);
        mNewCertifyFl = (FrameLayout) headView2.findViewById(R.id.circle_new_msg_add_certify_fl);

        mCircleUserHeadIv.setImageURI(GstoneUtil.getHeadUri(getCircleHeadPath()));
        // Badge is set visible only when the argument says certified; nothing here hides it.
        if (isCertified()) {
            mCircleCertifyFl.setVisibility(View.VISIBLE);
        }
        mCircleUserNameTv.setText(getCircleName());

        mListView.addHeaderView(headView);
        mListView.addHeaderView(headView2);
    }

    /**
     * Each mode wires only the views its header has: the more-tags link in channel mode, back
     * arrow and avatar for a single user.
     */
    private void setListener() {
        if (getType() != TYPE_MINE) {
            mMoreTagTv.setOnClickListener(this);
        } else {
            mBackIv.setOnClickListener(this);
            mCircleUserHeadIv.setOnClickListener(this);
        }
        llNewMsgRender.setOnClickListener(this);
    }

    /**
     * Places tag views absolutely in mTagRl as a four-column grid. padding is the gap left after
     * two side margins and four items, split into three; e.g. a 1080 px screen at 3 px per dp
     * gives margin 60, width 204 and (1080 - 120 - 816) / 3 = 48, so columns start at 60, 312, 564
     * and 816 before wrapping.
     */
    private void setTagMember() {
        int itemCount = mFeedTagAdapter.getCount();
        int itemMarginTop = UnitUtils.dip2px(getActivity(), 14);
        int itemMarginLeft = UnitUtils.dip2px(getActivity(), 20);
        int itemWidth = UnitUtils.dip2px(getActivity(), 68);
        int padding = (scrRect.right - itemMarginLeft * 2 - itemWidth * 4) / 3;
        int itemX = itemMarginLeft, itemY = itemMarginTop, itemHeight = 0;

        // When the item count leaves one item alone in the last row, the container padding is
        // cleared.
        if (1 == itemCount % 4) {
            mTagRl.setPadding(0, 0, 0, 0);
        }

        for (int i = 0; i < itemCount; i++) {
            View oldView = null;
            // Existing children are passed as convert views so views are reused instead of added
            // again.
            if (mTagRl.getChildCount() > i)
                oldView = mTagRl.getChildAt(i);

            View itemView = mFeedTagAdapter.getView(i, oldView, mTagRl);

            // Height is measured once, from the first item, and applied to every item.
            if (itemHeight == 0) {

                if (itemView.getMeasuredHeight() == 0) {
                    itemView.measure(itemWidth, 0);
                }

                itemHeight = itemView.getMeasuredHeight();
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = itemX;
            params.topMargin = itemY;
            params.width = itemWidth;
            params.height = itemHeight;

            itemView.setLayoutParams(params);

            // After every fourth item x returns to the margin and y moves down one row plus the
            // gap.
            if ((i + 1) % 4 == 0) {
                itemX = itemMarginLeft;
                itemY += itemHeight + padding;
            } else {
                itemX += itemWidth + padding;
            }

            // 增加View
            if (oldView == null) {
                mTagRl.addView(itemView);
            }
        }

        // Children beyond the new count are left over from a longer list and are removed.
        if (mTagRl.getChildCount() > itemCount) {
            mTagRl.removeViews(itemCount, mTagRl.getChildCount() - itemCount);
        }

    }

    // 绿石圈频道tag
    public void setTagList(ArrayList<SpecialtyChannelData> mData) {
        LogUtil.i(TAG, "setTagList");
        for (SpecialtyChannelData data : mData) {
            data.setCheck(data.getIndex() == mTagIndex);
        }
        mFeedTagAdapter.clear();
        mFeedTagAdapter.appendData(mData);
    }

    /**
     * Each call takes a new sequence number; only callbacks carrying the latest number act. A
     * refresh asks from "fid=0", a load-more from the last id, e.g. "fid=123" after a page ending
     * with post 123. The single-user URL filters by the circle uri, the channel URL by FEED_TAG
     * and order.
     */
    private void loadNetData() {
        GStoneHttpClient client = GStoneHttpClient.create(true);
        final int requestSeq = ++mRequestSeq;
        String url = null;
        if (getType() == TYPE_MINE) {
            url = Config.getVelvaToCircleFeedUrl() + "&f=" + getCircleUri() + "&c=" + count + "&fid="
                    + (isRefresh ? 0 : feedId);
        } else {
            url = Config.getVelvaToCircleFeedUrl() + "&t=" + VelvaToCircleFragment.FEED_TAG + "&o=" + order + "&c=" + count
                    + "&fid=" + (isRefresh ? 0 : feedId);
        }

        try {
            client.get(getActivity(), url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    // A newer request has started since this one, so its answer is ignored and the
                    // newer one's indicators stay untouched.
                    if (requestSeq != mRequestSeq) {
                        return;
                    }
                    mIsFirst = false;
                    LogUtil.i(TAG, "onSuccess");
                    try {
                        List<VelvaToCircleFeedBean> feedBeanList = new ArrayList<VelvaToCircleFeedBean>();
                        // The body must hold an object "r" with an array "fl"; if either is
                        // missing a JSONException skips the whole page.
                        JSONObject resultObject = json.getJSONObject("r");
                        JSONArray array = resultObject.getJSONArray("fl");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            VelvaToCircleFeedBean feedBean = new VelvaToCircleFeedBean();

                            feedBean.setFeedId(jsonObject.optLong("fid"));
                            feedBean.setContent(jsonObject.optString("content"));
                            feedBean.setUri(jsonObject.optString("uri"));
                            feedBean.setTime(jsonObject.optLong("ts"));
                            feedBean.setNickName(jsonObject.optString("nm"));
                            feedBean.setHeadPath(jsonObject.optString("p"));
                            feedBean.setCertifiStatus(jsonObject.optInt("sts"));
                            feedBean.setLoveStatus(0);

                            // 记录最后一条ID
                            if (i == array.length() - 1) {
                                feedId = feedBean.getFeedId();
                            }
                            // "il" is read with getJSONArray, so a post without it throws and ends
                            // parsing of the page; "cl" and "rl" below are checked with has and
                            // may be absent.
                            JSONArray pictureArray = jsonObject.getJSONArray("il");
                            ArrayList<String> pictureUris = new ArrayList<String>();
                            if (pictureArray.length() > 0) {
                                for (int j = 0; j < pictureArray.length(); j++) {
                                    pictureUris.add(pictureArray.optString(j));
                                }
                            }
                            feedBean.setPictureUrls(pictureUris);

                            List<VelvaToCircleCommentBean> commentBeanList = new ArrayList<VelvaToCircleCommentBean>();
                            if (jsonObject.has("cl")) {
                                JSONArray commentArray = jsonObject.getJSONArray("cl");
                                for (int j = 0; j < commentArray.length(); j++) {
                                    JSONObject itemObject = commentArray.getJSONObject(j);
                                    VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();

                                    commentBean.setNickName(itemObject.optString("nm"));
                                    commentBean.setUri(itemObject.optString("uri"));
                                    commentBean.setTime(itemObject.optLong("ts"));
                                    commentBean.setContent(itemObject.optString("c"));
                                    commentBean.setCommentId((itemObject.optLong("cid")));
                                    commentBean.setDestinationNickName(itemObject.optString("dnm"));
                                    commentBean.setDestination(itemObject.optLong("d"));
                                    commentBeanList.add(commentBean);
                                }

                            }

                            List<VelvaToCircleFeedLoveBean> loveList = new ArrayList<VelvaToCircleFeedLoveBean>();
                            if (jsonObject.has("rl")) {
                                JSONArray loveArray = jsonObject.getJSONArray("rl");
                                for (int j = 0; j < loveArray.length(); j++) {
                                    JSONObject loveObject = loveArray.getJSONObject(j);
                                    VelvaToCircleFeedLoveBean loveBean = new VelvaToCircleFeedLoveBean();
                                    loveBean.setNickName(loveObject.optString("nm"));
                                    loveBean.setUri(loveObject.optString("uri"));
                                    loveList.add(loveBean);
                                }
                            }

                            feedBean.setCommentList(commentBeanList);
                            feedBean.setLoveList(loveList);

                            feedBeanList.add(feedBean);
                        }

                        LogUtil.i(TAG, "is refresh :" + isRefresh);
                        // On refresh the adapter is cleared first, which also removes the cached
                        // posts shown by initData.
                        if (isRefresh) {
                            mListView.setLastRefreshTime(System.currentTimeMillis());
                            mFeedAdapter.clear();
                            mFeedAdapter.appendData(feedBeanList);
                            mListView.setSelection(0);
                        } else {
                            mFeedAdapter.appendData(feedBeanList);
                        }

                        // A short page marks the end; e.g. count 10 and 7 posts turn pull-to-load
                        // off and hide the footer.
                        if (feedBeanList.size() < count) {
                            mListView.setPullLoadEnable(false);
                            mListView.setFooterViewHide();
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        // An empty refresh shows a message that depends on mode and on whether the
                        // circle uri is the current user's.
                        if (isRefresh) {
                            if (feedBeanList.size() == 0) {
                                mListView.setPullLoadEnable(false);
                                if (getType() != TYPE_MINE) {
                                    mListView.setNoLoadFooterView("当前频道还没有文章", null);
                                } else {
                                    // 自己的
                                    if (AppContext.getCurrentUser().getUri().equals(getCircleUri())) {
                                        mListView.setNoLoadFooterView("您还没有发表文章，快去绿石圈发表吧", null);
                                    } else {
                                        mListView.setNoLoadFooterView("当前用户没有发表文章", null);
                                    }
                                }
                            } else {
                                // Only a non-empty first page in channel mode is cached, replacing
                                // the old rows for this order and channel; load-more pages are
                                // never cached.
                                if (getType() != TYPE_MINE) {
                                    LocalDataManager.getInstance(getActivity()).deleteCircleFeed(order, mTagIndex);
                                    LocalDataManager.getInstance(getActivity()).insertCircleFeed(feedBeanList, order, mTagIndex);
                                }

                            }
                        }

                    } catch (JSONException e) {
                        stopListViewRequest();
                        e.printStackTrace();
                    }

                    // Runs after both the parsed and the failed-parse paths, since the catch above
                    // falls through to here.
                    stopListViewRequest();

                }

                @Override
                public void onFailure(int statusCode, String errMsg) {
                    // The failure callbacks make the same sequence check, so an old failure cannot
                    // stop a newer request's indicators or show its toast.
                    if (requestSeq != mRequestSeq) {
                        return;
                    }
                    LogUtil.i(TAG, "onFailure");
                    ToastUtils.makeText(getActivity(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT);

                    stopListViewRequest();
                }

                @Override
                public void onFailure() {
                    if (requestSeq != mRequestSeq) {
                        return;
                    }

                    stopListViewRequest();
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the post id and the like type. On success an unlike removes the first like whose uri
     * is the current user's and sets status 2; a like inserts the current user at the front and
     * sets status 1, then the adapter redraws.
     */
    private void requestFeedLove(final int type, final VelvaToCircleFeedBean feedBean) {
        String url = Config.getPublishCommentFeedUrl();
        RequestParams params = new RequestParams();
        params.put("fid", feedBean.getFeedId());
        params.put("t", type);
        LogUtil.i(TAG, "fid:" + feedBean.getFeedId() + " | t:" + type);
        params.setUseJsonStreamer(true);
        try {
            GStoneHttpClient httpClient = GStoneHttpClient.create(true);
            httpClient.post(getActivity(), url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject object) {

                    try {
                        Log.v("gstoneCircleCommnet: ", object.toString());
                        List<VelvaToCircleFeedLoveBean> loveBeans = feedBean.getLoveList();
                        if (type != 1) {
                            for (int i = 0; i < loveBeans.size(); i++) {
                                VelvaToCircleFeedLoveBean loveBean = loveBeans.get(i);
                                if (loveBean.getUri().equals(AppContext.getCurrentUser().getUri())) {
                                    loveBeans.remove(loveBean);
                                    break;
                                }
                            }
                            feedBean.setLoveStatus(2);
                        } else {
                            VelvaToCircleFeedLoveBean loveBean = new VelvaToCircleFeedLoveBean();
                            loveBean.setNickName(AppContext.getCurrentUser().getName());
                            loveBean.setUri(AppContext.getCurrentUser().getUri());
                            loveBeans.add(0, loveBean);
                            feedBean.setLoveStatus(1);
                        }
                        mFeedAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(int statusCode, String errMsg) {
                    // Status 1031 gets the content-deleted message; other codes are looked up in
                    // ErrorCode.
                    if (statusCode == 1031) {
                        ToastUtils.makeText(getActivity(), "抱歉，该内容已删除", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT);
                    }
                }

            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the bean is removed from the adapter; when that leaves it empty a refresh loads a
     * fresh page or shows the empty footer.
     */
    private void requestFeedDelete(final VelvaToCircleFeedBean feedBean) {
        String url = Config.getDeleteVelvaToCircleFeedUrl();
        RequestParams params = new RequestParams();
        params.put("fid", feedBean.getFeedId());
        LogUtil.i(TAG, "fid:" + feedBean.getFeedId());
        params.setUseJsonStreamer(true);
        try {
            GStoneHttpClient httpClient = GStoneHttpClient.create(true);
            httpClient.post(getActivity(), url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject object) {

                    try {
                        Log.v("requestFeedDelete: ", object.toString());
                        mFeedAdapter.remove(feedBean);
                        if (mFeedAdapter.isEmpty()) {
                            onRefresh();
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(int statusCode, String errMsg) {
                    ToastUtils.makeText(getActivity(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT);
                }

            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建多人会话群
     *
     * @param hostUri 当前用户uri
     * @param hisUri  对方uri，可为空
     * @param type    群类型，4 为绿石圈
     */
    public void createChatGroup(String hostUri, String hisUri, int type) {
        String url = "https://api.example/exp/CreateGroup.do?v=2.2.2";
        RequestParams params = new RequestParams();
        ArrayList<String> uriList = new ArrayList<String>();
        uriList.add(hostUri);
        if (!TextUtils.isEmpty(hisUri))
            uriList.add(hisUri);

        JSONArray jsonArray = new JSONArray(uriList);
        params.put("ml", jsonArray);
        params.put("t", Integer.valueOf(type));

        params.setUseJsonStreamer(true);
        Log.v("url", url);
        Log.v("params", params.toString());
        try {
            GStoneHttpClient httpClient = GStoneHttpClient.create(true);
            httpClient.post(getActivity(), url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject object) {
                    LogUtil.i(TAG, object.toString());
                    // optLong yields 0 when "gi" is missing, and that 0 is then passed on as the
                    // group id.
                    Long groupId = object.optLong("gi");
                    Log.v("groupId", String.valueOf(groupId));

                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // CLEAR_TOP reuses an existing chat activity in the task instead of stacking a
                    // new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("chatType", 2);
                    intent.putExtra("groupId", String.valueOf(groupId));
                    intent.putExtra("title", "小绿");

                    getActivity().startActivity(intent);
                }

                @Override
                public void onFailure(int statusCode, String errMsg) {
                    LogUtil.i(TAG, errMsg + statusCode);
                    ToastUtils.makeText(getActivity(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT);

                }

            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A uri starting with "e" opens LawyerActivity with the digits after it as an int, e.g. "e42"
     * gives 42; other uris open the contact screen. When fromWhere is 5 and the uri is the
     * circle's own, only a log line is written and nothing opens.
     */
    private void goUsrInfoActivity(VelvaToCircleFeedBean feedBean) {
        // 用户头像
        // 律师
        String uri = feedBean.getUri();
        if (uri.startsWith("e")) {
            if (getFromWhere() == 5 && uri.equals(getCircleUri())) {
                Log.i(TAG, "点击头像");
            } else {
                Intent intent = new Intent(getActivity(), LawyerActivity.class);
                intent.putExtra("id", Integer.parseInt(uri.substring(1)));
                startActivity(intent);
            }
            return;
        } else {
            if (getFromWhere() == 5 && uri.equals(getCircleUri())) {
                Log.i(TAG, "点击头像");
            } else {
                Intent intent = new Intent(getActivity(), ContactsOperationActivity.class);
                LocalDataManager localDataManager = LocalDataManager.getInstance(getActivity());
                // A contact found locally is marked registered and a friend; otherwise a minimal
                // contact with uri and nick name is built and marked not a friend.
                ContactInfo contactInfo = localDataManager.queryContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri);

                if (contactInfo != null) {
                    contactInfo.setRegistered(true);
                    contactInfo.setInFriendList(true);
                } else {
                    contactInfo = new ContactInfo();
                    contactInfo.setUsr_uri(uri);
                    contactInfo.setName(feedBean.getNickName());
                    contactInfo.setRegistered(true);
                    contactInfo.setInFriendList(false);
                }

                intent.putExtra("ContactInfo", contactInfo);
                startActivity(intent);
            }
        }

    }

    /**
     * Both entry points only set isRefresh and share loadNetData; the flag must be set before the
     * call because the URL reads it.
     */
    @Override
    public void onRefresh() {
        LogUtil.i(TAG, "onRefresh");
        isRefresh = true;
        loadNetData();
    }

    @Override
    public void onLoadMore() {
        LogUtil.i(TAG, "onLoadMore");
        isRefresh = false;
        loadNetData();
    }

    /**
     * Must run on every response path of the latest request, success or failure. Otherwise the list indicators keep
     * spinning and isRefresh stays true for the next response.
     */
    private void stopListViewRequest() {

        mListView.stopLoadMore();
        mListView.stopRefresh();
        isRefresh = false;
    }

    /**
     * Runs only once the adapter exists. It copies back lists from OPTION_FEED_BEAN_MAP for posts
     * not marked deleted, adds comments and likes that NewCircleMessageActivity recorded by post
     * id, refreshes after a new post, and finally merges unread notices.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        if (mFeedAdapter != null) {
            // 同步未被删除的帖子的评论和点赞
            if (OPTION_FEED_BEAN_MAP != null) {
                LogUtil.i(TAG, OPTION_FEED_BEAN_MAP.toString());
                List<VelvaToCircleFeedBean> mFeedBeans = new ArrayList<VelvaToCircleFeedBean>();
                // Iterates over a copy of the adapter's list.
                mFeedBeans.addAll(mFeedAdapter.getList());
                for (VelvaToCircleFeedBean feedBean : mFeedBeans) {
                    if (OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()) != null && !OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()).isDeleted()) {
                        // The row takes the list objects of the stored bean, not copies, and its
                        // like status is reset to 0.
                        feedBean.setCommentList(OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()).getCommentList());
                        feedBean.setLoveList(OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()).getLoveList());
                        feedBean.setLoveStatus(0);
                    }
                }
            }

            if (NewCircleMessageActivity.newCommentReceived.size() > 0) {
                for (VelvaToCircleFeedBean feedBean : mFeedAdapter.getList()) {
                    if (NewCircleMessageActivity.newCommentReceived.get(feedBean.getFeedId()) != null) {
                        feedBean.getCommentList().add(0, NewCircleMessageActivity.newCommentReceived.get(feedBean.getFeedId()));
                    }
                }
            }
            if (NewCircleMessageActivity.newLoveReceived.size() > 0) {
                for (VelvaToCircleFeedBean feedBean : mFeedAdapter.getList()) {
                    if (NewCircleMessageActivity.newLoveReceived.get(feedBean.getFeedId()) != null) {
                        feedBean.getLoveList().add(0, NewCircleMessageActivity.newLoveReceived.get(feedBean.getFeedId()));
                    }

                }
            }
            mFeedAdapter.notifyDataSetChanged();

            // After a successful post only a newest-order list reacts; clearing the static flag
            // means the first such instance resumed does the refresh.
            if (VelvaToCircleFragment.IS_SEND_FEED_SUCCESS && getType() == TYPE_NEW) {

                VelvaToCircleFragment.IS_SEND_FEED_SUCCESS = false;
                mListView.setSelection(0);
                onRefresh();
            }
            // Runs after the syncs above so its duplicate checks see the lists already copied
            // back.
            getCircleNotice();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_green_stone_circle_feed_back_iv:
                getActivity().finish();
                break;
            case R.id.custom_head_list_head_more_tag_tv:
                // The channel screen receives the index of every entry in SPECIALTY_LIST; it is
                // started through the host activity, so its result goes to the activity's
                // onActivityResult, not to this fragment.
                Intent intent = new Intent(getActivity(), SpecialtyChannelActivity.class);
                channelList.clear();
                if (VelvaToCircleFragment.SPECIALTY_LIST.size() > 0) {
                    for (int i = 0; i < VelvaToCircleFragment.SPECIALTY_LIST.size(); i++) {
                        channelList.add(VelvaToCircleFragment.SPECIALTY_LIST.get(i).getIndex());
                    }
                }

                intent.putIntegerArrayListExtra("checkedChannelList", channelList);
                intent.putExtra("which_page", 1);
                getActivity().startActivityForResult(intent, 134);
                break;
            case R.id.custum_my_green_stone_cricle_head_user_head_iv:
                IntentUtils.goAvatarPhotoViewerActivity(getActivity(), 0, getCircleHeadPath());
                break;
            case R.id.circle_new_msg_render_ll:
                goNewCircleMessageActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Falls back to the cache for the current order and channel when initData has not filled
     * feedBeans.
     */
    private void goNewCircleMessageActivity() {
        Intent intent = new Intent(getActivity(), NewCircleMessageActivity.class);
        if (feedBeans == null) {
            feedBeans = mLocalDataManager.queryCircleFeedByTypeAndTag(order, mTagIndex);
        }
        intent.putExtra("feedbeans", feedBeans);
        startActivity(intent);
    }

    /**
     * tab切换时判断标签是否改变
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mTagIndex != VelvaToCircleFragment.FEED_TAG) {
                mTagIndex = VelvaToCircleFragment.FEED_TAG;
                for (int i = 0; i < mFeedTagAdapter.getCount(); i++) {
                    mFeedTagAdapter.getList().get(i).setCheck(false);
                    if (mTagIndex == mFeedTagAdapter.getList().get(i).getIndex()) {
                        mFeedTagAdapter.getList().get(i).setCheck(true);
                    }
                }
                mFeedTagAdapter.notifyDataSetChanged();
                mListView.setSelection(0);
                onRefresh();
            }

        }

    }

    /**
     * Kept for sharing, which needs a non-null activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
}
