/*
 * Fetches one feed by id from the circle feed-detail URL and builds a VelvaToCircleFeedBean from
 * the first entry of the reply. It then opens FeedDetailActivity with that bean. The constructor
 * stores the activity, fragment, id and origin, and gotoFeedDetail starts the asynchronous
 * request. On success the callback parses the JSON and calls gotoFeedDetailActivity, where the
 * origin value picks who launches the detail screen. Parse and URL errors are only printed, so no
 * screen opens.
 */
package com.velvato.exp.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.activity.FeedDetailActivity;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedBean;
import com.velvato.exp.data.VelvaToCircleFeedLoveBean;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoToFeedDetailActivityHelper {

    private String TAG = "GoToFeedDetailActivityHelper";
    /**
     * These origin values are compared as the literals 0 and 1 in gotoFeedDetailActivity; any
     * other value still fetches the feed but opens nothing.
     */
    public static int FROM_CIRCLE_NOTICE_ACTIVITY = 0;
    public static int FROM_CIRCLE_LIST_FRAGMENT = 1;

    private Activity mActivity;
    private Fragment mFragment;
    private long mFeedId;
    private VelvaToCircleFeedBean mFeedBean;
    private int mFromPage = 0;

    /**
     * Leaves every field at its default: id 0, origin 0, no activity or fragment.
     */
    public GoToFeedDetailActivityHelper(){}
    /**
     * uid is stored as the feed id and sent as the fid query value. mActivity is the context for
     * both the request and the Intent, and mFragment is read only when from is 1.
     */
    public GoToFeedDetailActivityHelper(Activity activity, Fragment fragment, long uid, int from){
        mActivity = activity;
        mFragment = fragment;
        mFeedId = uid;
        mFromPage = from;
    }
    public void gotoFeedDetail(){
        requestFeedDetail(mFeedId, mFromPage);
    }

    private void requestFeedDetail(long uid, final int fromPage){
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            // The id is joined with "&fid=", which assumes the configured URL already has a query
            // part; the callback runs once the reply arrives.
            client.get(mActivity, Config.getVelvaToCircleFeedDetailUrl() + "&fid=" + uid, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    LogUtil.i(TAG,"onSuccess");
                    mFeedBean = new VelvaToCircleFeedBean();
                    // Uses the mFeedId field, not the uid argument; both hold the same value when
                    // the call comes from gotoFeedDetail.
                    mFeedBean.setFeedId(mFeedId);
                    try {
                        // Only the first item of r.fl is read. A missing r, fl, il, uri, ts or nm,
                        // or an empty fl, throws JSONException, so no screen opens.
                        JSONObject  allObj = data.getJSONObject("r");
                        JSONArray jsonArray = allObj.getJSONArray("fl");
                        JSONObject feedObj = jsonArray.getJSONObject(0);
                        JSONArray piArray = feedObj.getJSONArray("il");
                        // p, sts and content are optional and stay unset on the bean when absent.
                        if(feedObj.has("p")){
                            String p = feedObj.optString("p");
                            mFeedBean.setHeadPath(p);
                        }
                        if(feedObj.has("sts")){
                            mFeedBean.setCertifiStatus(feedObj.optInt("sts"));
                        }
                        String uri = feedObj.getString("uri");
                        mFeedBean.setUri(uri);
                        if(feedObj.has("content")){
                            mFeedBean.setContent(feedObj.getString("content"));
                        }
                        mFeedBean.setTime(feedObj.getLong("ts"));
                        mFeedBean.setNickName(feedObj.getString("nm"));

                        // An empty il leaves the bean's picture list unset rather than set to an
                        // empty list.
                        if(piArray.length() > 0){
                            ArrayList<String> pis = new ArrayList<>();
                            for(int i=0; i<piArray.length(); i++){
                                pis.add(piArray.optString(i));
                            }
                            mFeedBean.setPictureUrls(pis);
                        }

                        // The comment and love lists are always set, and they are empty when cl or
                        // rl is missing. Their fields use opt getters, so a missing field becomes
                        // an empty string or 0 instead of failing.
                        List<VelvaToCircleCommentBean>  commentList = new ArrayList<>();
                        if(feedObj.has("cl")) {
                            JSONArray comments = feedObj.getJSONArray("cl");
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject commentObject = comments.getJSONObject(i);

                                VelvaToCircleCommentBean commentBean = new VelvaToCircleCommentBean();
                                commentBean.setNickName(commentObject.optString("nm"));
                                commentBean.setUri(commentObject.optString("uri"));
                                commentBean.setTime(commentObject.optLong("ts"));
                                commentBean.setContent(commentObject.optString("c"));
                                commentBean.setCommentId(commentObject.optLong("cid"));
                                commentBean.setDestinationNickName(commentObject.optString("dnm"));
                                commentBean.setDestination(commentObject.optLong("d"));
                                commentBean.setHeadPath(commentObject.optString("p"));
                                commentBean.setCertifiStatus(commentObject.optInt("sts"));
                                commentList.add(commentBean);
                            }
                        }
                        ArrayList<VelvaToCircleFeedLoveBean>  loveList = new ArrayList<>();
                        if(feedObj.has("rl")) {
                            JSONArray loves = feedObj.getJSONArray("rl");
                            for (int i = 0; i < loves.length(); i++) {
                                JSONObject loveObject = loves.getJSONObject(i);

                                VelvaToCircleFeedLoveBean loveBean = new VelvaToCircleFeedLoveBean();
                                loveBean.setNickName(loveObject.optString("nm"));
                                loveBean.setUri(loveObject.optString("uri"));
                                loveBean.setHeadPath(loveObject.optString("p"));
                                loveBean.setCertifiStatus(loveObject.optInt("sts"));
                                loveList.add(loveBean);
                            }
                        }
                        mFeedBean.setCommentList(commentList);
                        mFeedBean.setLoveList(loveList);

                        gotoFeedDetailActivity(mFeedBean, fromPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String errMsg) {
                    // Only failure code 1031 shows a long toast; every other failure is silent.
                    if(code == 1031){
                        ToastUtils.makeText(mActivity, "抱歉，内容已删除", Toast.LENGTH_LONG);
                    }
                }
            }, true);
        } catch (MalformedURLException e) {
            // A malformed URL is printed, and no callback ever runs.
            e.printStackTrace();
        }
    }
    private void gotoFeedDetailActivity(VelvaToCircleFeedBean feedBean, int fromPage){
        Intent itemIntent = new Intent(mActivity, FeedDetailActivity.class);
        itemIntent.putExtra("feed", feedBean);
        // Origin 0 launches straight from mActivity and expects no result.
        if(fromPage == 0){
            mActivity.startActivity(itemIntent);
        }else if(fromPage == 1){
            // Launching from the parent fragment, when there is one, sends the request-code-33
            // result to that parent's onActivityResult instead of mFragment's. Without a parent,
            // the host activity receives it.
            if(null!=mFragment.getParentFragment()) {
                mFragment.getParentFragment().startActivityForResult(itemIntent, 33);
            }else {
                mFragment.getActivity().startActivityForResult(itemIntent, 33);
            }
        }
    }
}
