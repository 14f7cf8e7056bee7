/*
 * Collects a free-text suggestion and posts it to the feedback endpoint. onCreate sets the layout,
 * installs a custom action bar whose back control closes the screen, and wires the submit button.
 * An empty box only shows a toast; otherwise submitSuggestion sends the text with authorization
 * enabled on the client. A successful reply opens a dialog whose button confirms with a toast and
 * finishes the activity, while a failure shows the client's error message and leaves the screen
 * open.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 功能：问题反馈和建议
 */
public class FeedbackActivity extends Activity {

    private EditText etSuggestion;
    private Button btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initActionBar();
        etSuggestion = (EditText) findViewById(R.id.feedback_suggestion_edit_text);
        btnSubmit = (Button) findViewById(R.id.feedback_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty box is rejected; text made of a single space is not
                // equal to "" and goes on to submitSuggestion.
                if (etSuggestion.getText().toString().equals("")) {
                    ToastUtils.makeText(getApplicationContext(), "您还没有输入内容", Toast.LENGTH_SHORT);
                } else {
                    submitSuggestion();
                }
            }
        });
    }


    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // getActionBar can return null, for example under a theme without an action bar; then the
        // stock bar is left alone and no back control is installed.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so its size comes from the MATCH_PARENT params passed
            // to setCustomView rather than from the layout's root attributes.
            View actionBarLayout = inflator.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            // 设置自定义actionbar中的控件
            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

            TextView actionbarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            actionbarTitle.setText("问题反馈和建议");
        }
    }


    /**
     * 提交反馈建议
     */
    private void submitSuggestion() {
        String url = "https://app.example/exp/Feedback.do?v=2.2.2";
        RequestParams params = new RequestParams();

        String suggestion = etSuggestion.getText().toString();
        // The typed text travels as "c", untrimmed; "a" is always the literal "attachment".
        params.put("c", suggestion);
        params.put("a", "attachment");
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject jResult) {
                    // The response body is not read; any success leads straight to the
                    // confirmation dialog.
                    showDialog();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // errorMessage is shown as given and the activity stays open, so the user can
                    // edit the text and submit again.
                    ToastUtils.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                }
            }, true);
        } catch (MalformedURLException e) {
            // Only a malformed URL is caught here; it is logged and the user sees no message.
            e.printStackTrace();
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View view = LayoutInflater.from(this).inflate(R.layout.feedback_dalog, null);

        builder.setView(view);

        // The dialog is built before the button listener is attached so the listener can capture
        // it as a final local and dismiss it.
        final Dialog dialog = builder.create();
        view.findViewById(R.id.feedback_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT);
                dialog.dismiss();
                // Dismissing first closes the dialog window before the activity that owns it
                // finishes.
                finish();
            }
        });

        dialog.show();
    }
}
