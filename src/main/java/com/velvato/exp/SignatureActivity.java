/*
 * Screen for editing a signature, pre-filled from the signature intent extra, with a live counter
 * that weighs each character by width against a limit of 30. Save trims the text, rejects an empty
 * result and posts the text as field s to the edit-expert-info URL. On success it returns the
 * field's text to the caller as the signature extra with RESULT_OK.
 */
package com.velvato.exp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;

import org.json.JSONObject;

public class SignatureActivity extends Activity {
    /**
     * Passed to MyInputFilter and shown as the counter's limit.
     */
    private static final int MAX_TEXT_LENGTH = 30;
    private EditText txtText;
    private TextView tvCounter;
    /**
     * Holds the incoming value, then the trimmed text sent by save, then the untrimmed text
     * returned by finishSave.
     */
    private String signatrue;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        initialize();
        initializeActionBar();
    }

    private void initialize() {
        signatrue = getIntent().getStringExtra("signature");
        txtText = (EditText) findViewById(R.id.txtSignature);
        txtText.setFilters(new InputFilter[]{new MyInputFilter(MAX_TEXT_LENGTH, this)});
        tvCounter = (TextView) findViewById(R.id.tvCounter);
        txtText.setText(signatrue);
        // Puts the cursor after the pre-filled text.
        txtText.setSelection(txtText.getText().toString().length());
        // The counter is drawn once for the initial text and then after each edit by the watcher
        // below.
        refreshCounter();
        txtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCounter();
            }
        });
    }

    /**
     * Counts characters below 128 as one and all others as two; for example "ab中" gives 1+1+2 = 4
     * and shows 4/30. The count is only displayed and does not block input.
     */
    private void refreshCounter() {
        int count = 0;
        String src = txtText.getText().toString();
        int left;
        left = txtText.getText().toString().length();
        for (int i = 0; i < left; i++) {
            //ascii码0-127表示半角
            if (src.charAt(i) < 128)
                count += 1;
            else
                count += 2;
        }
        tvCounter.setText(String.format("%1$s/%2$s", count, MAX_TEXT_LENGTH));
    }

    private void initializeActionBar() {
        // Replaces the standard bar with a custom layout that holds a title, a back control and a
        // right-hand action.
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_gstone_rtext);
        View customView = bar.getCustomView();

        TextView textTitle = (TextView) customView
                .findViewById(R.id.action_title);
        textTitle.setText(R.string.signature_modify);

        View actionLeft = customView.findViewById(R.id.action_left);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        TextView actionRight = (TextView) customView.findViewById(R.id.action_right);
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setText(R.string.save);
        actionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation uses the trimmed text, so whitespace-only input counts as empty and
                // nothing is sent.
                signatrue = txtText.getText().toString().trim();
                //验证签名不能为空
                if (signatrue.length() == 0) {
                    ToastUtils.makeText(SignatureActivity.this,
                            R.string.qualification_empty, Toast.LENGTH_SHORT);
                    return;
                }
                save();
            }
        });
    }


    /**
     * The request is asynchronous. The screen stays open until onSuccess calls finishSave; on
     * failure the server's message is shown and the screen remains for another attempt.
     */
    private void save() {
        try {
            JSONObject postjson = new JSONObject();
            postjson.put("s", signatrue);
            String modifyUrl = Config.getEditExpertInfoUrl();
            GStoneHttpClient client = GStoneHttpClient.create(true);
            client.post(this, modifyUrl, postjson, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    finishSave();
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    ToastUtils.makeText(SignatureActivity.this, errorMsg,
                            Toast.LENGTH_SHORT);
                }
            }, true);

        } catch (Exception e) {
            // Errors while building the JSON body are only logged, and no request is sent.
            e.printStackTrace();
        }

    }


    private void finishSave() {
        try {
            Intent data = new Intent();
            // Re-reads the field instead of reusing the trimmed value, so any leading or trailing
            // spaces are returned to the caller even though they were not posted.
            signatrue = txtText.getText().toString();
            data.putExtra("signature", signatrue);
            setResult(Activity.RESULT_OK, data);
            ToastUtils.makeText(this, "保存成功", Toast.LENGTH_SHORT);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
