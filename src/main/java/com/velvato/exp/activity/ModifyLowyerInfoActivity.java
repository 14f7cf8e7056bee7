/*
 * Drives the screen where an expert views, edits and submits a registration and certification
 * profile. getExpertData loads the server profile into the form, the skilled-field, region and
 * job-time dialogs fill the id lists, and checkInputIsOk records per-field problems in tipArray. A
 * save or submit sends the certificate photo through MyFileStorage; its callbacks set status on an
 * ITask that runs on the UI thread and calls uploadLawyerInf. That method posts the profile,
 * optionally with the photo key. setCertifyStatus turns server responses, chat broadcasts and the
 * cached user's auth status into locked or unlocked fields and button text. The fields task,
 * photos, pass, mIsLoading and currentCertifyStatus are shared between these steps.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.DrawableCenterTv;
import com.velvato.common.widget.PhotoChooserDialog;
import com.velvato.exp.GStoneApplication;
import com.velvato.exp.R;
import com.velvato.exp.callback.NetChangeCallback;
import com.velvato.exp.db.Dictionary;
import com.velvato.exp.dialogs.ChoiseDialog;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.hx.HXNotifierManager;
import com.velvato.exp.utils.MessageUtil;
import com.velvato.exp.utils.SelectorUtil;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.imagepicker.PickOrTakeImageActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师认证资料类
 */
@SuppressLint("UseSparseArrays")
public class ModifyLowyerInfoActivity extends BaseActivity implements ChooseSkilledFieldFragment.SelectSkilledFieldListener,
        NetChangeCallback {
    /**
     * Outcome codes for ITask.status. Storage callbacks set one of them on the shared task and
     * post it with runOnUiThread, so the outcome is handled on the UI thread.
     */
    static final int    ERROR             = -1;
    static final int    SUCCESS           = 0;
    static final int    DOWN_PIC_SUCCESS  = 1;

    private String      TAG               = "ModifyLowyerInfoActivity";
    /**
     * Request code for PickOrTakeImageActivity, started from optionPicture. callActivityResult
     * handles it by reading the "upload_path" extra and passing it to showCertifyPhoto.
     */
    public static final int    MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE = 204;
    private EditText    etName;
    private TextView    tvWorkTime;
    private EditText    etTel;
    private EditText    etCompanyName;
    private EditText    etLisenceNum;
    private EditText    etWorkGrade;
    private TextView    tvSkilledField;
    private TextView    tvBusinessRegion;

    /**
     * Explicit reference to this activity, used inside inner classes and anonymous listeners where
     * a bare this would mean the inner object.
     */
    private ModifyLowyerInfoActivity mActivity = this;

    /**
     * Trimmed copies of the form fields. getData refreshes them before validation and before every
     * upload, and getExpertData fills them from the server response keys n, cn, ct, ln and g.
     */
    private String                   name      = "";
    private String                   company   = "";
    private String                   tel       = "";
    private String                   lisenceNum = "";
    private String                   workGrade  = "";

    /**
     * Maps a skilled-field id ("si") to its display name ("sn"). It is rebuilt from the dictionary
     * or server for expertType 1 and taken from Utility for type 2, and getSkilledStr reads it to
     * build the label.
     */
    public HashMap<Integer, String>  special_kv = new HashMap<Integer, String>();
    /**
     * Labels for the AlertDialog skilled-field picker. Position i stands for id i+1, except the
     * last position, which stands for id 99.
     */
    private CharSequence[]            sequences;

    private DrawableCenterTv          btnNextStep;
    /**
     * Chosen skilled-field ids, kept sorted by the dialogs. Position i in the name list is stored
     * as i+1 and the last position as 99, and the list is posted as "eil".
     */
    private ArrayList<Integer>        selectedSkilledFieldItem = new ArrayList<Integer>();

    /**
     * Chosen business regions as 0-based indexes into R.array.region, posted as "pl". initView
     * seeds it with index 0 so the default label "不限" has a matching value.
     */
    private ArrayList<Integer>        regionList               = new ArrayList<Integer>();
    /**
     * Scratch list the region dialogs edit. regionList is replaced from it only when the user
     * confirms, so cancelling keeps the old choice.
     */
    private ArrayList<Integer>        selectedList             = new ArrayList<Integer>();
    /**
     * Labels collected by a ChoiseDialog OK handler for display. The skilled-field and region
     * handlers share it, and each clears it before filling it.
     */
    private ArrayList<String>         selectedResult           = new ArrayList<String>();
    /**
     * Years-of-practice choice as a 1-based index into R.array.jobTime. showJobTime pre-checks
     * position workTime-1, and Utility.getJobTime turns the value into the label.
     */
    private int                       workTime                 = 1;
    /**
     * Set in getSpecialList's onGetResponse when the server's "ts" is newer than the stored
     * dictionary timestamp. Its onSuccess reads it to decide whether to rebuild the field name
     * lists.
     */
    private boolean                   isUpdate                 = false;
    private int                       expertType;                  //用户身份
    /**
     * 2 marks the registration flow. In that flow the profile is not fetched, the button starts as
     * "提交认证", and both back and a successful upload go to MainActivity.
     */
    private int                       fromWhichPage;               //从哪里跳转过来（-1或2）
    /**
     * While true, the save action button is shown, the certifyStaus label is hidden, and every
     * status check reads btnNextStep's text instead of certifyStaus.
     */
    public boolean                    ISTEST                   = true;
    /**
     * Re-entry guard for saveLogical. It is set there and cleared by checkToast, by every
     * uploadLawyerInf callback, by the storage failure callback and by ITask's offline check.
     */
    private boolean                   mIsLoading               = false;
    /**
     * Certificate photo as a local file path or a stored object key. showCertifyPhoto replaces the
     * content with a single entry, and the upload code reads photos.get(0).
     */
    ArrayList<String>                 photos                   = new ArrayList<String>();
    /**
     * Both chat receivers are created and registered in onResume through registerMsgReceiver, and
     * released in onPause.
     */
    private OfflineMessageBroadcastReceiver offlineReceiver;
    private NewMessageBroadcastReceiver     receiver;

    private CharSequence[]             regionSequences;
    private String[]                   regions;

    /***
     * 工作时长单选框
     */
    private int                        checkedWorkTime;
    /**
     * The tip dialog currently shown. TIP_TYPE records which of the two confirmations it holds, so
     * onClicks can act on its buttons.
     */
    TipsDialog                         tip;

    SimpleDraweeView                   certifiPhotoIv;
    private String                     defaultIvPath;
    private File                       cameraFile;
    private RelativeLayout             certifyLayout;
    private ImageView                  certifyArrow;
    /**
     * Validation result per field, filled by checkInputIsOk: 0 means ok, 1 empty, 2 bad format.
     * Indexes 1 to 9 are name, grade, company, skilled field, region, job years, phone, licence
     * number and photo. Index 0 is never read because the loops start at 1.
     */
    int[]                tipArray     = new int[10];
    private TextView          certifyStaus, enjoyService, reCertify;
    /**
     * Kept in a field so the OK and Cancel listeners can reach the dialog built in the same click.
     */
    private ChoiseDialog              rigionDialog;
    /**
     * Carries the stored photo key and the outcome from the storage callbacks to the UI thread.
     * Save and submit paths build a new instance each time, so isSave starts false unless set
     * again.
     */
    private ITask                     task;
    /**
     * Timestamp handed to PhotoPicker.startCapture. Result code 1000 reuses it to find the cached
     * capture.
     */
    private long                      currentTime;
    /**
     * Skilled-field names by position. getSkilledStrResult maps id n to entry n-1 and id 99 to the
     * last entry. It stays null for expert types other than 1 and 2.
     */
    String[]                               skilledFieldNames;

    //消息广播接收者
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Takes the broadcast message id, removes that message from the "admin" conversation and
         * lets MessageUtil handle it. For notice type 18, the new status comes from the current
         * user's isCertified flag, not from a message attribute.
         */
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // 消息id
            String msgid = intent.getStringExtra("msgid");
            // 获取消息
            EMConversation conv = EMChatManager.getInstance().getConversation("admin");
            final EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (message != null) {
                // The message is removed before it is handled, so it does not stay in the "admin"
                // conversation list.
                conv.removeMessage(msgid);
                MessageUtil.handlerNewMessage(mActivity, message);
                int noticeType = message.getIntAttribute("nt", 0);
                if (18 == noticeType) {
                    if (AppContext.getCurrentUser().isCertified()) {
                        setCertifyStatus(CER_TIFICATIONED);
                    } else {
                        ToastUtils.makeText(mContext, "您的认证已驳回");
                        setCertifyStatus(UN_CERTIFY);
                    }
                }

            }

        }

    }

    /**
     * Aborts the offline-message broadcast. Because it is ordered, lower-priority receivers of
     * that action do not get it while this screen is resumed.
     */
    private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            abortBroadcast();
        }
    }

    /**
     * Runnable posted with runOnUiThread after a storage download or upload finishes. status
     * chooses between showing a downloaded file, reporting a failure and posting the profile.
     */
    class ITask implements Runnable {
        String lisencePath;
        int status = ERROR;
        boolean isSave = false;

        @Override
        public void run() {
            switch (status) {
            case DOWN_PIC_SUCCESS:

                // The downloaded object key is resolved to a local file by MyFileStorage, and its
                // absolute path is shown. An IOException only shows a toast.
                if (!Tools.isEmpty(lisencePath)) {
                    try {
                        File file = MyFileStorage.getMyFile(mContext, lisencePath);
                        LogUtil.e("TASK", "&=file.getAbsolutePath()=" + file.getAbsolutePath());
                        showCertifyPhoto(file.getAbsolutePath());
                    } catch (IOException e) {
                        ToastUtils.makeText(mContext, "IO异常-");
                        e.printStackTrace();
                    }

                }

                break;
            case ERROR:
                if (mLoading != null && mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                ToastUtils.makeText(mContext, "上传图片失败");
                break;
            case SUCCESS:
                // Reset to -1 so the uploadLawyerInf call below sends the full profile rather than
                // the re-certify-only "r" parameter.
                currentCertifyStatus = -1;
                // With no network, mIsLoading is cleared here so the user can try saving again.
                if (!Tools.isConnection(mContext)) {
                    mIsLoading = false;
                    ToastUtils.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                    return;
                }
                // isSave is true only on the saveLogical "提交认证" path. There uploadLawyerInf(true)
                // omits "flg"; otherwise uploadLawyerInf() may add it.
                if (isSave) {
                    uploadLawyerInf(true);
                } else {
                    uploadLawyerInf();

                }

                break;

            default:
                break;
            }
        }
    }

    @Override
    protected int setConentViewLayoutId() {
        // Layout id that BaseActivity inflates for this screen.
        return R.layout.activity_modify_lowyer_inf2;
    }
    protected void onCreate1(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_lowyer_inf);
        // 设置输入栏默认不开启
        getWindow().setSoftInputMode(18);
        Intent intent = getIntent();
        expertType = intent.getIntExtra("expertType", AppContext.getCurrentUser().getUserType());
        fromWhichPage = intent.getIntExtra("fromWhichPage", -1);

        if (1 == expertType) {
            getSpecialList(expertType);

        }

        Log.v("expertType", String.valueOf(expertType));
        Log.v("fromWhichPage", String.valueOf(fromWhichPage));
        this.initView();
        regionSequences = getResources().getStringArray(R.array.region);
        this.getExpertIn();
        if (fromWhichPage != 2) {
            this.getExpertData();

        }
    }

    /**
     * Fills sequences, skilledFieldNames and special_kv for the expert type. Type 1 reads the
     * cached dictionary and type 2 reads resources plus Utility's map. Any other type leaves
     * skilledFieldNames null, which getSkilledStrResult and the skilled-field click handle.
     */
    private void getExpertIn() {
        switch (expertType) {
        case 1:
            getSpeciaFromDb(expertType);
            break;
        case 2:

            sequences = getResources().getStringArray(R.array.accountantExpertIn);
            skilledFieldNames = getResources().getStringArray(R.array.accountantExpertIn);
            special_kv = Utility.getAccountantExpertInMap();
            break;
        default:
            break;
        }
    }

    @Override
    protected void initView() {
        // Clears pending notices of type 18 and registers for network changes. The callback is
        // removed again in onDestroy.
        HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 18);
        GStoneApplication.getInstance().registerNetChangeCallback(this);
        getWindow().setSoftInputMode(18);
        Intent intent = getIntent();
        // Without a logged-in user, expertType keeps its default of 0, so neither lawyer nor
        // accountant field lists are loaded.
        if (null != AppContext.getCurrentUser()) {
            expertType = intent.getIntExtra("expertType", AppContext.getCurrentUser().getUserType());

        }
        fromWhichPage = intent.getIntExtra("fromWhichPage", -1);

        // For type 1, a newer field list is fetched from the server in the background; getExpertIn
        // reads whatever copy is cached at that time.
        if (1 == expertType) {
            getSpecialList(expertType);

        }
        regions = getResources().getStringArray(R.array.region);
        isInfo = getIntent().getBooleanExtra("info", false);
        resetNavigation();
        etName = (EditText) findViewById(R.id.modifyLowyerInf_name_et);
        etName.setFilters(new InputFilter[] { new MyInputFilter(30, this, true, true) });
        tvWorkTime = (TextView) findViewById(R.id.modifyLowyerInf_job_time);
        etTel = (EditText) findViewById(R.id.modifyLowyerInf_administrative_tel);
        etTel.setFilters(new InputFilter[] { new MyInputFilter(30, this, false) });

        etCompanyName = (EditText) findViewById(R.id.modifyLowyerInf_company_et);
        etCompanyName.setFilters(new InputFilter[] { new MyInputFilter(30, this, true, true) });

        etLisenceNum = (EditText) findViewById(R.id.modifyLowyerInf_certificate_et);
        etLisenceNum.setFilters(new InputFilter[] { new MyInputFilter(30, this, false) });

        tvSkilledField = (TextView) findViewById(R.id.modifyLowyerInf_skilled_field);
        btnNextStep = (DrawableCenterTv) findViewById(R.id.modifyLowyerInf_next_step);

        btnNextStep.setOnClickListener(this);
        tvBusinessRegion = (TextView) findViewById(R.id.modifyLowyerInf_business_region);
        etWorkGrade = (EditText) findViewById(R.id.modifyLowyerInf_work_grade_et);
        etWorkGrade.setFilters(new InputFilter[] { new MyInputFilter(30, this, true, true) });

        findViewById(R.id.modifyLowyerInf_skilled_field_rl).setOnClickListener(this);

        findViewById(R.id.modifyLowyerInf_business_region_rl).setOnClickListener(this);

        findViewById(R.id.modifyLowyerInf_job_time_rl).setOnClickListener(this);
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.modifyLowyerInf_certificate_rl);

        // Type 3 hides the licence-number row. checkInputIsOk also skips the empty check on the
        // licence number for this type.
        if (3 == expertType) {
            rLayout.setVisibility(View.GONE);
        }

        certifyLayout = (RelativeLayout) findViewById(R.id.lv_certification_photo_layout);
        certifyLayout.setOnClickListener(this);
        certifyArrow = (ImageView) findViewById(R.id.lv_arrow);
        certifyArrow.setOnClickListener(this);
        certifiPhotoIv = (SimpleDraweeView) findViewById(R.id.lv_certification_photo_iv);

        reCertify = (TextView) findViewById(R.id.lv_re_certified);
        certifyStaus = (TextView) findViewById(R.id.lv_has_been_certified);
        // In test mode the certification label is hidden and btnNextStep's text plays its role.
        if (ISTEST) {
            certifyStaus.setVisibility(View.GONE);

        }

        enjoyService = (TextView) findViewById(R.id.lv_enjoy_service);
        tipLayout = findViewById(R.id.lv_modify_tip_layout);

        // The registration flow never calls getExpertData, so the button is put into its "提交认证"
        // state here.
        if (fromWhichPage == 2) {
            restoreCertifyStaus();

        }
        this.enjoyService.setOnClickListener(this);
        this.reCertify.setOnClickListener(this);
        this.certifyStaus.setOnClickListener(this);
        certifiPhotoIv.setOnClickListener(this);
        // Starts the region choice at index 0 with its label. getExpertData replaces both if the
        // server returns "pl".
        tvBusinessRegion.setText("不限");
        regionList.add(0);
        tvWorkTime.setText(Utility.getJobTime(workTime));
    }

    private void getData() {
        // Called before validation and before every upload so both see the latest edits.
        name = etName.getText().toString().trim();
        tel = etTel.getText().toString().trim();
        company = etCompanyName.getText().toString().trim();
        lisenceNum = etLisenceNum.getText().toString().trim();
        workGrade = etWorkGrade.getText().toString().trim();
    }

    /***
     * 获取信息
     */
    private void getExpertData() {
        // Sends an authorized GET for the profile. Its onSuccess copies n, cn, jy, ct, ln and g
        // into the fields, pl into regionList, eil into the skilled-field ids, sts into
        // setCertifyStatus, and the first lp entry into the photo view.
        String url;
        url = "https://api.lawservice.example/exp/ExpertInfo.do?v=2.2.2";
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject response) {

                    LogUtil.e("TASK", "&=GETEXPERTDATA RESPONSE=" + response);

                    // Set by netChange after the connection comes back. Widgets are re-enabled
                    // only once fresh data arrives, and the flag is consumed here.
                    if (netChanged) {
                        netChanged = false;
                        modifyWidgetStatus(true);

                    }

                    name = response.optString("n", "");
                    // The server name is also written to the cached user and persisted, so other
                    // screens see it.
                    AppContext.getCurrentUser().setName(name);

                    AppContext.saveCurrentUser(mContext);
                    company = response.optString("cn", "");
                    workTime = response.optInt("jy", 1);

                    tel = response.optString("ct", "");
                    lisenceNum = response.optString("ln", "");
                    workGrade = response.optString("g", "");

                    etName.setText(name);
                    // Puts the cursor at the end of the restored name.
                    etName.setSelection(etName.getText().toString().length());
                    etCompanyName.setText(company);

                    // The server may send 0 or omit the value. It is clamped to 1 so showJobTime's
                    // checked index workTime-1 and Utility.getJobTime stay on the first entry.
                    if (workTime == 0) {
                        workTime = 1;
                    }
                    tvWorkTime.setText(Utility.getJobTime(workTime));

                    etLisenceNum.setText(lisenceNum);
                    etTel.setText(tel);
                    etWorkGrade.setText(workGrade);

                    try {

                        if (response.has("pl")) {

                            JSONArray plArray = response.getJSONArray("pl");

                            // Server regions replace the default index 0 rather than being added
                            // to it.
                            if (!regionList.isEmpty()) {
                                regionList.clear();
                            }
                            for (int i = 0; i < plArray.length(); i++) {
                                regionList.add((Integer) plArray.get(i));
                            }
                            // Indexes become labels, for example [0, 3] gives "entry0, entry3".
                            tvBusinessRegion.setText(getStrResult(regionList));

                        }

                        if (response.has("eil")) {

                            JSONArray eilArray = response.getJSONArray("eil");

                            if (!selectedSkilledFieldItem.isEmpty()) {
                                selectedSkilledFieldItem.clear();
                            }

                            for (int i = 0; i < eilArray.length(); i++) {
                                // optInt returns 0 for a non-numeric entry. getSkilledStrResult
                                // then shows the first name for it.
                                selectedSkilledFieldItem.add(eilArray.optInt(i));

                            }

                            tvSkilledField.setText(getSkilledStrResult(selectedSkilledFieldItem, skilledFieldNames));

                        }

                        // A missing "sts" reads as 0, which setCertifyStatus treats as UN_CERTIFY
                        // and so unlocks the fields.
                        int currentStatus = response.optInt("sts");

                        setCertifyStatus(currentStatus);

                        if (response.has("lp")) {

                            JSONArray licensePics = response.getJSONArray("lp");

                            // Only the first licence picture is used. showCertifyPhoto stores its
                            // key in photos, so a later save can resend it without uploading
                            // again.
                            if (licensePics.length() >= 1) {
                                String pic = (String) licensePics.get(0);
                                showCertifyPhoto(pic);
                            }

                        }
                    } catch (JSONException e) {
                        // A parse error here keeps whatever fields were already filled above.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code),
                            1);

                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
    }

    /**
     * Downloads a stored picture through MyFileStorage. A success hands the object key to ITask as
     * DOWN_PIC_SUCCESS, and a failure or thrown exception as ERROR. task is created here if no
     * save has created it yet.
     */
    public void downPic(String pic) {

        if (task == null) {
            task = new ITask();
        }

        try {
            MyFileStorage.downloadFile(mContext, pic, new SaveCallback() {

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {

                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    task.status = ERROR;
                    runOnUiThread(task);
                }

                @Override
                public void onSuccess(String objectKey) {
                    task.lisencePath = objectKey;
                    task.status = DOWN_PIC_SUCCESS;
                    LogUtil.e("TASK", "&=downPic objectKey=" + objectKey);
                    runOnUiThread(task);

                }

            });
        } catch (Exception e) {
            task.status = ERROR;
            runOnUiThread(task);
            e.printStackTrace();

        }

    }

    /**
     * Shows the loading dialog and uploads filePath through MyFileStorage. The object name
     * returned on success becomes task.lisencePath and is later posted as "lp". task must already
     * exist; the save and submit paths create it just before calling.
     */
    void uploadOSS(String filePath, String savName) {

        try {

            if (null != mLoading) {
                if (!mLoading.isShowing()) {
                    mLoading.show();
                }
            }

            MyFileStorage.uploadDocument(mContext, filePath, new SaveCallback() {

                @Override
                public void onProgress(String arg0, int arg1, int arg2) {
                }

                @Override
                public void onFailure(String arg0, OSSException arg1) {
                    Log.v("上传文件", "失败");
                    task.status = ERROR;
                    // Cleared here because ITask's ERROR branch only dismisses the dialog and
                    // shows a toast.
                    mIsLoading = false;
                    runOnUiThread(task);
                }

                @Override
                public void onSuccess(String objectName) {
                    task.status = SUCCESS;
                    task.lisencePath = objectName;
                    runOnUiThread(task);
                }
            });
        } catch (Exception e) {
            task.status = ERROR;

            mIsLoading = false;
            runOnUiThread(task);
            e.printStackTrace();
        }

    }

    /**
     * Posts the profile with an authorized client. In re-certify mode only "r"=1 is sent;
     * otherwise all form fields, regions and skilled fields are sent. The photo key is added when
     * pass is set. On every outcome the loading state and pass are reset, and a failed re-certify
     * falls back to the cached auth status.
     */
    private void uploadLawyerInf(boolean isSave) {
        String url;
        url = "https://api.lawservice.example/exp/ModifyInfo.do?v=2.2.2";

        // Form fields are re-read so the request holds current edits, not values loaded earlier.
        getData();
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        client.setTimeout(50000);

        RequestParams params = new RequestParams();

        // RE_CERTIFY is set only by confirming the re-certify tip dialog, which posts only this
        // flag.
        if (currentCertifyStatus == RE_CERTIFY) {
            params.put("r", 1);
        } else {
            params.put("n", name);
            params.put("cn", company);
            params.put("ln", lisenceNum);
            params.put("g", workGrade);

            params.put("jy", workTime);
            params.put("ct", tel);
            // 点击按钮时去做判断当前认证状态
            String status = certifyStaus.getText().toString();

            if (ISTEST) {
                status = btnNextStep.getText().toString();
            }

            if (!isSave) {
                if (!Tools.isEmpty(status) && !status.equals("已认证")) {
                    params.put("flg", 1);

                } else if (Tools.isEmpty(status) || (!Tools.isEmpty(status) && status.contains("提交"))) {

                    params.put("flg", 1);

                }
            }

            // Region indexes are sent as a JSON array, for example [0,3].
            JSONArray regionJSONArray = new JSONArray(regionList);
            params.put("pl", regionJSONArray);
            JSONArray expertInList = new JSONArray(selectedSkilledFieldItem);
            params.put("eil", expertInList);
         
        }

        ArrayList<String> license = new ArrayList<String>();
        // pass is set only by a successful checkInputIsOk or by saveLogical's submit branch, and
        // every response clears it again. Without it, "lp" is left out even if task holds a key.
        if (null != task && pass) {

            license.clear();
            license.add(task.lisencePath);
            JSONArray lisenceImageList = new JSONArray(license);
            params.put("lp", lisenceImageList);
            LogUtil.e("TASK", "&lisenceImageList=" + lisenceImageList);

        }

        LogUtil.e("TASK", "&params===>>=" + params.toString());

        try {
            client.post(this, url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    mIsLoading = false;
                    if (mLoading != null && mLoading.isShowing()) {
                        mLoading.dismiss();
                    }

                    // The cached user is rewritten only when the submitted name differs from the
                    // stored one.
                    if (!name.equals(AppContext.getCurrentUser().getName())) {

                        AppContext.getCurrentUser().setName(name);

                        AppContext.saveCurrentUser(mContext);
                    }
                    // Cleared so a later upload cannot reattach a stale photo key.
                    pass = false;

                    // The registration flow ends by returning to MainActivity instead of staying
                    // here.
                    if (fromWhichPage == 2) {
                        goMainActivity();
                        finish();
                    } else {

                        // A request made without a photo only shows "保存成功" and leaves the
                        // certification display as it was.
                        if (!photos.isEmpty()) {
                            // After a successful re-certify request, the local auth status goes
                            // back to 0 (not certified) and is saved.
                            if (currentCertifyStatus == RE_CERTIFY) {

                                currentCertifyStatus = -1;
                                AppContext.getCurrentUser().authStatus = 0;
                                AppContext.saveCurrentUser(mContext);

                            } else {

                                String status = certifyStaus.getText().toString();
                                if (ISTEST) {
                                    status = btnNextStep.getText().toString();
                                }

                                if (!Tools.isEmpty(status) && status.equals("已认证")) {
                                    ToastUtils.makeText(mContext, "保存成功", Toast.LENGTH_LONG);
                                } else {

                                    // isMust is set by saveLogical's validated save. It turns the
                                    // message into "保存成功" instead of "提交认证成功" and is cleared again
                                    // here.
                                    if (!isSave && !isMust) {

                                        ToastUtils.makeText(mContext, "提交认证成功", Toast.LENGTH_LONG);

                                    } else {
                                        isMust = false;

                                        ToastUtils.makeText(mContext, "保存成功", Toast.LENGTH_LONG);

                                    }
                                }

                            }
                            if (null != json) {
                                // The response's "s" drives the displayed state. A missing key
                                // reads as 0, the not-certified state.
                                int currentStatus = json.optInt("s");
                                setCertifyStatus(currentStatus);

                            }

                        } else {
                            ToastUtils.makeText(mContext, "保存成功", Toast.LENGTH_LONG);
                        }

                    }

                }

                @Override
                public void onFailure(int code, String description) {
                    mIsLoading = false;
                    if (mLoading != null && mLoading.isShowing()) {
                        mLoading.dismiss();
                    }

                    pass = false;
                    ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code),
                            1);
                    try {
                        // A failed re-certify restores the display from the cached auth status,
                        // which the request did not change.
                        if (currentCertifyStatus == RE_CERTIFY) {
                            currentCertifyStatus = -1;

                            int authStatus = AppContext.getCurrentUser().authStatus;
                            setCertifyStatus(authStatus);

                        }
                    } catch (Exception e2) {

                        e2.printStackTrace();

                    }
                }

                @Override
                public void onFailure() {
                    mIsLoading = false;
                    if (mLoading != null && mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    LogUtil.e("TASK", "&params=onFailure==>>=");
                    pass = false;

                    try {
                        if (currentCertifyStatus == RE_CERTIFY) {
                            currentCertifyStatus = -1;

                            int authStatus = AppContext.getCurrentUser().authStatus;
                            setCertifyStatus(authStatus);

                        }
                    } catch (Exception e2) {

                        e2.printStackTrace();

                    }
                    super.onFailure();
                }
            }, false);
        } catch (MalformedURLException e) {
            // A bad URL gets the same cleanup as a failed request, so the screen is not left
            // loading.
            mIsLoading = false;
            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
            LogUtil.e("TASK", "&MalformedURLException===>>=" + params.toString());

            pass = false;

            try {
                if (currentCertifyStatus == RE_CERTIFY) {
                    currentCertifyStatus = -1;

                    int authStatus = AppContext.getCurrentUser().authStatus;
                    setCertifyStatus(authStatus);

                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            e.printStackTrace();

        }

    }

    @Override
    public void selectSkilledField(ArrayList<Integer> selectedSkilledFieldItem) {
        // Adopts the caller's list object itself. The dialogs later clear and refill it, so the
        // caller sees those changes.
        this.selectedSkilledFieldItem = selectedSkilledFieldItem;

        Log.v("selectedSkilledFieldItem", selectedSkilledFieldItem.toString());

    }

    /**
     * 1.Empty 2.not match
     */

    private boolean checkInputIsOk() {
        // Fills tipArray and sets pass. It returns false early only for a licence number whose
        // length is not 14 or 17, with tipArray[8]=2 and later checks skipped. Otherwise it
        // returns true even when fields are flagged, so callers read tipArray instead of the
        // return value.
        boolean valid = false;
        for (int i = 0; i < tipArray.length; i++) {
            tipArray[i] = 0;

        }
        getData();
        // pass stays false until every check has run without the early return.
        pass = false;

        if (Tools.isEmpty(name)) {

            tipArray[1] = 1;
        } else if (!Util.checkRegisterInput(name)) {

            tipArray[1] = 2;

        }

        if (Tools.isEmpty(workGrade)) {

            tipArray[2] = 1;
        } else if (!Util.checkRegisterInput(workGrade)) {

            tipArray[2] = 2;

        }

        if (Tools.isEmpty(company)) {

            tipArray[3] = 1;
        } else if (!Util.checkRegisterInput(company)) {

            tipArray[3] = 2;

        }

        if (selectedSkilledFieldItem.isEmpty()) {

            tipArray[4] = 1;

        }

        if (regionList.isEmpty()) {

            tipArray[5] = 1;

        }

        // getExpertData never leaves workTime at 0, so this flag only shows up if no profile was
        // loaded.
        if (workTime == 0) {

            tipArray[6] = 1;

        }

        if (Tools.isEmpty(tel)) {

            tipArray[7] = 1;
        } else if (!Tools.checkPhoneNum(tel)) {

            tipArray[7] = 2;

        }

        // Type 3 always enters this branch, so an empty number is accepted for it. A non-empty
        // number must have 14 or 17 characters; 15 characters, for example, set tipArray[8]=2 and
        // return.
        if (!Tools.isEmpty(lisenceNum) || expertType == 3) {
            if (lisenceNum.length() > 0) {

                int length = lisenceNum.length();

                if (length == 14 || length == 17) {

                } else {
                    tipArray[8] = 2;
                    return valid;
                }
            }

        } else {

            tipArray[8] = 1;

        }

        // No photo chosen or loaded marks index 9. The next-step path reports it as "执业证照".
        if (photos.isEmpty()) {

            tipArray[9] = 1;

        }

        pass = true;

        return true;

    }

    /**
     * Joins the names of the chosen ids with full-width commas. For example, ids [1,3] with map
     * {1:A, 3:C} give "A，C". An empty map gives "" whatever was chosen.
     */
    private String getSkilledStr(HashMap<Integer, String> special_kv, ArrayList<Integer> checkedList) {
        String str = "";

        if (!special_kv.isEmpty()) {

            for (int i = 0; i < checkedList.size(); i++) {
                str = str + special_kv.get(checkedList.get(i));

                if ((i < checkedList.size() - 1) && (checkedList.size() > 1)) {
                    str = str + "，";
                }

            }
            return str;
        }

        return str;

    }

    /**
     * Treats each chosen value as a direct 0-based index into cSequence. For example, [0,2] gives
     * "s0，s2". Used for region labels.
     */
    private String getStr(final CharSequence[] cSequence, ArrayList<Integer> checkedList) {

        String str = "";

        for (int i = 0; i < checkedList.size(); i++) {
            str = str + cSequence[checkedList.get(i).intValue()];

            if ((i < checkedList.size() - 1) && (checkedList.size() > 1)) {
                str = str + "，";
            }

        }
        return str;
    }

    /**
     * Turns skilled-field ids into a comma-separated label. 99 maps to the last name, n of 1 or
     * more maps to entry n-1, and 0 or less maps to the first. For example, [2,99] over [a,b,c,d]
     * gives "b, d". Any exception, such as an index past the end, yields "".
     */
    String getSkilledStrResult(ArrayList<Integer> checkedList, String[] skilledFieldNames) {
        String s;

        if (skilledFieldNames == null) {
            s = "";

        } else {

            try {

                List<String> list = Arrays.asList(skilledFieldNames);

                List<String> result = new ArrayList<String>();

                for (int i = 0; i < checkedList.size(); i++) {

                    int getI = checkedList.get(i);

                    if (getI == 99) {
                        getI = list.size() - 1;

                        result.add(list.get(getI));
                    } else {
                        if (getI <= 0) {
                            getI = 1;
                        }

                        result.add(list.get(getI - 1));

                    }
                }

                if (result.isEmpty()) {
                    s = "";
                } else {
                    // List.toString gives "[b, d]"; removing the brackets leaves "b, d".
                    s = result.toString().replace("[", "").replace("]", "");
                }

            } catch (Exception e) {
                e.printStackTrace();
                s = "";

            }

        }
        return s;
    }

    /**
     * Turns 0-based region indexes into a label through R.array.region, with the same bracket
     * stripping. An out-of-range index makes the whole result "".
     */
    public String getStrResult(ArrayList<Integer> checkedList) {
        String s;

        try {
            String str[] = getResources().getStringArray(R.array.region);
            List<String> list = Arrays.asList(str);
            List<String> result = new ArrayList<String>();

            for (int i = 0; i < checkedList.size(); i++) {
                int getI = checkedList.get(i);

                result.add(list.get(getI));
            }
            if (result.isEmpty()) {
                s = "";
            } else {
                s = result.toString().replace("[", "").replace("]", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            s = "";

        }
        return s;
    }

    /**
     * Opens the system image picker. callActivityResult handles result 19 by reading the file path
     * from the returned content Uri.
     */
    public void selectPicFromLocal() {

        Intent intent = new Intent(Intent.ACTION_PICK,

        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, 19);

    }

    public void selectPicFromCamera() {
        // Kept so the result handler can ask PhotoPicker for the same cached capture.
        currentTime = System.currentTimeMillis();

        PhotoPicker.startCapture(this, currentTime);
    }

    /**
     * Shows the validation message for a field label and clears mIsLoading, since a failed check
     * ends the save attempt. For type 1 the verb depends on the label: labels containing "证照" get
     * "请上传", labels containing "擅长" get "请选择您的", and the rest get "请填写您的". Type 2 states the
     * allowed character rule.
     */
    void checkToast(String str, int type) {
        mIsLoading = false;
        switch (type) {
        case 1:
            if (str.contains("证照")) {
                ToastUtils.makeText(mContext, "请上传" + str, Toast.LENGTH_SHORT);
            } else if (str.contains("擅长")) {
                ToastUtils.makeText(mContext, "请选择您的" + str);
            } else {
                ToastUtils.makeText(mContext, "请填写您的" + str, Toast.LENGTH_SHORT);
            }
            break;
        case 2:
            ToastUtils.makeText(mContext, str + "只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", Toast.LENGTH_SHORT);
            break;
        default:
            break;

        }

    }

    /**
     * Handles every click routed through handleOnclick, including the tip dialog buttons, which
     * register this activity as their listener.
     */
    public void onClicks(View v) {

        switch (v.getId()) {
        case R.id.actionbar_custom_back:
            // In the registration flow, back returns to MainActivity before this screen closes.
            if (fromWhichPage == 2) {
                goMainActivity();
            }
            finish();
            break;

        case R.id.actionbar_custom_right_tv:
            saveLogical();
            break;

        case R.id.modifyLowyerInf_skilled_field_rl:

            // The dialog starts from the current ids. With no names loaded it gets type 100;
            // otherwise type -1 and the name list.
            final ChoiseDialog skilledFieldDialog = new ChoiseDialog(this, selectedSkilledFieldItem);
            if (null == skilledFieldNames) {
                skilledFieldDialog.type = 100;
            } else {
                skilledFieldDialog.type = -1;
                skilledFieldDialog.list = Arrays.asList(skilledFieldNames);
            }
            skilledFieldDialog.show();
            skilledFieldDialog.choiseTitle.setText("请选择专业领域");
            skilledFieldDialog.setOkClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((null != skilledFieldDialog) && skilledFieldDialog.isShowing()) {
                        skilledFieldDialog.dismiss();
                        try {

                            if (null != skilledFieldDialog.mAdapter) {

                                // 初始化所选的列表
                                selectedSkilledFieldItem.clear();
                                selectedResult.clear();
                                boolean isSelected = false;
                                // Turns adapter positions back into ids: the last position becomes
                                // 99 and any other position i becomes i+1. For example, with 5
                                // items and positions 0 and 4 checked, the list is [1, 99].
                                for (int i = 0; i < skilledFieldDialog.mAdapter.isSelected.size(); i++) {

                                    isSelected = skilledFieldDialog.mAdapter.isSelected
                                            .get(i)
                                            .booleanValue();

                                    if (isSelected) {
                                        if (i == skilledFieldDialog.mAdapter.isSelected.size() - 1) {
                                            selectedSkilledFieldItem.add(Integer.valueOf(99));
                                        } else {
                                            selectedSkilledFieldItem.add(Integer.valueOf(i + 1));

                                        }
                                        // 在dialog
                                        // 隐藏后获取list的值
                                        selectedResult.add((String) skilledFieldDialog.mAdapter.list.get(i));
                                    }
                                }

                                // Sorted ascending, so id 99 always ends up last.
                                Collections.sort(ModifyLowyerInfoActivity.this.selectedSkilledFieldItem);
                                if (!selectedResult.isEmpty()) {
                                    tvSkilledField.setText(selectedResult.toString()
                                            .replace("[", "")
                                            .replace("]", ""));
                                } else {
                                    tvSkilledField.setText("");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).setCancelClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((null != skilledFieldDialog) && skilledFieldDialog.isShowing()) {
                        skilledFieldDialog.dismiss();
                    }
                }
            });

            break;
        case R.id.modifyLowyerInf_business_region_rl:
            try {
                // A new dialog is built on every click, so the listeners below always refer to the
                // dialog on screen.
                if (rigionDialog != null) {
                    rigionDialog = null;
                }
                rigionDialog = new ChoiseDialog(this, regionList);
                rigionDialog.type = 0;

                rigionDialog.show();
                rigionDialog.setOkClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            if ((rigionDialog != null) && rigionDialog.isShowing()) {
                                rigionDialog.dismiss();

                                if (selectedList == null) {
                                    selectedList = new ArrayList<Integer>();

                                }
                                if (selectedResult == null) {
                                    selectedResult = new ArrayList<String>();

                                }
                                selectedList.clear();
                                selectedResult.clear();

                                boolean isSelected = false;

                                if (null != rigionDialog.mAdapter) {

                                    for (int i = 0; i < rigionDialog.mAdapter.isSelected.size(); i++) {

                                        isSelected = rigionDialog.mAdapter.isSelected.get(i).booleanValue();

                                        if (isSelected) {

                                            // Regions keep the raw 0-based position. Unlike
                                            // skilled fields, there is no 99 mapping.
                                            selectedList.add(i);
                                            // 在dialog
                                            // 隐藏后获取list的值
                                            selectedResult.add((String) rigionDialog.mAdapter.list.get(i));

                                        }

                                    }

                                }

                                // regionList changes only on OK. An empty selection leaves it
                                // empty, and checkInputIsOk then flags index 5.
                                regionList.clear();
                                regionList.addAll(selectedList);
                                Collections.sort(ModifyLowyerInfoActivity.this.regionList);

                                if (!selectedResult.isEmpty()) {
                                    tvBusinessRegion.setText(selectedResult.toString()
                                            .replace("[", "")
                                            .replace("]", ""));
                                } else {
                                    tvBusinessRegion.setText("");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).setCancelClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if ((rigionDialog != null) && rigionDialog.isShowing()) {
                            rigionDialog.dismiss();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            break;

        case R.id.modifyLowyerInf_job_time_rl:
            showJobTime();

            break;

        case R.id.modifyLowyerInf_next_step:
            // 继续
            checkInputIsOk();
            if (!Tools.isConnection(mContext)) {
                ToastUtils.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                return;
            }

            int temp = 0;

            for (int i = 1; i < tipArray.length; i++) {
                if (tipArray[i] == 1) {
                    temp++;
                }

            }

            // temp counts flags of 1 over indexes 1 to 9. A total of 9 means every field is empty,
            // which gets one general message instead of a per-field one.
            if (temp == 9) {
                ToastUtils.makeText(mContext, "请将信息填写完整");
                return;
            }

            // The lowest flagged index wins and the method returns, so only one problem is
            // reported per click. Each inner case-1 branch returns, so control never falls through
            // into case 2.
            for (int i = 1; i < tipArray.length; i++) {
                switch (tipArray[i]) {
                case 1:
                    switch (i) {
                    case 1:
                        checkToast("姓名", 1);
                        return;
                    case 2:
                        checkToast("职级", 1);
                        return;
                    case 3:
                        checkToast("所在单位", 1);
                        return;
                    case 4:
                        checkToast("擅长领域", 1);
                        return;
                    case 5:
                        checkToast("业务所在地", 1);
                        return;
                    case 6:
                        checkToast("执业年限", 1);
                        return;
                    case 7:
                        checkToast("单位电话", 1);
                        return;
                    case 8:
                        checkToast("执业证号", 1);
                        return;
                    case 9:
                        checkToast("执业证照", 1);
                        return;
                    default:
                        return;

                    }
                case 2:

                    switch (i) {
                    case 1:
                        checkToast("姓名", 2);
                        return;
                    case 2:
                        checkToast("职级", 2);
                        return;
                    case 3:
                        checkToast("所在单位", 2);
                        return;

                    case 7:
                        ToastUtils.makeText(mContext, "单位电话不规范");
                        return;
                    case 8:
                        ToastUtils.makeText(mContext, "执业证号不规范");
                        return;
                    default:
                        return;
                    }

                default:
                    break;
                }

            }

            // Reaching here means photos is non-empty, because an empty list sets tipArray[9] and
            // returns above.
            if (!photos.isEmpty()) {
                task = null;
                // A fresh ITask has isSave false, so the later post goes through uploadLawyerInf()
                // and may carry "flg".
                task = new ITask();
                String fPath = photos.get(0);
                File file = new File(fPath);
                // A local file is uploaded first. Any other path is treated as an object key
                // already stored, such as the one getExpertData loads from "lp", and is posted as
                // is.
                if (file.exists()) {

                    if (Tools.isConnection(mContext)) {
                        uploadOSS(fPath, fPath);
                    }

                } else {
                    task.status = SUCCESS;
                    task.lisencePath = fPath;
                    runOnUiThread(task);
                }

            }

            break;
        case R.id.lv_enjoy_service:
            HashMap<String, Object> maps = new HashMap<String, Object>();
            // The destination screen receives "from" = 0.
            maps.put("from", 0);
            Tools.activityJump(mContext, BecomeCertifyLawyerActivity.class, false, maps);
            break;

        case R.id.lv_certification_photo_layout:
        case R.id.lv_arrow:
            // The photo row and its arrow both open the upload/view chooser. setCertifyStatus
            // disables both once the user is certified.
            optionPicture();
            break;
        case R.id.lv_certification_photo_iv:

            // Tapping the thumbnail opens the full-size viewer only when there is a photo to show.
            if (!photos.isEmpty()) {
                Intent intent = new Intent(this, BigPhotoActivity.class);
                intent.putStringArrayListExtra("photo_path_list", photos);
                intent.putExtra("photo_position", 0);
                intent.putExtra("photo_type", 0);
                intent.putExtra("photo_default_resid", R.drawable.picture_loading);
                startActivity(intent);
            }

            break;
        case R.id.lv_re_certified:
            showTipDialog(1);

            break;

        // showTipDialog labels this button as the confirm action ("确认" or "继续"). TIP_TYPE 0 posts
        // the profile. TIP_TYPE 1 unlocks the certified fields, resets the button, switches to
        // RE_CERTIFY and posts only the re-certify flag.
        case R.id.btn_tip_cancle:

            if ((tip != null) && tip.isShowing()) {
                tip.dismiss();

                switch (TIP_TYPE) {
                case 0:
                    if (!Tools.isConnection(mContext)) {
                        ToastUtils.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                        return;
                    }
                    uploadLawyerInf();

                    break;
                case 1:
                    if (!Tools.isConnection(mContext)) {
                        ToastUtils.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                        return;
                    }

                    etName.setEnabled(true);
                    etCompanyName.setEnabled(true);
                    etLisenceNum.setEnabled(true);
                    certifyArrow.setEnabled(true);
                    certifyLayout.setEnabled(true);
                    showTipLayout();

                    restoreCertifyStaus();

                    // Must be set before uploadLawyerInf so the request takes the "r"-only branch.
                    currentCertifyStatus = RE_CERTIFY;

                    uploadLawyerInf();

                    break;
                default:
                    break;

                }
            }

            break;

        case R.id.btn_tip_ok:

            // This button is labelled "取消", so it only closes the dialog.
            if ((tip != null) && tip.isShowing()) {
                LogUtil.e("TASK", "&=cancel..........");

                tip.dismiss();
            }

            break;

        default:
            break;
        }

    }

    private void optionPicture() {

        // Offers two actions. Upload opens PickOrTakeImageActivity limited to one image, and view
        // opens BigPhotoActivity at position 0 when a photo exists.
        final PhotoChooserDialog dialog = new PhotoChooserDialog(this);

        List<String> itemList = new ArrayList<String>();
        itemList.add("上传证照");
        itemList.add("查看证照");
        dialog.setItems(itemList);
        dialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dialog.dismiss();
                switch (position) {
                case 0:

                    Intent pickIntent = new Intent(mActivity, PickOrTakeImageActivity.class);
                    pickIntent.putExtra("extra_nums", 1);
                    pickIntent.putExtra("from_page", 2);

                    startActivityForResult(pickIntent,
                            MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE);

                    break;

                case 1:
                    if (!photos.isEmpty()) {
                        Intent intent = new Intent(mActivity, BigPhotoActivity.class);
                        intent.putStringArrayListExtra("photo_path_list", photos);
                        intent.putExtra("photo_position", 0);
                        intent.putExtra("photo_type", 0);
                        intent.putExtra("photo_default_resid", R.drawable.picture_loading);
                        startActivity(intent);
                    } else {
                        ToastUtils.makeText(mActivity, "您还没有上传证照");
                    }

                    break;
                default:
                    break;
                }
            }
        });

        dialog.show();

    }

    /** 查询擅长领域列表 */
    private void getSpecialList(int type) {
        // Fetches the skilled-field list for the given type. onGetResponse compares the server
        // "ts" with the dictionary's stored timestamp; when it is newer, it stores the "s" array
        // and sets isUpdate. For example, stored 100 and server 120 means an update, and equal
        // values mean none.
        String url = "https://api.lawservice.example/exp/SpecialList.do?v=2.2.2"
                + String.format("&t=%1$s", type);

        NetHttpClient client = NetHttpClient.create();
        client.get(this, url, new JSONCallback() {

            @Override
            public void onSuccess(JSONObject json) {

                boolean updated = isUpdate;
                try {

                    // Names are rebuilt only after a newer list was stored. Otherwise the lists
                    // loaded by getExpertIn stay in place.
                    if (updated) {
                        json.optLong("ts");
                        JSONArray jsonArray = json.optJSONArray("s");
                        int len = jsonArray.length();
                        special_kv.clear();
                        sequences = new CharSequence[len];
                        skilledFieldNames = new String[len];
                        for (int i = 0; i < len; i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            // Each entry supplies a trimmed display name "sn" and an id "si".
                            // Arrays keep the server's order, and the map is keyed by id.
                            String sn = object.optString("sn").trim();
                            int si = object.optInt("si");
                            sequences[i] = sn;
                            skilledFieldNames[i] = sn;
                            special_kv.put(Integer.valueOf(si), sn);

                        }

                        // Refreshes the skilled-field label against the new names.
                        tvSkilledField.setText(getSkilledStrResult(selectedSkilledFieldItem, skilledFieldNames));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String description) {

            }

            @Override
            public void onGetResponse(HttpEntity entity) {
                super.onGetResponse(entity);

                try {
                    JSONObject json = getJSONObject();
                    long ts = json.optLong("ts");
                    Dictionary dictionary = new Dictionary();
                    long timestamp = dictionary.getTimestamp(ModifyLowyerInfoActivity.this, type);
                    if (timestamp < ts) {
                        JSONArray jsonArray = json.getJSONArray("s");
                        // The raw JSON array is stored with its timestamp. getSpeciaFromDb parses
                        // the same format later.
                        dictionary.update(ModifyLowyerInfoActivity.this, type, jsonArray.toString(), ts);
                        isUpdate = true;

                    } else {
                        isUpdate = false;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Loads skilled-field names from the cached dictionary JSON. With nothing cached, the resource
     * list is used and special_kv keeps its old content, so getSkilledStr would build an empty
     * label.
     */
    private void getSpeciaFromDb(int type) {
        Dictionary dictionary = new Dictionary();
        String json = dictionary.getValue(this, type);

        if (null == json) {
            sequences = getResources().getStringArray(R.array.lawyerExpertIn);
            skilledFieldNames = getResources().getStringArray(R.array.lawyerExpertIn);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                special_kv.clear();
                sequences = new CharSequence[len];
                skilledFieldNames = new String[len];
                for (int i = 0; i < len; i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String sn = object.optString("sn").trim();
                    int si = object.optInt("si");
                    sequences[i] = sn;
                    skilledFieldNames[i] = sn;
                    special_kv.put(Integer.valueOf(si), sn);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    void showSkilledFieldDialog() {

        // The dialog edits a copy, so the real list changes only when the user confirms.
        final ArrayList<Integer> addlistTep = new ArrayList<Integer>();
        addlistTep.addAll(selectedSkilledFieldItem);
        Log.e("sequences", sequences.toString());
        // 实例化boolean数组
        boolean defaulChecked[] = getDefaultCheckedItems(sequences, selectedSkilledFieldItem);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("请选择专业领域")
                .setMultiChoiceItems(sequences, defaulChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                // Positions become ids: which 5 in a 6-item list gives 6, which
                                // equals the length and so is stored as 99; which 2 is stored as
                                // 3.
                                int checkedWhich = which + 1;

                                if (isChecked) {

                                    if (checkedWhich == sequences.length) {
                                        addlistTep.add(99);
                                    } else {
                                        addlistTep.add(checkedWhich);
                                    }
                                } else {
                                    if (checkedWhich == sequences.length) {
                                        if (addlistTep.contains(99)) {

                                            // Removal goes through indexOf, because remove with an
                                            // int argument would take the value as a list
                                            // position.
                                            addlistTep.remove(addlistTep.indexOf(99));
                                        }
                                    } else {
                                        if (addlistTep.contains(checkedWhich)) {
                                            addlistTep.remove(addlistTep.indexOf(Integer.valueOf(checkedWhich)));

                                        }
                                    }
                                }
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModifyLowyerInfoActivity.this.selectedSkilledFieldItem.clear();
                        ModifyLowyerInfoActivity.this.selectedSkilledFieldItem.addAll(addlistTep);
                        // Sorted after the copy, so ids are ascending with 99 last.
                        Collections.sort(ModifyLowyerInfoActivity.this.selectedSkilledFieldItem);
                        Log.v("skilled_choosed", selectedSkilledFieldItem.toString());
                        tvSkilledField.setText(getSkilledStr(special_kv, selectedSkilledFieldItem));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v("choosed", selectedSkilledFieldItem.toString());

                    }
                });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons are styled only after show, since AlertDialog creates them then.
        Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btpositiv.setTextColor(0xff43b0e2);
        btpositiv.setTextSize(18);
        Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnegative.setTextColor(0xff43b0e2);
        btnegative.setTextSize(18);

    }

    void showRigonDialog() {
        // The dialog works on a copy of regionList in selectedList. Positions are used as region
        // indexes directly, with no offset.
        selectedList.clear();
        selectedList.addAll(regionList);
        // 实例化boolean数组
        boolean defaulChecked[] = getRegionDefaultCheckedItems(regions, regionList);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("选择您的业务所在地");
        builder.setMultiChoiceItems(regions, defaulChecked, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                if (isChecked) {
                    selectedList.add(which);

                } else {

                    if (selectedList.contains(which)) {

                        // Boxed indexOf finds the value, and the int overload of remove then
                        // deletes that position.
                        selectedList.remove(selectedList.indexOf(which));
                    }
                }
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                regionList.clear();
                regionList.addAll(selectedList);
                Collections.sort(regionList);
                Log.v("choosed", regionList.toString());
                // The label is built from regionSequences with the same 0-based indexes as
                // regions.
                tvBusinessRegion.setText(getStr(regionSequences, regionList));
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btpositiv.setTextColor(0xff43b0e2);
        btpositiv.setTextSize(18);
        Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnegative.setTextColor(0xff43b0e2);
        btnegative.setTextSize(18);

    }

    /*** 执业年限选择 **/
    private void showJobTime() {

        // Pre-checks position workTime-1 and stores which+1 on OK; picking the third entry (which
        // 2), for example, sets workTime to 3. Cancel leaves workTime as it was.
        checkedWorkTime = workTime;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("请选择执业年限");
        builder.setSingleChoiceItems(R.array.jobTime, workTime - 1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedWorkTime = which + 1;

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                workTime = checkedWorkTime;
                Log.v("workTime", String.valueOf(workTime));
                Log.v("工作年限", Utility.getJobTime(workTime));
                tvWorkTime.setText(Utility.getJobTime(workTime));
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btpositiv.setTextColor(0xff43b0e2);
        btpositiv.setTextSize(18);
        Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnegative.setTextColor(0xff43b0e2);
        btnegative.setTextSize(18);

    }

    /***
     * 设置dialog showSkilledFieldDialog() 的默认值
     */
    private boolean[] getDefaultCheckedItems(CharSequence[] localSrc, ArrayList<Integer> checkList) {
        // 实例化boolean数组
        boolean checkedItem[] = new boolean[localSrc.length];

        // Position i is checked when the list holds i+1, and the last position also when the list
        // holds 99. For example, length 5 with [2, 99] gives false, true, false, false, true.
        for (int i = 0; i < checkedItem.length; i++) {

            checkedItem[i] = false;

            for (int j = 0; j < checkList.size(); j++) {
                if ((i == checkedItem.length - 1) && (checkList.get(j).intValue() == 99)) {

                    checkedItem[i] = true;
                }

                if (i == checkList.get(j).intValue() - 1) {

                    checkedItem[i] = true;

                    break;
                }

            }

        }

        return checkedItem;
    }

    /**
     * Position i is checked when the list holds i itself, matching the 0-based region indexes. For
     * example, [0, 3] checks the first and fourth items.
     */
    private boolean[] getRegionDefaultCheckedItems(CharSequence[] localSrc, ArrayList<Integer> checkList) {
        // 实例化boolean数组
        boolean checkedItem[] = new boolean[localSrc.length];

        for (int i = 0; i < checkedItem.length; i++) {

            checkedItem[i] = false;

            for (int j = 0; j < checkList.size(); j++) {

                if (i == checkList.get(j).intValue()) {

                    checkedItem[i] = true;

                    break;
                }

            }

        }

        return checkedItem;

    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // 如果该activity存在的话,就只就顶部activity之上的全部关闭,这里就是跳回的mainActivity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Read from the "info" extra. It picks the "个人资料" title over "注册信息".
     */
    boolean isInfo;

    @Override
    public void resetNavigation() {
        if (isInfo) {
            centralTitle.setText("个人资料");
        } else {
            centralTitle.setText("注册信息");
        }

        // The right action bar button reaches saveLogical through the actionbar_custom_right_tv
        // case in onClicks.
        if (ISTEST) {

            right.setVisibility(View.VISIBLE);
            right.setText("保存");
        }

        mBackLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Reloads field names and, when online and not in the registration flow, the profile. When
        // offline the form keeps its defaults and only a toast is shown.
        btnNextStep.setBackgroundDrawable(SelectorUtil.defBg(mContext));

        regionSequences = getResources().getStringArray(R.array.region);
        this.getExpertIn();

        if (Tools.isConnection(mContext)) {

            if (fromWhichPage != 2) {
                this.getExpertData();

            }
        } else {

            ToastUtils.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
        }

    }

    @Override
    protected boolean handleSelfMsg(Message msg) {
        // Replaces photos with defaultIvPath. Message 0 adds it only when non-empty; message 1
        // adds it unconditionally.
        if (!photos.isEmpty()) {
            photos.clear();

        }
        if (msg.what == 0) {
            if (!Tools.isEmpty(defaultIvPath)) {

                photos.add(defaultIvPath);
            }

        } else if (msg.what == 1) {
            photos.add(defaultIvPath);

        }

        return true;
    }

    @Override
    public void handleOnclick(View v) {
        // Sends every click to onClicks, which dispatches on the view id.
        onClicks(v);
    }

    @Override
    protected void handleBroadCastReceiver(Context context,
                                           android.content.Intent intent) {

        // Handles two actions. A chat new-message broadcast uses the newest message in the "admin"
        // conversation: for notice type 18, attribute "t" of 0 means certified and anything else
        // means rejected. A "refresh_certify_status" broadcast maps authstatus 2 to certified and
        // 0 to not certified, and ignores other values.
        LogUtil.e("TASK",
                "&<<<<<<<<<<<<****<<<=HANDLEBROADCASTRECEIVER");

        if (null != intent) {

            if ((intent.getAction()
                    .equals(EMChatManager.getInstance().getNewMessageBroadcastAction()))) {
                EMConversation conv = EMChatManager.getInstance().getConversation("admin");

                if (null != conv) {
                    List<EMMessage> msgList = conv.getAllMessages();
                    if (null != msgList && !msgList.isEmpty()) {
                        EMMessage message = msgList.get(msgList.size() - 1);
                        if (message != null) {
                            int notify_type = message.getIntAttribute("nt", 0);
                            LogUtil.e("TASK",
                                    "&<notify_type=18?==" + notify_type);
                            LogUtil.e("TASK", "&<0=is pass?==" + message.getIntAttribute("t", -1));

                            if (notify_type == 18) {

                                if (message.getIntAttribute("t", -1) == 0) {
                                    setCertifyStatus(CER_TIFICATIONED);

                                } else {
                                    ToastUtils.makeText(mContext, "您的认证已驳回");
                                    setCertifyStatus(UN_CERTIFY);
                                }

                            }
                        }
                    }
                }
            } else if (intent
                    .getAction()
                    .equals("refresh_certify_status")) {

                int authStatus = intent.getIntExtra("authstatus", -1);

                LogUtil.e("TASK", "&authStatus=" + authStatus);

                if (authStatus == 2) {

                    setCertifyStatus(CER_TIFICATIONED);
                } else if (authStatus == 0) {
                    setCertifyStatus(UN_CERTIFY);
                }

            }

        }

    }

    @Override
    public void callActivityResult(int requestCode, int resultCode, Intent data) {

        // Only Activity.RESULT_OK (-1) results are handled; every handled branch ends in
        // showCertifyPhoto.
        if (resultCode == -1) {
            switch (requestCode) {
            case 18:

                if (cameraFile != null && cameraFile.exists()) {
                    showCertifyPhoto(cameraFile.getAbsolutePath());
                }

                break;

            case 19:

                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {

                        Cursor cursor = getContentResolver().query(
                                selectedImage, null, null, null, null);
                        if (cursor != null) {
                            // The file path is read from the "_data" column of the returned row,
                            // and the cursor is closed before the path is used.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex("_data");
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            if (Tools.isEmpty(picturePath)) {

                                Toast toast = Toast.makeText(mContext, "找不到图片", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                showCertifyPhoto(picturePath);
                            }
                        } else {
                            // Without a cursor, the Uri path itself is treated as a file path and
                            // checked for existence.
                            File file = new File(selectedImage.getPath());
                            if (!file.exists()) {
                                Toast toast = Toast.makeText(mContext, "找不到图片", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                break;
                            }
                            showCertifyPhoto(selectedImage.getPath());
                        }

                    }

                }
                break;
            case MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE:
                if (data != null) {
                    String uploadPath = data.getStringExtra("upload_path");
                    showCertifyPhoto(uploadPath);
                }
                break;
            case 1000:
                // The same currentTime that selectPicFromCamera passed to startCapture locates the
                // cached capture.
                Uri imgUri = PhotoPicker.getCachePhotoUri(this, currentTime);
                if (imgUri != null) {
                    String currentImgPath = imgUri.getPath();
                    showCertifyPhoto(currentImgPath);
                }
                break;
            }
        }

    }

    // 显示证照照片
    public void showCertifyPhoto(String picturePath) {
        // Keeps photos at one entry, the given path. The view gets two requests: the path as a
        // local file and the path as a remote Uri from GstoneUtil.getHeadUri. Fresco shows the
        // first one it can load, so local paths and stored keys both display. Both are resized to
        // 100 by 100.
        if (!photos.isEmpty()) {
            photos.clear();

        }

        photos.add(picturePath);
        LogUtil.i(TAG, "showCertifyPhoto path:" + picturePath);
        ImageRequest request2 = ImageRequestBuilder
                .newBuilderWithSource(Uri.fromFile(new File(picturePath)))
                .setResizeOptions(new ResizeOptions(100, 100))
                .setLocalThumbnailPreviewsEnabled(true)
                .build();

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(
                        GstoneUtil.getHeadUri(picturePath))
                .setResizeOptions(new ResizeOptions(100, 100))
                .build();

        ImageRequest[] requests = {
                request2,
                request
        };

        PipelineDraweeController controller = (PipelineDraweeController) Fresco
                .newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests)
                .setOldController(certifiPhotoIv.getController())
                .build();

        certifiPhotoIv.setController(controller);

        // The view is kept square.
        certifiPhotoIv.setAspectRatio(1f);

    }

    /**
     * Set when the connection returns, and consumed by getExpertData's success handler to
     * re-enable the form.
     */
    boolean netChanged;
    private View tipLayout;

    @Override
    protected void restoreData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    /**
     * Set only by saveLogical's validated save with a photo. It makes the success message read
     * "保存成功".
     */
    boolean isMust;
    /**
     * Certification states used by setCertifyStatus: 1 in progress, 2 certified, 0 not certified.
     * RE_CERTIFY (3) is handled the same as 0 by setCertifyStatus and also selects the "r"-only
     * request.
     */
    final int DEF_CERTIFY_VAULE = -1;
    final int UN_CERTIFY = 0;
    final int CER_TIFICATIONED = 2;
    final int RE_CERTIFY = 3;
    final int CERTIFY_ING = 1;
    /**
     * Becomes RE_CERTIFY while a re-certify request is pending. ITask's SUCCESS branch and the
     * failure paths put it back to -1.
     */
    int currentCertifyStatus = DEF_CERTIFY_VAULE;
    /**
     * Controls whether uploadLawyerInf attaches the photo key as "lp".
     */
    boolean pass = false;

    /**
     * Only RE_CERTIFY locks the name, company, licence and photo controls. The default case,
     * including the initial -1, hides the enjoy-service entry, and the other states do nothing.
     */
    public void reCertify() {

        switch (currentCertifyStatus) {
        case UN_CERTIFY:
            break;

        case CERTIFY_ING:

        case CER_TIFICATIONED:
            break;
        case RE_CERTIFY:
            etName.setEnabled(false);
            etCompanyName.setEnabled(false);
            etLisenceNum.setEnabled(false);
            certifyArrow.setEnabled(false);
            certifyLayout.setEnabled(false);

            break;
        default:

            enjoyService.setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * Applies a certification state to the screen and saves it to the cached user. 0 and 3 unlock
     * the fields and reset the button. 2 locks name, company, licence and photo, shows the
     * re-certify link and disables the button with the certified text. 1 shows "认证中" and disables
     * the button while keeping the fields editable. Other values change nothing.
     */
    public void setCertifyStatus(int currentStatus) {
        Drawable img = null;
        switch (currentStatus) {
        case UN_CERTIFY:

        case RE_CERTIFY:
            // 0 is View.VISIBLE; the re-certify link is hidden while not certified.
            if (reCertify.getVisibility() == 0) {

                reCertify.setVisibility(View.INVISIBLE);

            }

            AppContext.getCurrentUser().setAuthStatus(0);

            AppContext.saveCurrentUser(mContext);

            showTipLayout();

            restoreCertifyStaus();

            etName.setEnabled(true);
            etCompanyName.setEnabled(true);
            etLisenceNum.setEnabled(true);
            certifyArrow.setEnabled(true);
            certifyLayout.setEnabled(true);

            break;
        case CER_TIFICATIONED:
            tipLayout.setVisibility(View.GONE);
            if (reCertify.getVisibility() == View.INVISIBLE) {

                reCertify.setVisibility(View.VISIBLE);

            }
            AppContext.getCurrentUser().authStatus = 2;

            AppContext.saveCurrentUser(mContext);

            etName.setEnabled(false);
            etCompanyName.setEnabled(false);
            etLisenceNum.setEnabled(false);
            certifyArrow.setEnabled(false);
            certifyLayout.setEnabled(false);

            img = getResources().getDrawable(R.drawable.lv_certificationed);

            certifyStaus.setText(Tools.getCertifyStatus(CER_TIFICATIONED));
            if (ISTEST) {
                btnNextStep.setEnabled(false);
                btnNextStep.setText(Tools.getCertifyStatus(CER_TIFICATIONED));
                btnNextStep.setGravity(Gravity.CENTER);

            }
            break;
        case CERTIFY_ING:

            if (reCertify.getVisibility() == View.VISIBLE) {

                reCertify.setVisibility(View.INVISIBLE);
            }
            AppContext.getCurrentUser().authStatus = 1;

            AppContext.saveCurrentUser(mContext);

            showTipLayout();
            img = getResources().getDrawable(R.drawable.lv_certifying);

            certifyStaus.setText("");

            if (ISTEST) {
                btnNextStep.setText("认证中");
                btnNextStep.setEnabled(false);

                btnNextStep.setGravity(Gravity.CENTER);

            }
            etName.setEnabled(true);
            etCompanyName.setEnabled(true);
            etLisenceNum.setEnabled(true);
            certifyArrow.setEnabled(true);
            certifyLayout.setEnabled(true);

            break;
        default:
            break;
        }
        // Only states 1 and 2 pick an icon. It goes on the status label, with 6 dp padding, while
        // the button's drawables are cleared.
        if (img != null) {
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            if (ISTEST) {
                btnNextStep.setCompoundDrawablePadding(Tools.getDipValue(mContext, 6));
                btnNextStep.setCompoundDrawables(null, null, null, null);
            }

            certifyStaus.setCompoundDrawablePadding(Tools.getDipValue(mContext, 6));
            certifyStaus.setCompoundDrawables(img, null, null, null);
        }

    }

    public void showTipLayout() {

        if (tipLayout.getVisibility() == View.GONE) {
            tipLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Puts the button back to the enabled "提交认证" state and clears the status label. saveLogical
     * relies on that exact text to choose its unvalidated save path.
     */
    void restoreCertifyStaus() {

        if (ISTEST) {
            btnNextStep.setText("提交认证");

            btnNextStep.setEnabled(true);
            btnNextStep.setGravity(Gravity.CENTER);

            btnNextStep.setCompoundDrawables(null, null, null, null);

        }

        certifyStaus.setText("");
        certifyStaus.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Which confirmation the tip dialog shows: 1 for re-certify, 0 for saving incomplete data.
     * onClicks reads it when the confirm button is pressed.
     */
    int TIP_TYPE = -1;

    /**
     * Builds a new TipsDialog each time. The button labels are swapped, so btn_cancle carries the
     * confirm text and btn_ok the cancel text. Both route to this activity's click handling.
     */
    void showTipDialog(int type) {

        if (tip != null) {
            tip = null;
        }

        tip = new TipsDialog(mContext);
        switch (type) {
        case 1:
            TIP_TYPE = 1;
            tip.show();
            tip.tv.setText("修改注册信息,重新提交认证?");
            tip.btn_cancle.setText("确认");
            tip.btn_ok.setText("取消");
            tip.cancelClick(this).comeOnClick(this);

            break;

        case 0:
            TIP_TYPE = 0;
            tip.show();
            tip.tv.setText("注册信息不完整将不会提交认证,是否继续保存?");
            tip.btn_cancle.setText("继续");
            tip.btn_ok.setText("取消");

            tip.cancelClick(this).comeOnClick(this);
            break;

        default:
            break;
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the activity closes.
        Tools.closeSoftKeyboard(null, this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {

            // Undoes the registration made in initView. A failure is only logged, so onDestroy
            // still runs.
            GStoneApplication.getInstance().unRegisterNetChangeCallback(this);

        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onDestroy();
    }

    @Override
    public void netChange(boolean netChange) {
        Log.e("TASK", "--netChange-----------------");

        if (Tools.isConnection(mContext)) {
            if (netChange) {
                netChanged = netChange;

                getExpertData();

            } else {
                modifyWidgetStatus(true);
            }

        } else {

            ToastUtils.makeText(mContext, "网络不可用,禁止修改");
            modifyWidgetStatus(false);
        }

    }

    /**
     * Enables or disables every input. When enabling while the status text reads "已认证", company,
     * licence and photo stay locked. The name stays editable here, unlike in setCertifyStatus.
     */
    public void modifyWidgetStatus(boolean activation) {

        etName.setEnabled(activation);

        etTel.setEnabled(activation);
        etCompanyName.setEnabled(activation);
        etLisenceNum.setEnabled(activation);
        etWorkGrade.setEnabled(activation);

        tvSkilledField.setEnabled(activation);
        tvBusinessRegion.setEnabled(activation);
        tvWorkTime.setEnabled(activation);

        findViewById(R.id.modifyLowyerInf_skilled_field_rl).setEnabled(activation);

        findViewById(R.id.modifyLowyerInf_business_region_rl).setEnabled(activation);

        findViewById(R.id.modifyLowyerInf_job_time_rl).setEnabled(activation);
        certifyArrow.setEnabled(activation);
        certifyLayout.setEnabled(activation);

        if (activation) {
            String status = certifyStaus.getText().toString();
            if (ISTEST) {
                status = btnNextStep.getText().toString();
            }

            if (!Tools.isEmpty(status) && status.equals("已认证")) {

                etCompanyName.setEnabled(!activation);
                etLisenceNum.setEnabled(!activation);

                certifyArrow.setEnabled(!activation);
                certifyLayout.setEnabled(!activation);

            }
        }

    }

    @Override
    protected void onRestart() {
        LogUtil.e("TASK", "&=onRestart------------------------->>>");
        // Re-applies the cached auth status on return, so changes made elsewhere show on this
        // screen.
        if (AppContext.isLogined()) {
            AppUser currentUser = AppContext.getCurrentUser();
            int status = currentUser.getAuthStatus();

            setCertifyStatus(status);
        }

        super.onRestart();
    }

    /** 保存操作 */
    private void saveLogical() {

        // Saves the profile. Network, a non-empty name and a free mIsLoading flag are required
        // first. When the button does not read "提交认证", the full validation runs and the post may
        // carry "flg". When it does, the data is saved without validation, "flg" is omitted, and
        // the photo is attached when present.
        if (!Tools.isConnection(mContext)) {
            ToastUtils.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
            return;
        }

        String name = etName.getText().toString().trim();

        if (Tools.isEmpty(name)) {
            ToastUtils.makeText(mContext, "请填写您的姓名");
            return;

        }
        if (!mIsLoading) {

            mIsLoading = true;
            String status = btnNextStep.getText().toString();

            if (!status.equals("提交认证")) {

                // Same per-field reporting as the next-step click. The first flagged index
                // produces a toast and ends the attempt.
                checkInputIsOk();
                isMust = false;

                int temp = 0;

                for (int i = 1; i < tipArray.length; i++) {
                    if (tipArray[i] == 1) {
                        temp++;
                    }

                }

                // All nine fields empty get one general message, and the guard is released.
                if (temp == 9) {
                    mIsLoading = false;
                    ToastUtils.makeText(mContext, "请将信息填写完整");

                    return;
                }

                for (int i = 1; i < tipArray.length; i++) {
                    switch (tipArray[i]) {
                    case 1:
                        switch (i) {
                        case 1:
                            checkToast("姓名", 1);
                            return;
                        case 2:
                            checkToast("职级", 1);
                            return;
                        case 3:
                            checkToast("所在单位", 1);
                            return;
                        case 4:
                            checkToast("擅长领域", 1);
                            return;
                        case 5:
                            checkToast("业务所在地", 1);
                            return;
                        case 6:
                            checkToast("执业年限", 1);
                            return;
                        case 7:
                            checkToast("单位电话", 1);
                            return;
                        case 8:
                            checkToast("执业证号", 1);
                            return;
                        case 9:
                            checkToast("执业证照", 1);
                            return;
                        default:
                            return;

                        }
                    case 2:
                        switch (i) {
                        case 1:
                            checkToast("姓名", 2);
                            return;
                        case 2:
                            checkToast("职级", 2);
                            return;
                        case 3:
                            checkToast("所在单位", 2);
                            return;

                        case 7:
                            mIsLoading = false;
                            ToastUtils.makeText(mContext, "单位电话不规范");
                            return;
                        case 8:
                            mIsLoading = false;
                            ToastUtils.makeText(mContext, "执业证号不规范");
                            return;
                        default:
                            return;
                        }

                    default:
                        break;
                    }

                }

                if (!photos.isEmpty()) {
                    String fPath = photos.get(0);
                    task = null;
                    task = new ITask();
                    // Makes the later success message read "保存成功" instead of "提交认证成功".
                    isMust = true;

                    File file = new File(fPath);
                    if (file.exists()) {

                        if (Tools.isConnection(mContext)) {
                            uploadOSS(fPath, fPath);
                        }
                        // The upload continues through the storage callback and ITask, which post
                        // the profile.
                        return;

                    } else {
                        task.status = SUCCESS;
                        task.lisencePath = fPath;
                        runOnUiThread(task);
                    }

                }
                return;

            } else {
                if (!photos.isEmpty()) {
                    String fPath = photos.get(0);

                    LogUtil.i(TAG, "photo path:" + photos.get(0));

                    task = null;
                    task = new ITask();

                    // With isSave set, ITask calls uploadLawyerInf(true), which leaves "flg" out.
                    task.isSave = true;

                    // Set by hand because validation is skipped on this path, yet the photo key
                    // should still be sent as "lp".
                    pass = true;

                    File file = new File(fPath);
                    if (file.exists()) {

                        if (Tools.isConnection(mContext)) {
                            uploadOSS(fPath, fPath);
                        }

                    } else {
                        task.status = ModifyLowyerInfoActivity.SUCCESS;
                        task.lisencePath = fPath;
                        runOnUiThread(task);
                    }

                } else {

                    // Without a photo, the form is posted directly and "lp" is left out.
                    if (Tools.isConnection(mContext)) {
                        uploadLawyerInf(true);
                    }

                }

            }

        }

    }

    private void uploadLawyerInf() {
        // Submit form: the post may carry "flg", depending on the status text.
        uploadLawyerInf(false);
    }

    private void registerMsgReceiver() {
        try {
            // Receivers are registered only while the chat client is logged in. Any earlier pair
            // is unregistered first, so a receiver is not registered twice.
            if (GStoneChatLib.getIsLogined()) {
                unregisterMsgReceiver();
                // 注册消息广播接收者
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter filter = new IntentFilter(EMChatManager.getInstance()
                        .getNewMessageBroadcastAction());
                // The priority places this receiver ahead of lower-priority receivers of the same
                // ordered broadcast.
                filter.setPriority(12);
                registerReceiver(receiver, filter);

                offlineReceiver = new OfflineMessageBroadcastReceiver();
                IntentFilter offlineFilter = new IntentFilter(EMChatManager.getInstance()
                        .getOfflineMessageBroadcastAction());
                registerReceiver(offlineReceiver, offlineFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so chat broadcasts are handled only while the screen is in the
        // foreground.
        registerMsgReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMsgReceiver();
    }

    private void unregisterMsgReceiver() {
        // Each receiver is released in its own try block, so a failure on one still releases the
        // other, and the fields are nulled to mark them gone.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (offlineReceiver != null) {
                unregisterReceiver(offlineReceiver);
                offlineReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
