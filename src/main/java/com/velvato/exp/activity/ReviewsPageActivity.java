/*
 * Lets the user write a text review for the item named in the "name" extra and send it with that
 * item's "uri" extra. onCreate reads both extras and builds the form and a custom action bar. The
 * submit button runs isCheck, which validates the trimmed text; only then is the text copied into
 * content and PostReviewsPage sent as an authorized JSON request. On success a toast appears and
 * the screen closes; on failure it stays open with an error toast, so the user can edit and
 * resend.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class ReviewsPageActivity extends Activity implements View.OnClickListener {

    private TextView            actionTitle;
    // 自己编辑页面
    private Button              bt_submit;
    private EditText            et_reviews_content;
    private TextView            tv_evaluation_name;
    private RelativeLayout      rl_job_layout;
    /**
     * Formatted into both the form label and the action bar title, so it must be set before
     * initialize and initializeActionBar run.
     */
    private String              name;
    private String              uri;
    private String              content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_page);
        // 获取传过来的名称和Uri
        name = getIntent().getStringExtra("name");
        // An empty name is replaced with "" before it is formatted into the two titles.
        if (Tools.isEmpty(name)) {
            name = "";
        }
        uri = getIntent().getStringExtra("uri");
        // uri is kept as given and is not checked here; it is only read when the request body is
        // built.
        initialize();
        initializeActionBar();
    }

    private void initialize() {
        rl_job_layout = (RelativeLayout) findViewById(R.id.rl_job_layout);
        et_reviews_content = (EditText) findViewById(R.id.et_reviews_content);
        tv_evaluation_name = (TextView) findViewById(R.id.tv_evaluation_name);
        bt_submit = (Button) findViewById(R.id.bt_submit);

        tv_evaluation_name.setText(String.format("对%1$s的评价", name));

        // Clicks on these two views reach onClick, but onClick reacts only to bt_submit, so for
        // them it does nothing.
        rl_job_layout.setOnClickListener(this);
        et_reviews_content.setOnClickListener(this);

        bt_submit.setOnClickListener(this);
        // 修复滑块问题
        et_reviews_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                return false;
            }
        });
    }

    private void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the inflated
        // custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_gstone_rtext);
        View actionbar = actionBar.getCustomView();
        View actionleft = actionbar.findViewById(R.id.action_left);
        View actiondone = actionbar.findViewById(R.id.action_right);
        actionTitle = (TextView) actionbar.findViewById(R.id.action_title);
        actionTitle.setText(String.format("给%1$s点评", name));
        // The right action is hidden, leaving the left action, which closes the screen, as the
        // only button.
        actiondone.setVisibility(View.GONE);

        actionleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewsPageActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_submit:
            if (isCheck()) {
                // content is assigned only after validation passes, and it is trimmed the same way
                // isCheck trimmed it.
                content = et_reviews_content.getText().toString().trim();
                PostReviewsPage();
            }
            break;
        }
    }
    /**
     * 我的评论POST请求
     */
    private void PostReviewsPage() {
        String url = Config.getEachotherReviewUrl();
        /**
         * 用网络请求，将认证添上，根据接口中header中的信息，对Authorization赋值。
         */
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        RequestParams params = new RequestParams();
        // The server reads the item under key "uri" and the review text under key "c".
        params.put("uri", uri);
        params.put("c", content);
        // With the JSON streamer, RequestParams sends these pairs as a JSON body rather than as
        // form fields.
        params.setUseJsonStreamer(true);
        /**
         * 将所有的网络请求放在IJSONCallback中的子类实现，在网络请求完成进行失败和成功后对不同内容进行操作。
         */

        try {
            client.post(ReviewsPageActivity.this, url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    // The response body is not read; any success closes the screen.
                    ToastUtils.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_LONG);
                    ReviewsPageActivity.this.finish();
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The toast text comes only from the status code; error_msg is ignored.
                    ToastUtils.makeText(getApplicationContext(),
                                        Utility.getErrorCodeDescription(statusCode),
                                        Toast.LENGTH_LONG);
                }

            });
        } catch (MalformedURLException e) {
            // Exceptions from building the request are only printed, so the user sees no message
            // and the screen stays open.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 即将提交自己编写文本的检查文本是否符合规范。
     * 
     * @return
     */
    private boolean isCheck() {

        // Rules are checked in order and stop at the first failure, each showing its own toast.
        // For example, 1600 characters after trimming gives the length toast and returns false.
        // Text that passes both earlier rules must still pass Util.checkRegisterInput.
        boolean isSuccess = false;

        String reviewsContent = et_reviews_content.getText().toString().trim();

        if (Tools.isEmpty(reviewsContent)) {
            Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (reviewsContent.length() < 1 || reviewsContent.length() > 1500) {
            ToastUtils.makeText(this, "点评字数限1~1500", Toast.LENGTH_SHORT);
        } else if (!Util.checkRegisterInput(reviewsContent)) {
            ToastUtils.makeText(this, "允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", Toast.LENGTH_SHORT);
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }
}
