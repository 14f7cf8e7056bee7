/*
 * Lets the user withdraw balance to an account given as an email address or phone number. initView
 * binds the fields, reads the balance text from the "money" intent extra and installs input
 * filters. initData attaches watchers that keep the OK button enabled only while both fields are
 * filled and the day's remaining withdrawals are above zero, then fetches that count and the
 * account history from the server. Clicking OK checks the minimum amount, the balance and the
 * account format, saves the account, and then either prompts to create a payment password or opens
 * the password dialog. The entered password is posted with the amount by initData(String), and on
 * success jump opens the result screen.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.adapter.ActvSearchAdapter;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.MoneyFilter;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.MEditText;
import com.velvato.common.widget.WithDrawPopwindow;
import com.velvato.common.widget.pwd.PaymentCustomDialog;
import com.velvato.exp.R;
import com.velvato.exp.utils.SelectorUtil;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.TipsDialog;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class WithDrawActivity extends BaseActivity implements View.OnFocusChangeListener {

  /**
   * When true, initData sends the fixed amount "0.01" instead of the entered one.
   */
  boolean isTest = false;
  private TextView ok;
  private AutoCompleteTextView et_alipay_account;
  private TextView availableBanlanceTv;
  private EditText et_withdraw_money;
  private MEditText aliActNameEdit;
  private String alipay_account;
  /**
   * Trimmed account text, refreshed from the field on Back and on clicks; initData(String) sends
   * it as "ap".
   */
  private String str_alipay_account;
  private String str_withdraw_money;
  public final static int START_TIP = 3;
  TextView withDrawCountTv;
  private WithDrawPopwindow withDrawPop;
  /**
   * Balance text from the intent; its last character is treated as the unit and stripped for
   * display, and "元" is removed before parsing.
   */
  private String money = "";
  /**
   * Remaining withdrawals allowed today, from the server's "ct" field and clamped at zero; check
   * keeps OK disabled while it is zero.
   */
  int availCount = 0;
  /**
   * Minimum per-withdrawal amount used in the shown texts and in the balance comparison.
   */
  private int WITHDRAW_MIN_MONEY = 50;
  /**
   * Sentinel stored in parseDouble when the balance text cannot be parsed; it makes handleOnclick
   * skip the amount-versus-balance comparison.
   */
  private double ERROR = -1.111;
  /**
   * Account history from the server's "al" array; it feeds both the autocomplete adapter and the
   * dropdown popup.
   */
  List<String> list = new ArrayList<>();

  /**
   * 提现功能加入密码支付功能
   *
   * @param payPwd 支付密码
   */
  private void initData(String payPwd) {

    String url = "https://api.example/exp/Cash.do?v=2.2.2";
    GStoneHttpClient client = new GStoneHttpClient();
    client.setEnableAuthorization(true);
    RequestParams params = new RequestParams();
    String withDrawMoney = et_withdraw_money.getText().toString().trim();

    //提现测试
    if (isTest) {
      withDrawMoney = "0.01";
    }
    params.put("ap", str_alipay_account);


    // The amount is sent as a float; Float.parseFloat throws NumberFormatException on text it
    // cannot parse.
    params.put("a", Float.parseFloat(withDrawMoney));

    //将支付密码加密
    params.put("p", Utility.encripher(payPwd));

    String actName = aliActNameEdit.getText().toString().trim();
    // The account name is optional and is only added when it is not blank.
    if (!TextUtils.isEmpty(actName)) {
      params.put("an", actName);
    }

    try {
      // The trailing true is passed through to GStoneHttpClient.post. On success jump opens the
      // result screen; on failure a toast shows the text looked up for the error code.
      client.post(WithDrawActivity.this, url, params, new IJSONCallback() {
        @Override
        public void onSuccess(JSONObject json) {

          jump();
        }

        @Override
        public void onFailure(int code, String description) {
          ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code),
              Toast.LENGTH_LONG);
        }
      }, true);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores the account in the private "config" preferences under "alipay_account_ID", overwriting
   * any earlier value; commit writes synchronously.
   */
  void saveAlipayAccount(String str_alipay_account) {
    SharedPreferences sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("alipay_account_ID", str_alipay_account);
    editor.commit();
  }

  /**
   * Opens the payment password dialog; the text handed to onOK goes to initData(String), which
   * submits the withdrawal.
   */
  private void initDialog() {


    PaymentCustomDialog customDialog =
        new PaymentCustomDialog(this, R.style.mydialogstyle, R.layout.pay_pwd_custom_dialog);
    PaymentCustomDialog.InputDialogListener inputDialogListener =
        new PaymentCustomDialog.InputDialogListener() {

          @Override
          public void onOK(String text) {
            initData(text);
          }


        };
    customDialog.setListener(inputDialogListener);
    customDialog.show();
  }

  /**
   * 创建一个支付时输入支付密码的弹出对话框
   */
  void showDialog(Context context) {
    LayoutInflater factory = LayoutInflater.from(this);
    final View textEntryView = factory.inflate(R.layout.dialoglayout, null);
    final EditText edtInput = (EditText) textEntryView.findViewById(R.id.editInput);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("请输入支付密码");
    builder.setView(textEntryView);
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // The password is passed untrimmed; initData(String) encrypts it before posting.
        String payPwd = edtInput.getText().toString();
        initData(payPwd);

      }
    });
    builder.setNegativeButton("取消", null);
    builder.create().show();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean mbool = false;
    // Only the first Back event is handled here (repeat count zero). It captures the account text
    // and finishes without saving it, while the toolbar back button in handleOnclick also saves
    // it.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      str_alipay_account = et_alipay_account.getText().toString().trim();
      finish();

      mbool = true;
    } else {
      mbool = super.onKeyDown(keyCode, event);
    }

    return mbool;

  }

  @Override
  public void resetNavigation() {
    centralTitle.setText("提现");
    // Back-layout clicks are delivered to this activity as listener.
    mBackLayout.setOnClickListener(this);
  }

  @Override
  protected int setConentViewLayoutId() {
    return R.layout.activity_with_draw;
  }


  @Override
  protected void initView() {
    ok = (TextView) findViewById(R.id.btn_withdraw_ok);
    et_alipay_account = (AutoCompleteTextView) findViewById(R.id.et_alipay_account);
    // Focusing the account field opens the history popup once it has been built (see
    // onFocusChange).
    et_alipay_account.setOnFocusChangeListener(this);

    et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);
    et_alipay_account.setText(alipay_account);
    // Balance text from the "money" extra; it is used for display here and for the balance check
    // on click.
    money = getIntent().getStringExtra("money");
    LogUtil.e(MTAG, "&&&money=" + money);
    availableBanlanceTv = (TextView) findViewById(R.id.tv_availavle_balance);
    withDrawCountTv = (TextView) findViewById(R.id.tv_withdraw_count);
    withDrawCountTv.setSelected(true);
    aliActNameEdit = (MEditText) findViewById(R.id.et_alipay_account_name);

    // MyInputFilter gets 50 for the account field and 30 for the name field, with the same flags
    // for both.
    et_alipay_account.setFilters(new InputFilter[]{new MyInputFilter(50, mContext, true, true)});
    aliActNameEdit.setFilters(new InputFilter[]{new MyInputFilter(30, mContext, true, true)});

    et_withdraw_money.setFilters(new InputFilter[]{new MoneyFilter()});

    if (!Tools.isEmpty(money)) {
      // Drops the final character. For example, "120.00元" is shown as "120.00" in orange followed
      // by 元.
      String iMoney = money.substring(0, money.length() - 1);
      availableBanlanceTv.setText(
          Html.fromHtml("可用余额: <font color=\"#FF8700\">" + iMoney + "</font>" + "元"));
    }

    ok.setBackgroundDrawable(SelectorUtil.defBg(mContext));
    tipInit();
  }

  /**
   * 显示帮助提示框
   */
  void tipInit() {
    // Registers a callback on the name field; when MEditText calls it, a one-button tip dialog
    // says the name is optional.
    aliActNameEdit.call = new MEditText.ICallBack() {

      @Override
      public void call() {
        final TipsDialog tip = new TipsDialog(mContext);
        // Skips the dialog while the activity is finishing, so no dialog is shown over a closing
        // window; text and buttons are set after show.
        if (!isFinishing()) {
          tip.show();
          tip.tv.setText("姓名信息仅用于辅助校验核对帐号,非必填项");
          tip.btn_cancle.setVisibility(View.GONE);
          tip.line.setVisibility(View.GONE);
          tip.btn_ok.setText("知道了");
          tip.btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              if (!isFinishing() && tip.isShowing()) {
                tip.dismiss();
              }
            }
          });
        }
      }
    };
  }

  /**
   * Both fields get a watcher that recomputes the OK state after each edit, and check runs once so
   * the starting state matches the empty fields.
   */
  private void checking() {
    et_alipay_account.addTextChangedListener(new ITextWatcher());
    et_withdraw_money.addTextChangedListener(new ITextWatcher());
    check();
  }

  /**
   * Enables OK only when account and amount are non-empty and availCount is above zero; whether
   * the amount is valid is checked later in handleOnclick.
   */
  private void check() {
    String actName = et_alipay_account.getText().toString();
    String withDraw = et_withdraw_money.getText().toString();

    if (TextUtils.isEmpty(actName)) {
      ok.setEnabled(false);
    } else if (TextUtils.isEmpty(withDraw)) {
      ok.setEnabled(false);
    } else if (availCount <= 0) {
      ok.setEnabled(false);
    } else {
      ok.setEnabled(true);
    }

  }

  @Override
  protected void initData() {
    // 监听
    checking();
    ok.setOnClickListener(this);
    GStoneHttpClient client = new GStoneHttpClient();
    client.setEnableAuthorization(true);
    String url = Config.getWithDrawInfoUrl();
    Log.e(MTAG, "url=" + url);
    try {
      client.get(mContext, url, new IJSONCallback() {

        @Override
        public void onSuccess(JSONObject json) {

          Log.e(MTAG, "json=" + json);
          // Only a response code of 1000 updates the count and the list; for any other code
          // availCount keeps its value and OK stays as it was.
          if (json.optInt("c") == 1000) {
            availCount = json.optInt("ct");
            // Negative counts are clamped to zero; for example, ct = -1 shows 0 remaining and
            // keeps OK disabled.
            availCount = availCount <= 0 ? 0 : availCount;
            withDrawCountTv.setText(
                "每笔提现金额不少于" + WITHDRAW_MIN_MONEY + "元," + "本日还可提现" + availCount + "次");

            if (list == null) {
              list = new ArrayList<>();
            }
            // Each element of "al" is read as a string and appended in order; a missing or empty
            // array leaves the list as it was, and with an empty list no popup or autocomplete is
            // set up.
            JSONArray optArray = json.optJSONArray("al");
            if (optArray != null && optArray.length() > 0) {

              for (int i = 0; i < optArray.length(); i++) {
                String alipayStory = optArray.optString(i);
                list.add(alipayStory);
              }

            }
            // popInit needs the filled list, and check runs again because availCount may have
            // changed.
            popInit();
            check();
          }
        }

        /**
         * 初始化第三方账号弹出窗口
         */
        void popInit() {
          if (list != null && !list.isEmpty()) {
            // Suggestions appear after 3 typed characters; the adapter gets the whole list and its
            // first entry.
            et_alipay_account.setThreshold(3);
            et_alipay_account.setDropDownBackgroundDrawable(
                mContext.getResources().getDrawable(R.drawable.border_light));
            et_alipay_account.setAdapter(new ActvSearchAdapter<String>(mContext, R.layout.item,
                list,
                list.get(0)));

          }
          // In test mode only autocomplete is set up, with no dropdown popup.
          if (!isTest) {
            if (list != null && !list.isEmpty()) {
              withDrawPop = new WithDrawPopwindow((Activity) mContext);
              withDrawPop.addItems(list);
              withDrawPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  withDrawPop.disMiss();
                  // Copies the tapped string into the field and moves the cursor to its end.
                  Object item = parent.getItemAtPosition(position);
                  if (item != null && item instanceof String) {
                    et_alipay_account.setText((String) item);
                    et_alipay_account.setSelection(((String) item).length());
                  }

                }
              });
            }
          }

        }

        @Override
        public void onFailure(int code, String description) {
          ToastUtils.makeText(mContext, ErrorCode.getErrorCodeDescription(code));
        }

        @Override
        public void onFailure() {
          super.onFailure();
        }
      }, true);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

  }

  @Override
  protected boolean handleSelfMsg(Message msg) {
    return false;
  }

  @Override
  public void handleOnclick(View v) {
    switch (v.getId()) {

      /*点击回退按钮，将输入的账号值保存在本地*/
      case R.id.actionbar_custom_back:
        // The toolbar back button saves the untrimmed account text before finishing.
        str_alipay_account = et_alipay_account.getText().toString();
        saveAlipayAccount(str_alipay_account);
        finish();
        break;

      /*点击提现按钮，获取输入的账户、 金额，发送到平台数据库，并对其进行检验*/
      case R.id.btn_withdraw_ok:

        //判断用户余额是否够提现的
        double parseDouble = 0;

        // tempMoney stays empty when money has no 元, so Double.parseDouble throws and parseDouble
        // becomes ERROR, which skips the balance comparison. For example, "30元" parses to 30,
        // which is below 50, so the click ends with 余额不足.
        if (!Tools.isEmpty(money)) {
          try {
            String tempMoney = "";
            if (money.contains("元")) {
              tempMoney = money.replace("元", "");
            }
            parseDouble = Double.parseDouble(tempMoney);
            LogUtil.e(MTAG, "&PARSE_DOUBLE=" + parseDouble);

            if (parseDouble < WITHDRAW_MIN_MONEY)//如果用户余额 小于50元，则提现对用户来说没啥意义
            {
              ToastUtils.makeText(mContext, "余额不足");
              break;
            }
          } catch (NumberFormatException e) {

            e.printStackTrace();
            parseDouble = ERROR;
          }
        }

        // The account is saved to preferences on every click that passes the balance check, before
        // the account is validated.
        str_alipay_account = et_alipay_account.getText().toString().trim();
        str_withdraw_money = et_withdraw_money.getText().toString().trim();
        saveAlipayAccount(str_alipay_account);
        // 当检测到Account 和 Money 字段不为空的时候才开始执行
        if (str_withdraw_money != null && !str_withdraw_money.equals("") &&
            str_alipay_account != null && !str_alipay_account.equals("")) {
          //最低提取50元的检验
          double inputMoney = Double.parseDouble(str_withdraw_money);
          // Amounts under 50 stop here; for example, 49.99 shows the minimum message and no dialog
          // opens.
          if (inputMoney < 50) {
            ToastUtils.makeText(mContext, "每次提现不少于" + WITHDRAW_MIN_MONEY + "元");
            break;
          }

          //余额不足的检验
          if (parseDouble != ERROR) {
            // For example, with a balance of 100 an input of 120 stops here; this comparison is
            // skipped when parseDouble is ERROR.
            if (inputMoney > parseDouble) {
              ToastUtils.makeText(mContext, "余额不足");
              break;
            }
          }

          //满足金额大于50
          String account = str_alipay_account;
          boolean pass = false;
          // The account passes if it matches either the email pattern or one of the phone number
          // patterns.
          if (checkEmail(account)) {
            pass = true;
          }
          if (checkPhoTel(account) && !pass) {
            pass = true;
          }
          // For a valid account, a payment-password value of 0 on the current user leads to a
          // prompt to create one; any other value opens the password dialog that submits the
          // withdrawal.
          if (pass) {
            //若没有创建支付密码，则提示创建
            if (AppContext.getCurrentUser().getPayPwd() == 0) {//未创建
              //弹出对话框，提示创建支付密码
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setTitle("您还未创建支付密码,马上去创建");
              builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  Intent intent =
                      new Intent(getApplicationContext(), CreatePayPwdActivity.class);
                  startActivity(intent);
                }
              });
              builder.setNegativeButton("取消", null);
              builder.create().show();
            } else {//已创建

              str_alipay_account = et_alipay_account.getText().toString();
              //输入密码 发送网络请求 判断是否生效
              initDialog();
            }


          } else {
            ToastUtils.makeText(mContext, "账号不合法(请输入邮箱或手机号)");
          }

        } else {
          ToastUtils.makeText(getApplicationContext(), "账号或金额，不能为空！");
        }

        break;
      default:
        break;
    }
  }

  /**
   * 跳转到提现结果展示页面
   */
  private void jump() {

    // The account and the amount text are passed under the keys "account" and "balance", which
    // WithDrawResultActivity reads; the true flag is passed to Tools.activityJump as it stands.
    HashMap<String, Object> maps = new HashMap<>();
    String account = et_alipay_account.getText().toString();
    String balance = et_withdraw_money.getText().toString();
    LogUtil.e(MTAG, "&account=" + account + "\nbalance=" + balance);
    LogUtil.e(MTAG, "&&&account=" + account + "\nbalance=" + balance);
    maps.put("account", account);
    maps.put("balance", balance);

    Tools.activityJump(mContext, WithDrawResultActivity.class, true, maps);
  }


  /**
   * 邮箱校验
   */

  public boolean checkEmail(String email) {
    String format =
        "[a-zA-Z0-9]+([-._+][a-zA-Z0-9]+)*[@][a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*";
    if (email.matches(format)) {

      return true;
    } else {
      return false;
    }
  }

  /**
   * 判断是否是手机号
   *
   */
  public boolean checkPhoTel(String cellphone) {
    // The whole string must match one of these: 11 digits, 3-4-4 dashed digits, 7 or 8 digits, or
    // a 3- or 4-digit area code and 7 or 8 digits with an optional 1- to 4-digit extension. For
    // example, "13800000000" and "010-12345678" pass.
    boolean b = Pattern.matches(
        "(\\d{11})|^((\\d{3})-(\\d{4})-(\\d{4})|(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$",
        cellphone);
    return b;
  }

  @Override
  public void onFocusChange(View view, boolean isFocus) {

    // Shows the history popup on focus only once it exists, that is, after a non-empty list came
    // back outside test mode.
    if (isFocus) {
      if (withDrawPop != null) {
        withDrawPop.shoAsDropDown(et_alipay_account);
      }
    }
  }

  /**
   * Shared by both inputs; only afterTextChanged acts, and it runs check again.
   */
  class ITextWatcher implements TextWatcher {


    @Override
    public void afterTextChanged(Editable edt) {
      check();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence src, int start, int before, int count) {

    }

  }
}
