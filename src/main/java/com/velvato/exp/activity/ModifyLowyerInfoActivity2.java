/*
 * Lets an expert user edit a profile (name, company, licence number, grade, phone, years of
 * practice, skilled fields, business regions) plus one certification photo, and sends it to the
 * server either as a plain save or as a certification request. initView reads the intent extras
 * and wires the views. initData loads the skilled-field labels, then getExpertData fills the form
 * and calls setCertifyStatus. On submit, checkInputIsOk fills tipArray and the caller reports the
 * first problem. The photo is then uploaded through uploadOSS, or reused if it is already a remote
 * key, and ITask posts the result to the UI thread, which calls uploadLawyerInf. The fields task,
 * pass, mIsLoading and currentCertifyStatus carry state between these steps, and message receivers
 * registered in onResume update the status while the screen is visible.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.base.GStoneBaseActivity;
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
import com.velvato.common.widget.CustomProgressDialog;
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
 * 律师修改个人信息
 */
@SuppressLint("UseSparseArrays")
public class ModifyLowyerInfoActivity2 extends GStoneBaseActivity implements
        ChooseSkilledFieldFragment.SelectSkilledFieldListener, NetChangeCallback {
    /**
     * Values stored in ITask.status: DOWN_PIC_SUCCESS after downPic finishes, SUCCESS after an
     * upload (or when the photo is already remote), and ERROR on any upload or download failure.
     */
    static final int DOWN_PIC_SUCCESS = 1;
    static final int ERROR = -1;
    static final int SUCCESS = 0;
    /**
     * Request code for the single-image picker started in optionPicture; onActivityResult matches
     * it to read the "upload_path" extra.
     */
    public final static int MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE = 0xCC;
    private String TAG = "ModifyLowyerInfoActivity";
    private ModifyLowyerInfoActivity2 mActivity = this;
    private EditText etName,  etTel, etCompanyName, etLisenceNum;
    /**
     * Snapshots of the edit texts, refreshed by getData before validation and upload. name is also
     * overwritten from the server response in getExpertData.
     */
    private String name = "", company = "", tel = "", lisenceNum = "";
    /**
     * Maps a skilled-field id (the server's "si") to its name ("sn"). It is filled by
     * getSpeciaFromDb, getSpecialList or the accountant map, and read only by getSkilledStr to
     * build a label.
     */
    public HashMap<Integer, String> special_kv = new HashMap<>();

    /**
     * Chosen skilled-field ids, sent as "eil". Each is the 1-based row position, except that the
     * last row is always stored as 99. The dialogs sort the list before it is used.
     */
    private ArrayList<Integer> selectedSkilledFieldItem = new ArrayList<>();
    /**
     * Chosen business regions as 0-based indexes into R.array.region, sent as "pl". initView seeds
     * it with 0 to match the default "不限" label.
     */
    private ArrayList<Integer> regionList = new ArrayList<>();
    /**
     * Scratch list for the region dialogs. It is copied into regionList only when the user presses
     * OK, so cancelling leaves regionList unchanged.
     */
    private ArrayList<Integer> selectedList = new ArrayList<>();
    /**
     * Display names gathered by both ChoiseDialog OK handlers. It is cleared at the start of each
     * handler, because the two dialogs share it.
     */
    private ArrayList<String> selectedResult = new ArrayList<>();
    // 记录工作年限,为选择后的值
    private int workTime = 1;
    /**
     * Set in getSpecialList's onGetResponse and read in its onSuccess. It is true only when the
     * server's skilled-field timestamp is newer than the stored one.
     */
    private boolean isUpdate = false;

    private TextView tvSkilledField, tvBusinessRegion, tvWorkTime;
    /**
     * Option labels for showSkilledFieldDialog. It is kept parallel to skilledFieldNames, and both
     * stay null for expert types other than 1 and 2.
     */
    private CharSequence[] sequences;
    /*专业领域名称*/
    String[] skilledFieldNames;
    /**
     * Region labels used by showRigonDialog's OK handler to build the business region text.
     */
    private CharSequence[] regionSequences;
    private EditText etWorkGrade;
    private String workGrade = "";
    /**
     * Pending row chosen in the years-of-practice dialog, as a 1-based year count. It is committed
     * to workTime only when the user presses OK.
     */
    private int checkedWorkTime;
    /**
     * Expert kind taken from the "expertType" extra, defaulting to the current user's type, and
     * left at 0 when no user is logged in. Type 1 uses the dictionary-backed skilled fields, type
     * 2 uses the accountant arrays, and type 3 hides the licence row and makes the licence number
     * optional.
     */
    private int expertType;

    private String[] regions;
    private CustomProgressDialog mLoading;
    private OfflineMessageBroadcastReceiver offlineReceiver;
    private NewMessageBroadcastReceiver receiver;
    private ChoiseDialog rigionDialog;
    private View tipLayout;
    private DrawableCenterTv btnNextStep;
    private TextView enjoyService;
    boolean isInfo;
    private TextView certifyStaus;
    private ImageView certifyArrow;
    SimpleDraweeView certifiPhotoIv;
    private TextView reCertify;
    /**
     * Carries one upload or download result to the UI thread. It must exist before uploadOSS is
     * called, because the storage callbacks write into it; callers create a fresh ITask just
     * before starting.
     */
    private ITask task;
    /**
     * Value of the "fromWhichPage" extra. When it is 2, the screen skips the initial profile fetch
     * and returns to MainActivity after a successful submit or a back press.
     */
    private int fromWhichPage;
    private File cameraFile;
    private long currentTime;
    /**
     * Set by netChange before refetching, so the next successful getExpertData response re-enables
     * the widgets it disabled while offline.
     */
    boolean netChanged;
    /**
     * While true, the certification state is shown on btnNextStep instead of certifyStaus. Every
     * status check then reads the button's text rather than the label's.
     */
    public boolean ISTEST = true;
    private RelativeLayout certifyLayout;
    /**
     * Prevents saveLogical from starting a second request. It is cleared by checkToast, by ITask
     * on an offline error, and by every success or failure path of the upload.
     */
    private boolean mIsLoading = false;
    private String defaultIvPath;
    /**
     * Holds at most one entry, because showCertifyPhoto clears the list before adding. The entry
     * is either a local file path picked by the user or a remote object key taken from the
     * server's "lp" list.
     */
    ArrayList<String> photos = new ArrayList<>();
    /**
     * Validation result for each field, index 1 to 9: 0 means the value is fine, 1 means it is
     * missing, and 2 means it is malformed. Index 0 is never written, and the loops that read the
     * array start at 1.
     */
    int[] tipArray = new int[10];

    /**
     * Status codes: 0, 1 and 2 arrive from the server as "sts" or "s". 3 is set only locally when
     * the user confirms re-certification, and -1 means no pending local action.
     */
    final int DEF_CERTIFY_VAULE = -1;
    final int UN_CERTIFY = 0;
    final int CER_TIFICATIONED = 2;
    final int RE_CERTIFY = 3;
    final int CERTIFY_ING = 1;
    int currentCertifyStatus = DEF_CERTIFY_VAULE;
    /**
     * Set when saveLogical uploads a freshly picked local photo on an already-submitted profile.
     * The success toast then reads "保存成功" instead of "提交认证成功", and the flag is reset.
     */
    boolean isMust = false;
    TipsDialog tip;
    /**
     * Records which tip dialog is showing (0 or 1), so the btn_tip_cancle click knows which action
     * to run.
     */
    int TIP_TYPE = -1;
    /**
     * When true and a task exists, uploadLawyerInf adds task.lisencePath as "lp". checkInputIsOk
     * and the save branch of saveLogical set it, and every request outcome resets it to false.
     */
    boolean pass = false;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // The returned view is the content view for the base activity. It is inflated without a
        // parent, so layout params come from the layout root.
        return View.inflate(mActivity, R.layout.activity_modify_lowyer_inf2, null);

    }

    @Override
    protected void initView() {
        /*清除通知栏*/
        HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 18);
        // Registers this activity for netChange callbacks. onDestroy removes the registration, and
        // that pairing must stay intact or the application keeps a reference to a finished
        // activity.
        GStoneApplication.getInstance().registerNetChangeCallback(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Intent intent = getIntent();

        // 进度框
        mLoading = new CustomProgressDialog(mActivity, "");
        // getUserType is called on the current user, so without a logged-in user expertType keeps
        // its default of 0 and no type-specific setup below runs.
        if (AppContext.getCurrentUser() != null) {
            expertType = intent.getIntExtra("expertType", AppContext.getCurrentUser().getUserType());
        }
        fromWhichPage = intent.getIntExtra("fromWhichPage", -1);
        // Only type 1 asks the server for the skilled-field list. That request refreshes the local
        // dictionary and the label when the server copy is newer.
        if (1 == expertType) {
            getSpecialList(expertType);
        }
        regions = getResources().getStringArray(R.array.region);

        isInfo = getIntent().getBooleanExtra("info", false);
        /*姓名*/
        etName = (EditText) findViewById(R.id.modifyLowyerInf_name_et);
        // The name, company and grade fields all use the same four-argument MyInputFilter with a
        // limit of 30. The phone and licence fields use the three-argument form with false.
        etName.setFilters(new InputFilter[]{new MyInputFilter(30, this, true, true)});
        /*执业时间*/
        tvWorkTime = (TextView) findViewById(R.id.modifyLowyerInf_job_time);
        /* 行政电话 */
        etTel = (EditText) findViewById(R.id.modifyLowyerInf_administrative_tel);
        etTel.setFilters(new InputFilter[]{new MyInputFilter(30, this, false)});
        /* 所在公司 */
        etCompanyName = (EditText) findViewById(R.id.modifyLowyerInf_company_et);
        etCompanyName.setFilters(new InputFilter[]{new MyInputFilter(30, this, true, true)});
        /* 执业证号 */
        etLisenceNum = (EditText) findViewById(R.id.modifyLowyerInf_certificate_et);
        etLisenceNum.setFilters(new InputFilter[]{new MyInputFilter(30, this, false)});
        /* 擅长领域 */
        tvSkilledField = (TextView) findViewById(R.id.modifyLowyerInf_skilled_field);
        /*next step btn*/
        btnNextStep = (DrawableCenterTv) findViewById(R.id.modifyLowyerInf_next_step);
        btnNextStep.setOnClickListener(this);

        /* 业务所在地 */
        tvBusinessRegion = (TextView) findViewById(R.id.modifyLowyerInf_business_region);
        /* 职级 */
        etWorkGrade = (EditText) findViewById(R.id.modifyLowyerInf_work_grade_et);
        etWorkGrade.setFilters(new InputFilter[]{new MyInputFilter(30, this, true, true)});
        findViewById(R.id.modifyLowyerInf_skilled_field_rl).setOnClickListener(this);
        findViewById(R.id.modifyLowyerInf_business_region_rl).setOnClickListener(this);
        findViewById(R.id.modifyLowyerInf_job_time_rl).setOnClickListener(this);
        /*专家类型为3时隐藏执业证号*/
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.modifyLowyerInf_certificate_rl);
        // Type 3 users have no licence number row, and checkInputIsOk skips the empty-licence
        // check for that type.
        if (expertType == 3) {
            rLayout.setVisibility(View.GONE);
        }

        certifyLayout = (RelativeLayout) findViewById(R.id.lv_certification_photo_layout);
        certifyLayout.setOnClickListener(this);
        certifyArrow = (ImageView) findViewById(R.id.lv_arrow);
        certifyArrow.setOnClickListener(this);
        certifiPhotoIv = (SimpleDraweeView) findViewById(R.id.lv_certification_photo_iv);
        reCertify = (TextView) findViewById(R.id.lv_re_certified);
        certifyStaus = (TextView) findViewById(R.id.lv_has_been_certified);
        // In ISTEST mode the status label stays hidden and btnNextStep shows the state instead.
        if (ISTEST) certifyStaus.setVisibility(View.GONE);
        enjoyService = (TextView) findViewById(R.id.lv_enjoy_service);
        tipLayout = findViewById(R.id.lv_modify_tip_layout);


        // When fromWhichPage is 2, initData never fetches the profile, so the submit button is
        // reset to its "提交认证" state here.
        if (fromWhichPage == 2) restoreCertifyStaus();
        // 业务所在地默认值为不限
        tvBusinessRegion.setText("不限");
        // The default region index 0 matches the "不限" text set just above. workTime's default of 1
        // gives the initial years label.
        regionList.add(0);
        tvWorkTime.setText(Utility.getJobTime(workTime));

        setListener();

    }

    @Override
    protected void initData() {
        // initData runs after initView, so btnNextStep and the other views already exist here.
        btnNextStep.setBackgroundDrawable(SelectorUtil.defBg(mActivity));
        regionSequences = getResources().getStringArray(R.array.region);
        // Must run before getExpertData, so skilledFieldNames is ready when the response's "eil"
        // ids are turned into a label.
        getExpertIn();
        if (Tools.isConnection(mActivity)) {
            // Profile data is loaded only when the device is online and the screen was not opened
            // with fromWhichPage 2.
            if (fromWhichPage != 2) getExpertData();
        } else {
            ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
        }

    }

    //event pressed in current activity
    public void setListener() {
        // Every view here uses this activity as its listener, so their clicks arrive in the same
        // id switch as the other controls.
        enjoyService.setOnClickListener(this);
        reCertify.setOnClickListener(this);
        certifyStaus.setOnClickListener(this);
        certifiPhotoIv.setOnClickListener(this);
    }

    /**
     * Fills sequences, skilledFieldNames and, for type 2, special_kv. Any other type leaves the
     * names null, so getSkilledStrResult returns "" and the skilled-field dialog opens in its type
     * 100 mode.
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

    // 遍历自定义控件,取出数据
    private void getData() {
        // Copies the trimmed text of the five edit texts into the matching fields. Validation and
        // upload read only those fields, so this must run first.
        name = etName.getText().toString().trim();
        tel = etTel.getText().toString().trim();
        company = etCompanyName.getText().toString().trim();
        lisenceNum = etLisenceNum.getText().toString().trim();
        workGrade = etWorkGrade.getText().toString().trim();
    }

    // 获取律师信息
    private void getExpertData() {

        // Authorized GET of the current profile. The success callback copies each value into the
        // fields and the widgets, then derives the certification status and photo from the same
        // response.
        String url = "https://service.example/exp/ExpertInfo.do?v=2.2.2";

        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    LogUtil.e("TASK", "&=GETEXPERTDATA RESPONSE=" + response);
                    // After a network change, the first successful reload re-enables the widgets
                    // that modifyWidgetStatus(false) disabled.
                    if (netChanged) {
                        netChanged = false;
                        modifyWidgetStatus(true);
                    }
                    name = response.optString("n", "");
                    // The server name is saved into the current user, so the check at the end of
                    // uploadLawyerInf compares against it.
                    AppContext.getCurrentUser().setName(name);
                    AppContext.saveCurrentUser(mActivity);
                    company = response.optString("cn", "");
                    workTime = response.optInt("jy", 1);
                    tel = response.optString("ct", "");
                    lisenceNum = response.optString("ln", "");
                    workGrade = response.optString("g", "");
                    etName.setText(name);
                    etName.setSelection(etName.getText().toString().length());// 光标移动到末尾
                    etCompanyName.setText(company);
                    // Zero would make the dialog's preselected row workTime - 1 equal -1. A server
                    // value of 0 therefore becomes 1, giving row 0 and the one-year label.
                    if (workTime == 0) workTime = 1;
                    tvWorkTime.setText(Utility.getJobTime(workTime));
                    etLisenceNum.setText(lisenceNum);
                    etTel.setText(tel);
                    etWorkGrade.setText(workGrade);
                    try {

                        if (response.has("pl")) {
                            JSONArray plArray = response.getJSONArray("pl");
                            // Clearing first replaces the initial 0 default rather than appending
                            // to it. Each entry is a 0-based region index rendered by
                            // getStrResult.
                            if (!regionList.isEmpty()) regionList.clear();
                            for (int i = 0; i < plArray.length(); i++) {
                                regionList.add((Integer) plArray.get(i));
                            }
                            tvBusinessRegion.setText(getStrResult(regionList));
                        }
                        if (response.has("eil")) {
                            JSONArray eilArray = response.getJSONArray("eil");
                            // Ids are stored as sent, where 99 means the last option, and
                            // getSkilledStrResult maps them back to names.
                            if (!selectedSkilledFieldItem.isEmpty()) selectedSkilledFieldItem.clear();
                            for (int i = 0; i < eilArray.length(); i++) {
                                selectedSkilledFieldItem.add(eilArray.optInt(i));
                            }
                            tvSkilledField.setText(getSkilledStrResult(selectedSkilledFieldItem,
                                    skilledFieldNames));
                        }


                        /*set current certify status*/
                        final int currentStatus = response.optInt("sts");
                        // setCertifyStatus both updates the widgets and stores the status in the
                        // saved user.
                        setCertifyStatus(currentStatus);

                        if (response.has("lp")) {
                            JSONArray licensePics = response.getJSONArray("lp");
                            // Only the first licence picture is shown. It is a remote key rather
                            // than a local file, so showCertifyPhoto loads it through
                            // GstoneUtil.getHeadUri.
                            if (licensePics.length() >= 1) {
                                String pic = (String) licensePics.get(0);
                                showCertifyPhoto(pic);//show picture on ui
                            }

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, final String description) {
                    // Only a toast is shown; the fields keep the defaults set in initView.
                    ToastUtils.makeText(getApplicationContext(),
                            Utility.getErrorCodeDescription(code), 1);
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the object named by pic through MyFileStorage. It reuses the current task or
     * creates one, and posts DOWN_PIC_SUCCESS with the object key so ITask can resolve it to a
     * local file and display it.
     */
    public void downPic(String pic) {
        if (task == null) task = new ITask();
        try {
            MyFileStorage.downloadFile(mActivity, pic, new SaveCallback() {

                @Override
                public void onSuccess(String objectKey) {
                    task.lisencePath = objectKey;
                    task.status = DOWN_PIC_SUCCESS;
                    // runOnUiThread makes the task touch views on the main thread, whatever thread
                    // the storage callback used.
                    runOnUiThread(task);
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {

                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    task.status = ERROR;
                    runOnUiThread(task);
                }
            });
        } catch (Exception e) {
            // A synchronous failure is reported the same way as a failed download, through the
            // task's ERROR branch.
            task.status = ERROR;
            ModifyLowyerInfoActivity2.this.runOnUiThread(task);
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog and uploads the local file at filePath. On success the returned
     * object name goes into task.lisencePath and ITask continues with uploadLawyerInf. The caller
     * must have created task beforehand.
     */
    void uploadOSS(String filePath, String savName) {
        try {
            if (mLoading != null && !mLoading.isShowing()) {
                mLoading.show();
            }
            MyFileStorage.uploadDocument(mActivity, filePath, new SaveCallback() {

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    Log.v("上传文件", "失败");
                    // Clearing mIsLoading here lets saveLogical run again after a failed upload.
                    // ITask's ERROR branch dismisses the dialog and shows the toast.
                    task.status = ERROR;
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
            // The catch mirrors onFailure, so a failure thrown before the upload starts still
            // reaches ITask's ERROR branch.
            task.status = ERROR;
            mIsLoading = false;
            ModifyLowyerInfoActivity2.this.runOnUiThread(task);
            e.printStackTrace();
        }

    }

    /**
     * Sends the profile, or a bare re-certification request, as an authorized POST with a
     * 50-second timeout. isSave is true for saves that should not request certification; it
     * suppresses "flg" and chooses the success toast.
     */
    private void uploadLawyerInf(final boolean isSave) {
        String url = "https://service.example/exp/ModifyInfo.do?v=2.2.2";
        // Refreshes the field snapshots, because this method can run from ITask long after
        // validation.
        getData();

        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        client.setTimeout(50 * 1000);
        RequestParams params = new RequestParams();
        // In re-certification mode only "r" is sent, plus "lp" when pass is set; none of the
        // edited fields are included.
        if (currentCertifyStatus == RE_CERTIFY) {
            params.put("r", 1);//表明此次请求不是提交信息,而是重新进行认证
        } else {
            params.put("n", name);
            params.put("cn", company);// 公司名称
            params.put("ln", lisenceNum); // 执业证号
            params.put("g", workGrade); // 职级
            params.put("jy", workTime); // 选择后的执业年限
            params.put("ct", tel); // 电话号码
            // "flg" is added unless isSave is true or the status text equals "已认证". For example,
            // "提交认证" matches the first branch, an empty text matches the second, and "已认证" matches
            // neither, so no flag is sent.
            String status = certifyStaus.getText().toString();
            if (ISTEST) status = btnNextStep.getText().toString();
            if (!isSave) {
                if (!Tools.isEmpty(status) && !status.equals("已认证")) {
                    params.put("flg", 1);//是否请求认证
                } else if (Tools.isEmpty(status) || !Tools.isEmpty(status) && status.contains("提交")) {
                    params.put("flg", 1);//是否请求认证
                }
            }
            // Regions and skilled fields are sent as JSON arrays built from the lists' current
            // order, which the dialogs keep sorted.
            JSONArray regionJSONArray = new JSONArray(regionList);
            // 业务所在地
            params.put("pl", regionJSONArray);

            // 擅长领域
            JSONArray expertInList = new JSONArray(selectedSkilledFieldItem);
            params.put("eil", expertInList);
        }

        ArrayList<String> license = new ArrayList<>();
        // The photo key is attached only after validation or a save has set pass, and after an
        // upload or reuse has filled task.
        if (task != null && pass) {
            license.clear();
            license.add(task.lisencePath);
            JSONArray lisenceImageList = new JSONArray(license);
            params.put("lp", lisenceImageList);
        }

        try {
            client.post(this, url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    mIsLoading = false;
                    if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();


                    /*update user entity*/
                    final String currentName = AppContext.getCurrentUser().getName();
                    // The stored user is rewritten only when the submitted name differs from the
                    // saved one.
                    if (!name.equals(currentName)) {
                        AppContext.getCurrentUser().setName(name);
                        AppContext.saveCurrentUser(mActivity);
                    }

                    // Resetting pass means a later request sends "lp" only after the photo step
                    // runs again.
                    pass = false;


                    // Screens opened with fromWhichPage 2 leave for MainActivity right after any
                    // successful submit.
                    if (fromWhichPage == 2) {
                        goMainActivity();
                        finish();
                        return;
                    }

                    // Without a photo, the method only confirms the save; the certification status
                    // is not refreshed from the response.
                    if (!photos.isEmpty()) {
                        // After re-certification succeeds, the local mode is cleared and the saved
                        // user is marked uncertified until the server reports otherwise.
                        if (currentCertifyStatus == RE_CERTIFY) {
                            currentCertifyStatus = DEF_CERTIFY_VAULE;
                            AppContext.getCurrentUser().authStatus = UN_CERTIFY;
                            AppContext.saveCurrentUser(mActivity);
                        } else {
                            String status = certifyStaus.getText().toString();
                            if (ISTEST) status = btnNextStep.getText().toString();
                            if (!Tools.isEmpty(status) && status.equals("已认证")) {
                                ToastUtils.makeText(mActivity, "保存成功", Toast.LENGTH_LONG);
                            } else {
                                if (isSave || isMust) {
                                    isMust = false;
                                    ToastUtils.makeText(mActivity, "保存成功", Toast.LENGTH_LONG);
                                } else {
                                    ToastUtils.makeText(mActivity, "提交认证成功", Toast.LENGTH_LONG);
                                }
                            }
                        }
                        if (json != null) {
                            // The response's "s" value drives the widgets through the same method
                            // used on load.
                            final int currentStatus = json.optInt("s");
                            setCertifyStatus(currentStatus);
                        }
                    } else {
                        ToastUtils.makeText(mActivity, "保存成功", Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(int code, final String description) {
                    mIsLoading = false;
                    if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
                    pass = false;
                    ToastUtils.makeText(getApplicationContext(),
                            Utility.getErrorCodeDescription(code), 1);
                    try {
                        // A failed re-certification drops the local mode and restores the widgets
                        // from the status last saved for the user.
                        if (currentCertifyStatus == RE_CERTIFY) {
                            currentCertifyStatus = DEF_CERTIFY_VAULE;
                            final int authStatus = AppContext.getCurrentUser().authStatus;//get last current status
                            setCertifyStatus(authStatus);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    mIsLoading = false;
                    if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
                    LogUtil.e("TASK", "&params=onFailure==>>=");

                    pass = false;
                    try {
                        if (currentCertifyStatus == RE_CERTIFY) {
                            currentCertifyStatus = DEF_CERTIFY_VAULE;
                            final int authStatus = AppContext.getCurrentUser().authStatus;//get last current status
                            setCertifyStatus(authStatus);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // This overload is called without a code. The lines before it repeat the reset
                    // done in the coded failure handler, without the error toast.
                    super.onFailure();
                }
            }, false);
        } catch (MalformedURLException e) {
            // The malformed-URL path repeats the failure cleanup, so the loading state and the
            // re-certification mode never stay stuck.
            mIsLoading = false;
            if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
            LogUtil.e("TASK", "&MalformedURLException===>>=" + params.toString());
            pass = false;
            try {
                if (currentCertifyStatus == RE_CERTIFY) {
                    currentCertifyStatus = DEF_CERTIFY_VAULE;
                    final int authStatus = AppContext.getCurrentUser().authStatus;//get last current status
                    setCertifyStatus(authStatus);
                }
            } catch (final Exception error) {
                error.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void selectSkilledField(ArrayList<Integer> selectedSkilledFieldItem) {
        // Replaces the list reference with the caller's list. From then on, the dialogs' clear and
        // add calls modify that shared list in place.
        this.selectedSkilledFieldItem = selectedSkilledFieldItem;
        Log.v("selectedSkilledFieldItem", selectedSkilledFieldItem.toString());
    }

    /**
     * 判断输入数据有效性
     *
     * @return
     */
    private boolean checkInputIsOk() {
        // Fills tipArray from the current field values and sets pass. When the licence length is
        // wrong it returns false early, leaving pass false and skipping the photo check. Otherwise
        // it reaches the end and sets pass to true whatever tipArray holds, so callers must
        // inspect tipArray themselves.
        boolean ok = false;
        // Clearing tipArray first means no result from an earlier check can survive into this one.
        for (int i = 0; i < tipArray.length; i++) {
            tipArray[i] = 0;
        }
        getData();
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
        if (workTime == 0) {
            tipArray[6] = 1;
        }
        if (Tools.isEmpty(tel)) {
            tipArray[7] = 1;
        } else if (!Tools.checkPhoneNum(tel)) {
            tipArray[7] = 2;
        }
        // For type 3 an empty licence number is not flagged. A non-empty number must be exactly 14
        // or 17 characters: 13 or 15 characters set the entry to 2 and return at once.
        if (Tools.isEmpty(lisenceNum) && 3 != expertType) {
            tipArray[8] = 1;
        } else if (lisenceNum.length() > 0) {
            int len = lisenceNum.length();
            if (len != 14 && len != 17) {
                tipArray[8] = 2;
                return ok;
            }
        }

        // A missing photo only marks entry 9, which the callers turn into the upload prompt.
        if (photos.isEmpty()) {
            tipArray[9] = 1;
        }

        pass = true;
        return true;

    }

    /**
     * Builds the skilled-field label from special_kv, joining with a full-width comma. For
     * example, ids [1, 3] with a map {1: A, 3: C} give "A，C". An empty map yields "", which
     * happens whenever the resource defaults were used.
     */
    private String getSkilledStr(
            HashMap<Integer, String> special_kv2, ArrayList<Integer> checkedList) {
        String result = "";
        if (special_kv2.isEmpty()) return result;// 防空
        for (int i = 0; i < checkedList.size(); i++) {
            result += special_kv2.get(checkedList.get(i));
            if (i < checkedList.size() - 1 && checkedList.size() > 1) result += "，";
        }
        return result;

    }

    /**
     * Joins items at each 0-based index in checkedList with a full-width comma. For example, items
     * [X, Y, Z] with [0, 2] give "X，Z".
     */
    private String getStr(CharSequence[] items,
                          ArrayList<Integer> checkedList) {
        String result = "";
        for (int i = 0; i < checkedList.size(); i++) {
            result += items[checkedList.get(i)];
            if (i < checkedList.size() - 1 && checkedList.size() > 1) result += "，";
        }
        return result;

    }

    // skilledFieldValues为null时返回空字符串
    String getSkilledStrResult(ArrayList<Integer> checkedList, String[] skilledFieldValues) {

        // Maps id 99 to the last name and any other id n to names[n - 1], treating ids of 0 or
        // below as 1. For example, names [A, B, C] with ids [2, 99] give "B, C", using the list's
        // own ", " separator. An index out of range is caught and gives "".
        try {
            if (skilledFieldValues == null) return "";
            List<String> listValue = Arrays.asList(skilledFieldValues);
            List<String> skilledField = new ArrayList<>();
            for (int i = 0; i < checkedList.size(); i++) {
                int index = checkedList.get(i);
                if (index == 99) {
                    skilledField.add(listValue.get(listValue.size() - 1));
                } else {
                    index = index > 0 ? index : 1;
                    skilledField.add(listValue.get(index - 1));
                }
            }
            if (skilledField.isEmpty()) return "";
            return skilledField.toString().replace("[", "").replace("]", "");
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Rereads R.array.region and maps each 0-based index to its name. For example, [0, 2] gives
     * the first and third names joined with ", ". Any error falls back to "".
     */
    public String getStrResult(ArrayList<Integer> checkedList) {
        try {
            String[] regions = getResources().getStringArray(R.array.region);
            List<String> listValue = Arrays.asList(regions);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < checkedList.size(); i++) {
                int index = checkedList.get(i);
                list.add(listValue.get(index));
            }
            if (list.isEmpty()) return "";
            return list.toString().replace("[", "").replace("]", "");
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    public void selectPicFromCamera() {
        // The capture time is kept in currentTime, the value handed to PhotoPicker.startCapture.
        currentTime = System.currentTimeMillis();
        PhotoPicker.startCapture(this, currentTime);
    }

    void checkToast(String itemName, int type) {
        // Every validation message passes through here, so clearing mIsLoading re-arms saveLogical
        // after a rejected save. Type 1 picks "上传", "选择" or "填写" wording from the item name, and
        // type 2 shows the allowed-characters rule.
        mIsLoading = false;
        switch (type) {
            case 1:
                if (itemName.contains("证照")) {
                    ToastUtils.makeText(mActivity, "请上传" + itemName, Toast.LENGTH_SHORT);
                } else if (itemName.contains("擅长")) {
                    ToastUtils.makeText(mActivity, "请选择您的" + itemName);
                } else {
                    ToastUtils.makeText(mActivity, "请填写您的" + itemName, Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                ToastUtils.makeText(mActivity, itemName + "只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * One switch handles clicks from every view that registers this activity as its listener,
     * including the buttons of the tip dialog.
     */
    public void onClicks(View v) {
        switch (v.getId()) {
            case R.id.actionbar_custom_back:
                if (fromWhichPage == 2) goMainActivity();
                finish();
                break;
            case R.id.actionbar_custom_right_tv:
                saveLogical();
                break;
            case R.id.modifyLowyerInf_skilled_field_rl:
                final ChoiseDialog skilledFieldDialog;
                // The dialog is seeded with the current ids so it can show them as checked.
                skilledFieldDialog = new ChoiseDialog(this, selectedSkilledFieldItem);

                // With no names loaded (expert types other than 1 and 2), the dialog runs in its
                // type 100 mode instead of showing the given list.
                if (skilledFieldNames == null) {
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
                        if (skilledFieldDialog != null && skilledFieldDialog.isShowing()) {
                            skilledFieldDialog.dismiss();
                            try {
                                if (skilledFieldDialog.mAdapter != null) {

                                    selectedSkilledFieldItem.clear();
                                    selectedResult.clear();
                                    for (int i = 0; i < skilledFieldDialog.mAdapter.isSelected.size(); i++) {
                                        boolean isSelected = skilledFieldDialog.mAdapter.isSelected.get(i);
                                        if (isSelected) {
                                            // Rows use the same encoding as
                                            // selectedSkilledFieldItem: the last row becomes 99
                                            // and the others become position + 1. For example,
                                            // with five rows, rows 0 and 4 give [1, 99].
                                            if (i == skilledFieldDialog.mAdapter.isSelected.size() - 1)
                                                selectedSkilledFieldItem.add(99);
                                            else {
                                                selectedSkilledFieldItem.add(i + 1);
                                            }
                                            selectedResult.add((String) skilledFieldDialog.mAdapter.list.get(i));
                                        }
                                    }
                                    // Sorting keeps ids in ascending order, so 99 always comes
                                    // last in the label and in "eil".
                                    Collections.sort(selectedSkilledFieldItem);
                                    if (!selectedResult.isEmpty()) {
                                        tvSkilledField.setText(selectedResult.toString().replace("[", "").replace("]", ""));
                                    } else {
                                        tvSkilledField.setText("");
                                    }
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }).setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (skilledFieldDialog != null && skilledFieldDialog.isShowing()) {
                            skilledFieldDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.modifyLowyerInf_business_region_rl:
                try {

                    // A new dialog is built on every open and seeded with regionList, so it always
                    // starts from the saved choice.
                    rigionDialog = null;
                    rigionDialog = new ChoiseDialog(this, regionList);
                    rigionDialog.type = 0;
                    rigionDialog.show();
                    rigionDialog.setOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (rigionDialog != null && rigionDialog.isShowing()) {
                                    rigionDialog.dismiss();
                                    if (selectedList == null) selectedList = new ArrayList<>();
                                    if (selectedResult == null) selectedResult = new ArrayList<>();
                                    selectedList.clear();
                                    selectedResult.clear();
                                    if (rigionDialog.mAdapter != null) {
                                        for (int i = 0; i < rigionDialog.mAdapter.isSelected.size(); i++) {
                                            boolean isSelected = rigionDialog.mAdapter.isSelected.get(i);
                                            if (isSelected) {
                                                // Regions keep the row position itself, 0-based,
                                                // unlike the skilled-field ids.
                                                selectedList.add(i);
                                                selectedResult.add((String) rigionDialog.mAdapter.list.get(i));
                                            }
                                        }
                                    }
                                    // regionList is replaced only on OK, and an empty selection
                                    // clears both the list and the label.
                                    regionList.clear();
                                    regionList.addAll(selectedList);
                                    Collections.sort(regionList);
                                    if (!selectedResult.isEmpty()) {
                                        tvBusinessRegion.setText(selectedResult.toString().replace("[", "").replace("]", ""));
                                    } else {
                                        tvBusinessRegion.setText("");
                                    }
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rigionDialog != null && rigionDialog.isShowing()) {
                                rigionDialog.dismiss();
                            }
                        }
                    });

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.modifyLowyerInf_job_time_rl:
                // 选择工作年限
                showJobTime();
                break;

            case R.id.modifyLowyerInf_next_step:
                /*所有校验都通过后将信息保存到服务器*/
                checkInputIsOk();
                // The connectivity check comes after validation, so the field snapshots are
                // already refreshed even when the submit is refused.
                if (!Tools.isConnection(mActivity)) {
                    ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                    break;
                }
                // temp counts the entries marked missing. Nine means every entry from 1 to 9 is
                // empty, which gets one general prompt instead of a per-field one.
                int temp = 0;
                for (int i = 1; i < tipArray.length; i++) {
                    if (tipArray[i] == 1) temp++;
                }
                if (temp == 9) {
                    ToastUtils.makeText(mActivity, "请将信息填写完整");
                    break;
                }
                // Only the first non-zero entry in index order is reported, and onClicks then
                // returns without uploading anything.
                for (int i = 1; i < tipArray.length; i++) {
                    switch (tipArray[i]) {
                        case 1:
                            switch (i) {
                                case 1:
                                    checkToast("姓名", 1);
                                    break;
                                case 2:
                                    checkToast("职级", 1);
                                    break;
                                case 3:
                                    checkToast("所在单位", 1);
                                    break;
                                case 4:
                                    checkToast("擅长领域", 1);
                                    break;
                                case 5:
                                    checkToast("业务所在地", 1);
                                    break;
                                case 6:
                                    checkToast("执业年限", 1);
                                    break;
                                case 7:
                                    checkToast("单位电话", 1);
                                    break;
                                case 8:
                                    checkToast("执业证号", 1);
                                    break;
                                case 9:
                                    checkToast("执业证照", 1);
                                    break;
                            }
                            return;
                        case 2:
                            switch (i) {
                                case 1:
                                    checkToast("姓名", 2);
                                    break;
                                case 2:
                                    checkToast("职级", 2);
                                    break;
                                case 3:
                                    checkToast("所在单位", 2);
                                    break;
                                case 7:
                                    ToastUtils.makeText(mActivity, "单位电话不规范");
                                    break;
                                case 8:
                                    ToastUtils.makeText(mActivity, "执业证号不规范");
                                    break;
                            }
                            return;
                    }
                }
                // A path that exists on disk is a newly picked file and is uploaded first. Any
                // other entry is the remote key from the server and goes straight to ITask as
                // SUCCESS. With no photo, no request is sent.
                if (!photos.isEmpty()) {
                    task = null;
                    task = new ITask();
                    String fPath = photos.get(0);
                    if (new File(fPath).exists()) {
                        if (Tools.isConnection(mActivity)) {
                            uploadOSS(fPath, fPath);
                        }
                    } else {
                        //picture is already on the server
                        task.status = SUCCESS;
                        task.lisencePath = fPath;
                        runOnUiThread(task);
                    }
                }
                break;
            case R.id.lv_enjoy_service:
                /*jump to become lawyer interface*/
                final HashMap<String, Object> maps = new HashMap<>();
                // The "from" extra of 0 goes to BecomeCertifyLawyerActivity through
                // Tools.activityJump.
                maps.put("from", 0);
                Tools.activityJump(mActivity, BecomeCertifyLawyerActivity.class, false, maps);
                break;
            case R.id.lv_certification_photo_layout:
            case R.id.lv_arrow:
                /*skip to upload and check picture from lisence-pic field*/
                optionPicture();
                // The photo row and its arrow share one action; both are disabled in the certified
                // state.
                break;
            case R.id.lv_certification_photo_iv:
                // A tap on the thumbnail opens the full-size viewer at position 0 only when a
                // photo exists.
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
                /*重新提交认证时候弹出dialog弹窗*/
                showTipDialog(1);
                // Opens tip type 1. The actual re-certification starts from the btn_tip_cancle
                // branch once the user confirms.
                break;
            // btn_tip_cancle carries the confirming label ("继续" or "确认"), set in showTipDialog, so
            // this branch runs the chosen action.
            case R.id.btn_tip_cancle:
                if (tip != null && tip.isShowing()) {
                    tip.dismiss();
                    switch (TIP_TYPE) {
                        case 0:
                            if (!Tools.isConnection(mActivity)) {
                                ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                                break;
                            }
                            // Tip type 0 submits without requesting a save, so
                            // uploadLawyerInf(false) may add "flg".
                            uploadLawyerInf();
                            break;
                        case 1:
                            /*
                             * make fields modifiable again
                             * and send the re-certify request*/
                            if (!Tools.isConnection(mActivity)) {
                                ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                                break;
                            }
                            // The locked fields are re-enabled, the button is reset, and
                            // RE_CERTIFY is set before the request, so uploadLawyerInf sends only
                            // "r" (plus "lp" if pass is set).
                            etName.setEnabled(true);
                            etCompanyName.setEnabled(true);
                            etLisenceNum.setEnabled(true);
                            certifyArrow.setEnabled(true);
                            certifyLayout.setEnabled(true);
                            showTipLayout();
                            restoreCertifyStaus();
                            currentCertifyStatus = RE_CERTIFY;
                            uploadLawyerInf();
                            break;
                        default:
                            break;
                    }
                }
                break;
            // btn_tip_ok carries the "取消" label, so it only closes the dialog.
            case R.id.btn_tip_ok:
                if (tip != null && tip.isShowing()) {
                    LogUtil.e("TASK", "&=cancel..........");
                    tip.dismiss();
                }
                break;
        }
    }

    /**
     * Offers two actions. Row 0 opens the picker for one image, and its result arrives in
     * onActivityResult. Row 1 opens the viewer, or shows a toast when no photo exists.
     */
    private void optionPicture() {
        PhotoChooserDialog dialog = new PhotoChooserDialog(this);
        final List<String> itemList = new ArrayList<>();
        itemList.add("上传证照");
        itemList.add("查看证照");
        dialog.setItems(itemList);
        dialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        final Intent pickIntent = new Intent(mActivity, PickOrTakeImageActivity.class);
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
                }
            }
        });
        dialog.show();
    }

    /* 获取专业领域 */
    private void getSpecialList(final int type) {
        // Fetches the skilled-field list for the given type. onGetResponse compares the server
        // timestamp with the dictionary and stores newer data, and onSuccess rebuilds the names
        // and the label only if that comparison set isUpdate. It therefore relies on onGetResponse
        // running before onSuccess.
        String url = "https://service.example/exp/SpecialList.do?v=2.2.2"
                + String.format("&t=%1$s", type);
        NetHttpClient client = NetHttpClient.create();

        client.get(this, url, new JSONCallback() {

            /*
             * http 返回 code!=0 时回调的函数
             */
            @Override
            public void onFailure(final int code, final String description) {
            }

            /**
             * http请求得到响应,code==0 时回调的函数
             */
            @Override
            public void onSuccess(JSONObject json) {
                // 数据库中的专业领域有更新时才刷新显示
                boolean updating = isUpdate;
                // When the dictionary was already current, nothing changes and the names loaded by
                // getSpeciaFromDb stay in use.
                try {
                    if (updating) {
                        long timestamp = json.optLong("ts");
                        JSONArray jsonArray = json.optJSONArray("s");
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
                            special_kv.put(si, sn);
                        }
                        // The label is rebuilt so ids already read from the profile show the
                        // refreshed names.
                        tvSkilledField.setText(getSkilledStrResult(selectedSkilledFieldItem, skilledFieldNames));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /*
             * http 能相应的情况下
             */
            @Override
            public void onGetResponse(HttpEntity entity) {
                // The super call comes first, so getJSONObject returns the parsed body.
                super.onGetResponse(entity);
                try {
                    JSONObject json = getJSONObject();
                    long ts = json.optLong("ts");
                    // 从数据库中获取该时间戳
                    Dictionary dictionary = new Dictionary();
                    // A missing timestamp in the dictionary can be compared with the server value
                    // ts; only a strictly newer ts rewrites the stored list.
                    long timestamp = dictionary.getTimestamp(ModifyLowyerInfoActivity2.this, type);
                    if (timestamp < ts) {
                        // 在数据库中更新数据
                        JSONArray jsonArray = json.getJSONArray("s");
                        // The raw "s" array is stored as text, the same form getSpeciaFromDb
                        // parses back with new JSONArray(value).
                        dictionary.update(ModifyLowyerInfoActivity2.this, type, jsonArray.toString(), ts);
                        isUpdate = true;
                    } else {
                        isUpdate = false;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 从数据库获取专业领域
    private void getSpeciaFromDb(int type) {
        // Reads the stored list for the type. A null value falls back to R.array.lawyerExpertIn
        // and leaves special_kv untouched, so getSkilledStr then yields "".
        Dictionary dictionary = new Dictionary();
        String value = dictionary.getValue(this, type);
        if (value == null) {
            sequences = getResources().getStringArray(R.array.lawyerExpertIn);
            skilledFieldNames = getResources().getStringArray(R.array.lawyerExpertIn);

        } else {
            try {

                // Each entry supplies "sn" for the display arrays and "si" as the key in
                // special_kv. The arrays keep server order, which getSkilledStrResult relies on
                // for its position + 1 ids.
                JSONArray jsonArray = new JSONArray(value);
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
                    special_kv.put(si, sn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Edits a copy of the ids, so Cancel discards every toggle. Row "which" becomes id which + 1,
     * except the last row, which becomes 99. For example, with five options, which 4 gives index
     * 5, equal to the length, so 99 is used.
     */
    void showSkilledFieldDialog() {
        final ArrayList<Integer> addlistTep = new ArrayList<Integer>();
        addlistTep.addAll(selectedSkilledFieldItem);
        Log.e("sequences", sequences.toString());
        boolean[] defaulChecked = getDefaultCheckedItems(sequences,
                selectedSkilledFieldItem);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("请选择专业领域")
                .setMultiChoiceItems(sequences, defaulChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean b) {
                                int index = which + 1;
                                if (b) {
                                    if (index == sequences.length) {
                                        addlistTep.add(99);
                                    } else {
                                        addlistTep.add(index);
                                    }

                                } else {
                                    if (index == sequences.length) {
                                        if (addlistTep.contains(99)) {
                                            // Removing through indexOf deletes by position.
                                            // Calling remove with an int value on this Integer
                                            // list would remove by position too, and would hit the
                                            // wrong element.
                                            addlistTep.remove(addlistTep.indexOf(99));
                                        }
                                    } else if (addlistTep.contains(index)) {
                                        addlistTep.remove(addlistTep.indexOf(index));
                                    }
                                }

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedSkilledFieldItem.clear();
                selectedSkilledFieldItem.addAll(addlistTep);
                Collections.sort(selectedSkilledFieldItem);
                Log.v("skilled_choosed", selectedSkilledFieldItem.toString());
                // The label comes from special_kv, so it shows names only when the stored "si"
                // keys match the row-based ids.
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
        // 修改btn样式
        Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Both buttons are restyled after show(), because getButton returns null before the dialog
        // is shown.
        btpositiv.setTextColor(0xff43b0e2);
        btpositiv.setTextSize(18);
        Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnegative.setTextColor(0xff43b0e2);
        btnegative.setTextSize(18);
    }

    // 选择业务所在地
    void showRigonDialog() {
        // The working copy starts from regionList and is committed on OK. Unlike
        // showSkilledFieldDialog, Cancel does not restore selectedList, but regionList stays
        // unchanged.
        selectedList.clear();
        selectedList.addAll(regionList);
        boolean[] defaulChecked = getRegionDefaultCheckedItems(regions, regionList);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("选择您的业务所在地");
        builder.setMultiChoiceItems(regions, defaulChecked,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean b) {

                        if (b) {
                            selectedList.add(which);
                        } else {
                            // Removal by indexOf works by position, for the same reason as in
                            // showSkilledFieldDialog.
                            if (selectedList.contains(which))
                                selectedList.remove(selectedList.indexOf(which));
                        }

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                regionList.clear();
                regionList.addAll(selectedList);
                Collections.sort(regionList);
                Log.v("choosed", regionList.toString());
                tvBusinessRegion.setText(getStr(regionSequences, regionList));

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // 修改btn样式
        Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btpositiv.setTextColor(0xff43b0e2);
        btpositiv.setTextSize(18);
        Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnegative.setTextColor(0xff43b0e2);
        btnegative.setTextSize(18);
    }

    /**
     * Row "which" means which + 1 years, and the current workTime preselects row workTime - 1. For
     * example, choosing row 2 sets checkedWorkTime to 3, which OK copies into workTime.
     */
    private void showJobTime() {
        checkedWorkTime = workTime;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("请选择执业年限");
        // workTime 从1开始,而 array数组 从0开始,所以数组中默认选项为workTime-1
        builder.setSingleChoiceItems(R.array.jobTime, workTime - 1, new DialogInterface.OnClickListener() {

            // Only the pending value changes here; the label and workTime update when OK is
            // pressed.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 0对应 1年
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
        // 修改btn样式
        Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btpositiv.setTextColor(0xff43b0e2);
        btpositiv.setTextSize(18);
        Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnegative.setTextColor(0xff43b0e2);
        btnegative.setTextSize(18);

    }

    // 根据checkList获取默认选择 true,非默认false
    private boolean[] getDefaultCheckedItems(CharSequence[] items,
                                             ArrayList<Integer> checkList) {
        //初始化bool数组,默认均为false
        final boolean[] checkedItem = new boolean[items.length];
        // Turns ids into a checked-row array for items. Id n checks row n - 1, and 99 checks the
        // last row. For example, with five items, [2, 99] checks rows 1 and 4.
        for (int i = 0; i < checkedItem.length; i++) {
            checkedItem[i] = false;
            for (int j = 0; j < checkList.size(); j++) {
                // The 99 test does not break the inner loop, so a later id equal to the row's own
                // position can still set the same row.
                if (i == (checkedItem.length - 1)) {
                    if (checkList.get(j) == 99) checkedItem[i] = true;
                }
                if (i == checkList.get(j) - 1) {// 个数从1开始
                    checkedItem[i] = true;
                    break;
                }
            }
        }

        return checkedItem;

    }

    // 根据checkList获取默认选择 true,非默认false
    private boolean[] getRegionDefaultCheckedItems(CharSequence[] items,
                                                   ArrayList<Integer> checkList) {

        //初始化bool数组,默认均为false
        final boolean[] checkedItem = new boolean[items.length];
        // Region indexes are 0-based, so index i checks row i directly. For example, [0, 3] checks
        // rows 0 and 3.
        for (int i = 0; i < checkedItem.length; i++) {
            checkedItem[i] = false;

            for (int j = 0; j < checkList.size(); j++) {
                if (i == checkList.get(j)) {// 个数从0开始
                    checkedItem[i] = true;
                    break;
                }
            }
        }

        return checkedItem;

    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and removes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data updates the photo; a cancelled picker leaves photos as
        // it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE:
                    if (data != null) {
                        final String uploadPath = data
                                .getStringExtra("upload_path");
                        showCertifyPhoto(uploadPath);
                    }
                    break;
            }
        }
    }

    /**
     * when camera use shoot or selected picture from gallery.
     * they all can call it.
     *
     * @param picturePath if be used in upload picture,this field is upload picture path.
     *                    otherwise is download picture path;
     */
    public void showCertifyPhoto(final String picturePath) {
        // Replaces the single photo entry even when picturePath is empty; in that case the image
        // view is left unchanged. An existing file is shown from its file URI, and any other value
        // is treated as a remote key.
        if (!photos.isEmpty()) photos.clear();
        photos.add(picturePath);
        if (!TextUtils.isEmpty(picturePath)) {
            File file = new File(picturePath);
            if (file.exists()) {
                certifiPhotoIv.setImageURI(Uri.fromFile(file));
            } else {
                certifiPhotoIv.setImageURI(GstoneUtil.getHeadUri(picturePath));
            }
        }
    }

    //重新进行认证
    public void reCertify() {

        // Only RE_CERTIFY changes anything here: it locks the name, company, licence and photo
        // controls. The default case, which includes -1, hides the enjoy-service entry.
        switch (currentCertifyStatus) {
            case UN_CERTIFY:
                //未认证
                break;
            case CERTIFY_ING:
                //认证中
                break;
            case CER_TIFICATIONED:
                //已认证
                break;
            case RE_CERTIFY:
                //重新认证

                //姓名,所在公司,执业证号,照片不可以修改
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

    /*
     *set current status for current interface
     //未认证 0
     //认证中  1
     //已认证  2
    */
    public void setCertifyStatus(final int currentCertifyStatus) {//认证状态的更新都在这里
        // The parameter shadows the field of the same name, so the local mode in the field is
        // never changed here. UN_CERTIFY and RE_CERTIFY save 0 and unlock the form. CERTIFY_ING
        // saves 1 and shows "认证中" on a disabled button. CER_TIFICATIONED saves 2, shows the
        // re-certify link and locks the identity fields. Any other value changes nothing.
        Drawable img = null;
        switch (currentCertifyStatus) {
            case UN_CERTIFY:
            case RE_CERTIFY:
                // The re-certify link is hidden in both uncertified states, because it only
                // applies once certified.
                if (reCertify.getVisibility() == View.VISIBLE) reCertify.setVisibility(View.INVISIBLE);
                AppContext.getCurrentUser().setAuthStatus(UN_CERTIFY);
                AppContext.saveCurrentUser(mActivity);
                showTipLayout();
                restoreCertifyStaus();
                etName.setEnabled(true);
                etCompanyName.setEnabled(true);
                etLisenceNum.setEnabled(true);
                certifyArrow.setEnabled(true);
                certifyLayout.setEnabled(true);
                break;
            case CERTIFY_ING:
                if (reCertify.getVisibility() == View.VISIBLE) reCertify.setVisibility(View.INVISIBLE);
                // Status 1 is written straight into the user field and saved, unlike the setter
                // used for the uncertified case.
                AppContext.getCurrentUser().authStatus = 1;
                AppContext.saveCurrentUser(mActivity);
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
            case CER_TIFICATIONED:
                // Certified profiles hide the tip layout and show the re-certify link.
                tipLayout.setVisibility(View.GONE);
                if (reCertify.getVisibility() == View.INVISIBLE) reCertify.setVisibility(View.VISIBLE);
                AppContext.getCurrentUser().authStatus = 2;
                AppContext.saveCurrentUser(mActivity);
                //已认证
                etName.setEnabled(false);
                etCompanyName.setEnabled(false);
                etLisenceNum.setEnabled(false);
                certifyArrow.setEnabled(false);
                certifyLayout.setEnabled(false);
                img = getResources().getDrawable(R.drawable.lv_certificationed);
                // In ISTEST mode the same status text goes on the disabled button. Other methods
                // compare that text with "已认证" to detect the certified state.
                certifyStaus.setText(Tools.getCertifyStatus(currentCertifyStatus));
                if (ISTEST) {
                    btnNextStep.setEnabled(false);
                    btnNextStep.setText(Tools.getCertifyStatus(currentCertifyStatus));
                    btnNextStep.setGravity(Gravity.CENTER);
                }
                break;
        }
        if (img != null) {
            // Bounds must be set before setCompoundDrawables, which draws at the drawable's bounds
            // rather than its intrinsic size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            if (ISTEST) {
                btnNextStep.setCompoundDrawablePadding(Tools.getDipValue(mActivity, 6));
                // In ISTEST mode the button never shows the status icon; only the label receives
                // it.
                btnNextStep.setCompoundDrawables(null, null, null, null);
            }
            certifyStaus.setCompoundDrawablePadding(Tools.getDipValue(mActivity, 6));
            certifyStaus.setCompoundDrawables(img, null, null, null);
        }
    }

    public void showTipLayout() {
        if (tipLayout.getVisibility() == View.GONE) tipLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the button to its enabled "提交认证" state. saveLogical compares the button text with
     * exactly that string to pick its branch, so the two must stay in step.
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


    /*
     * 0:无数据直接保存
     * 1:修改(重新)提交认证
     * */
    void showTipDialog(int type) {
        // A new dialog replaces the previous one each time, and TIP_TYPE records which one is open
        // for the click handler.
        tip = null;
        tip = new TipsDialog(mActivity);
        switch (type) {
            case 0:
                TIP_TYPE = 0;
                tip.show();
                tip.tv.setText("注册信息不完整将不会提交认证,是否继续保存?");
                tip.btn_cancle.setText("继续");
                tip.btn_ok.setText("取消");
                // Both dialog buttons call back into this activity, so their clicks land in the
                // btn_tip_cancle and btn_tip_ok cases.
                tip.cancelClick(this).comeOnClick(this);
                break;
            case 1:
                TIP_TYPE = 1;
                tip.show();
                tip.tv.setText("修改注册信息,重新提交认证?");
                tip.btn_cancle.setText("确认");
                tip.btn_ok.setText("取消");
                tip.cancelClick(this).comeOnClick(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The keyboard is closed before the activity finishes, so no soft input is left showing
        // over the next screen.
        Tools.closeSoftKeyboard(null, this);
        super.finish();
    }

    /**
     * Runnable posted to the UI thread once a storage operation ends. status selects the branch,
     * lisencePath carries the object key or remote path, and isSave marks the save flow from
     * saveLogical.
     */
    class ITask implements Runnable {
        String lisencePath;
        int status = -1;
        boolean isSave = false;

        @Override
        public void run() {
            switch (status) {
                case ERROR:
                    // A failed upload or download only dismisses the loading dialog and shows a
                    // toast; no profile request follows.
                    if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
                    ToastUtils.makeText(mActivity, "上传图片失败");
                    break;
                case SUCCESS:
                    // Clearing the local mode first stops a photo-backed submit from being sent as
                    // a bare re-certification request.
                    currentCertifyStatus = DEF_CERTIFY_VAULE;
                    if (!Tools.isConnection(mActivity)) {
                        mIsLoading = false;
                        ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                        break;
                    }
                    // A save-flow task sends the profile without asking for certification; any
                    // other task submits with isSave false.
                    if (isSave) {
                        uploadLawyerInf(true);
                        break;
                    }
                    uploadLawyerInf();
                    break;
                case DOWN_PIC_SUCCESS:
                    if (!Tools.isEmpty(lisencePath)) {
                        try {
                            // The downloaded object key is resolved to its local file, and that
                            // absolute path becomes the displayed photo.
                            File file = MyFileStorage.getMyFile(mActivity, lisencePath);
                            LogUtil.e("TASK", "&=file.getAbsolutePath()=" + file.getAbsolutePath());
                            final String path = file.getAbsolutePath();
                            /*downloaded picture from oss server*/
                            showCertifyPhoto(path);
                        } catch (final IOException e) {
                            ToastUtils.makeText(mActivity, "IO异常-");
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // Removes the network callback registered in initView; an exception here is only
            // logged, so super.onDestroy still runs.
            GStoneApplication.getInstance().unRegisterNetChangeCallback(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }


    @Override
    public void netChange(boolean netChange) {

        // Online with a change reloads the profile, and widgets come back when the response
        // arrives. Online without a change re-enables them at once. Offline disables them and
        // shows a toast.
        if (Tools.isConnection(mActivity)) {
            if (netChange) {
                netChanged = netChange;
                getExpertData();
            } else {
                modifyWidgetStatus(true);
            }
        } else {
            ToastUtils.makeText(mActivity, "网络不可用,禁止修改");
            modifyWidgetStatus(false);
        }
    }

    /*network change: enable or disable the editable widgets*/
    public void modifyWidgetStatus(boolean activation) {
        // Enables or disables every editable control together. When enabling a profile whose
        // status text is "已认证", the company, licence and photo controls are locked again, while
        // the name stays editable.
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
            if (ISTEST) status = btnNextStep.getText().toString();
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
        // Returning to this screen reapplies the status saved for the user, which other screens or
        // message handlers may have changed.
        if (AppContext.isLogined()) {
            AppUser currentUser = AppContext.getCurrentUser();
            final int status = currentUser.getAuthStatus();
            setCertifyStatus(status);
        }
        super.onRestart();
    }

    /**
     * The button text decides the flow. If it is not "提交认证", the profile was already submitted,
     * and the full validation and photo upload run as for the submit button. Otherwise the form is
     * saved as it stands, with no field validation, as long as a name is present.
     */
    private void saveLogical() {
        if (!Tools.isConnection(mActivity)) {
            ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
            return;
        }
        final String name = etName.getText().toString().trim();
        if (Tools.isEmpty(name)) {
            ToastUtils.makeText(mActivity, "请填写您的姓名");
            return;
        }

        // From here on, every exit path must clear mIsLoading, or later saves are ignored.
        // checkToast does this for most messages.
        if (mIsLoading) return;
        mIsLoading = true;
        if (!btnNextStep.getText().toString().equals("提交认证")) {
            checkInputIsOk();
            /*现在已认证,点击保存*/
            isMust = false;
            int temp = 0;
            for (int i = 1; i < tipArray.length; i++) {
                if (tipArray[i] == 1) temp++;
            }
            // Nine missing entries means an empty form; the flag is cleared by hand because no
            // checkToast runs on this path.
            if (temp == 9) {
                mIsLoading = false;
                ToastUtils.makeText(mActivity, "请将信息填写完整");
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
                        }
                        return;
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
                                ToastUtils.makeText(mActivity, "单位电话不规范");
                                return;
                            case 8:
                                mIsLoading = false;
                                ToastUtils.makeText(mActivity, "执业证号不规范");
                                return;
                        }
                        return;
                }
            }
            if (!photos.isEmpty()) {
                final String fPath = photos.get(0);
                task = null;
                task = new ITask();
                if (new File(fPath).exists()) {
                    // A freshly picked local photo marks the save as forced, so the success toast
                    // reads "保存成功".
                    isMust = true;
                    if (Tools.isConnection(mActivity)) {
                        uploadOSS(fPath, fPath);
                    }
                } else {
                    //picture is already on the server
                    task.status = SUCCESS;
                    task.lisencePath = fPath;
                    runOnUiThread(task);
                }
            }
            return;
        }
        if (!photos.isEmpty()) {
            final String fPath = photos.get(0);
            LogUtil.i(TAG, "photo path:" + photos.get(0));
            task = null;
            task = new ITask();
            task.isSave = true;
            // pass is set directly because this branch skips checkInputIsOk, so the photo key
            // still reaches "lp".
            pass = true;
            if (new File(fPath).exists()) {
                if (Tools.isConnection(mActivity)) {
                    uploadOSS(fPath, fPath);
                }
            } else {
                //picture is already on the server
                task.status = SUCCESS;
                task.lisencePath = fPath;
                runOnUiThread(task);
            }
        } else if (Tools.isConnection(mActivity)) {//保存
            // With no photo, the form is saved with isSave true and without "lp".
            uploadLawyerInf(true);
        }
    }


    /**
     * The no-argument form is the submit path: isSave false, so "flg" may be added.
     */
    private void uploadLawyerInf() {
        uploadLawyerInf(false);
    }

    private void registerMsgReceiver() {
        try {
            if (GStoneChatLib.getIsLogined()) {
                // Unregistering first prevents a second registration of the same receivers when
                // onResume runs again.
                unregisterMsgReceiver();
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter filter = new IntentFilter(EMChatManager.getInstance()
                        .getNewMessageBroadcastAction());
                // The new-message filter gets priority 12 so this receiver sees the ordered
                // broadcast before lower-priority receivers.
                filter.setPriority(12);
                registerReceiver(receiver, filter);

                offlineReceiver = new OfflineMessageBroadcastReceiver();
                IntentFilter offlineFilter = new IntentFilter(EMChatManager.getInstance()
                        .getOfflineMessageBroadcastAction());
                registerReceiver(offlineReceiver, offlineFilter);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Receivers live only between onResume and onPause, so status updates from messages reach
        // only a visible screen.
        super.onResume();
        registerMsgReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMsgReceiver();
    }

    private void unregisterMsgReceiver() {
        try {
            // Each receiver is unregistered in its own try block, so a failure on the first still
            // lets the second be released. The fields are nulled so repeated calls do nothing.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            if (offlineReceiver != null) {
                unregisterReceiver(offlineReceiver);
                offlineReceiver = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks up the message by id, removes it from the "admin" conversation and passes it
            // to MessageUtil.handlerNewMessage. Notice type 18 then refreshes the status from the
            // current user: certified gives 2, and otherwise the rejection toast shows and status
            // 0 is applied.
            String msgid = intent.getStringExtra("msgid");
            EMConversation conv = EMChatManager.getInstance()
                    .getConversation("admin");
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (message != null) {
                conv.removeMessage(msgid);
                MessageUtil.handlerNewMessage(ModifyLowyerInfoActivity2.this.mActivity, message);
                int noticeType = message.getIntAttribute("nt", 0);
                if (18 == noticeType) {
                    if (AppContext.getCurrentUser().isCertified()) {
                        setCertifyStatus(2);
                    } else {
                        ToastUtils.makeText(mActivity, "您的认证已驳回");
                        setCertifyStatus(0);
                    }
                }
            }
        }
    }

    private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting the ordered broadcast stops lower-priority receivers from handling offline
            // messages while this screen is showing.
            abortBroadcast();
        }
    }
}
