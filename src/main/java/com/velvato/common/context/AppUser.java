/*
 * Models the signed-in user as fields kept in two places: each setter writes its value to the
 * field and also to a private SharedPreferences file, while getJsonStr and paserJsonStr move the
 * whole field set to and from the JSON string that AppContext saves. A new instance starts empty;
 * AppContext fills it through paserJsonStr, which assigns fields only and writes nothing to
 * preferences. Some setters touch other fields: setting the phone number or name may fill an empty
 * name with a masked number, and setting the grade or an authorization updates the private-lawyer
 * flag.
 */
package com.velvato.common.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvato.common.utils.TextUtil;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUser {

    private static final String APP_USER = "gstone_user";
    private static final String KEY_CALLING_CODE = "calling_code";
    private static final String KEY_CARD_ID = "card_id";
    private static final String KEY_GRADE = "grade";
    private static final String KEY_NAME = "name";
    private static final String KEY_PAY_PWD = "pay_pwd";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";
    private static final String KEY_URI = "uri";
    private static final String KEY_USER_TYPE = "user_type";

    private static final String KEY_IS_FIRST_LOGIN = "is_first_login";

    private static final String KEY_IS_365_PERSONAL_MONTH = "is_365_personal_month";
    private static final String KEY_IS_365_PERSONAL_YEAR = "is_365_personal_year";
    private static final String KEY_IS_365_COMPANY_MONTH = "is_365_company_month";
    private static final String KEY_IS_365_COMPANY_YEAR = "is_365_company_year";
    private static final String KEY_IS_THIRD_LOGIN = "is_third_login";
    private static final String KEY_HAVE_PRIVATE_LAWYER_SERVICRE = "have_private_sawyer_service";

    /**
     * 认证状态
     */
    private static final String KEY_AUTH_STATUS = "key_auth_status";

    /**
     * 头像信息
     */
    private static final String KEY_AVATAR_PATH = "key_avatar_path";
    private static final String KEY_AUTH_COMPANY_SERVICE = "key_auth_company_service";
    private static final String KEY_AUTH_PERSONAL_SERVICE = "key_auth_personal_service";

    private String callingCode, cardId, name, pn, token, uri;
    private int grade, payPwd, uid, userType;

    /**
     * 个人 365 包月
     */
    private boolean isPersonal365Month = false;

    /**
     * 个人 365 包年
     */
    private boolean isPersonal365Year = false;

    /**
     * 企业 365 包月
     */
    private boolean isCompany365Month = false;

    /**
     * 企业 365 包年
     */
    private boolean isCompany365Year = false;

    /**
     * 是否是第三方登陆
     */
    private boolean isThirdLogin = false;

    /**
     * 是否有私人律师服务
     */
    private boolean havePrivateLawyerService = false;

    private Context context;
    /**
     * Every setter writes through with apply(), which updates the in-memory preferences at once
     * and commits to disk in the background.
     */
    private SharedPreferences sp;

    public boolean isAuthPersonalService() {
        return authPersonalService;
    }

    public void setAuthPersonalService(boolean authPersonalService) {
        this.authPersonalService = authPersonalService;
        // Setting true also raises havePrivateLawyerService in memory without writing its
        // preference key; setting false leaves that flag as it was.
        if(authPersonalService)
            havePrivateLawyerService=true;
        sp.edit().putBoolean(KEY_AUTH_PERSONAL_SERVICE,authPersonalService).apply();
    }

    public boolean isAuthCompanyService() {
        return authCompanyService;
    }

    public void setAuthCompanyService(boolean authCompanyService) {
        this.authCompanyService = authCompanyService;
        if(authPersonalService)
            havePrivateLawyerService=true;
        sp.edit().putBoolean(KEY_AUTH_COMPANY_SERVICE,authCompanyService).apply();
    }

    private boolean isfirstLogin;

    private boolean authCompanyService;
    private boolean authPersonalService;

    /**
     * 用户的认证状态
     */
    public int authStatus = -1;

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
        sp.edit().putString(KEY_AVATAR_PATH, avatarPath).apply();
    }

    private String avatarPath;

    public AppUser(Context context) {
        this.context = context;
        // All instances open the same named preferences file, so a new AppUser sees values written
        // by earlier ones, which getUid relies on.
        sp = this.context.getSharedPreferences(APP_USER, Context.MODE_PRIVATE);
    }

    public boolean isHavePrivateLawyerService() {
        return havePrivateLawyerService;
    }

    public void setHavePrivateLawyerService(boolean havePrivateLawyerService) {
        this.havePrivateLawyerService = havePrivateLawyerService;
        sp.edit().putBoolean(KEY_HAVE_PRIVATE_LAWYER_SERVICRE,havePrivateLawyerService).apply();
    }

    public boolean isThirdLogin() {
        return isThirdLogin;
    }
    public void setThirdLogin(boolean thirdLogin) {
        isThirdLogin = thirdLogin;
        sp.edit().putBoolean(KEY_IS_THIRD_LOGIN, thirdLogin).apply();
    }

    public boolean isIsfirstLogin() {
        return isfirstLogin;
    }

    public void setIsfirstLogin(boolean isfirstLogin) {
        this.isfirstLogin = isfirstLogin;
        sp.edit().putBoolean(KEY_IS_FIRST_LOGIN, isfirstLogin).apply();
    }

    public boolean isPersonal365Month() {
        return isPersonal365Month;
    }

    public void setPersonal365Month(boolean personal365Month) {
        isPersonal365Month = personal365Month;
        sp.edit().putBoolean(KEY_IS_365_PERSONAL_MONTH, personal365Month).apply();
    }

    public boolean isPersonal365Year() {
        return isPersonal365Year;
    }

    public void setPersonal365Year(boolean personal365Year) {
        isPersonal365Year = personal365Year;
        sp.edit().putBoolean(KEY_IS_365_PERSONAL_YEAR, personal365Year).apply();
    }

    public boolean isCompany365Month() {
        return isCompany365Month;
    }

    public void setCompany365Month(boolean company365Month) {
        isCompany365Month = company365Month;
        sp.edit().putBoolean(KEY_IS_365_COMPANY_MONTH, company365Month).apply();
    }

    public boolean isCompany365Year() {
        return isCompany365Year;
    }

    public void setCompany365Year(boolean company365Year) {
        isCompany365Year = company365Year;
        sp.edit().putBoolean(KEY_IS_365_COMPANY_YEAR, company365Year).apply();
    }

    public int getUid() {
        // The uid parsed from JSON is overwritten by whatever the preferences file holds, 0 if
        // setUid was never called, so isLogined depends on that stored value.
        uid = sp.getInt(KEY_UID, 0);
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
        sp.edit().putInt(KEY_UID, uid).apply();
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
        sp.edit().putInt(KEY_USER_TYPE, userType).apply();
    }

    public String getUserTypeName() {
        return AppContext.getUserTypeName(userType);
    }

    public int getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(int payPwd) {
        this.payPwd = payPwd;
        sp.edit().putInt(KEY_PAY_PWD, payPwd).apply();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
        sp.edit().putString(KEY_URI, uri).apply();
    }

    public String getPn() {
        // Never returns null, so AppContext.signin always stores a string as the recent account.
        return pn == null ? "" : pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
        // pn is assigned before checkName so that the mask is built from the new number.
        checkName();//确定用户名
        sp.edit().putString(KEY_PHONE_NUMBER, pn).apply();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Setting null or "" while an 11-character number is present stores the masked number as
        // the name, because checkName runs before the write.
        checkName();//确定用户名
        sp.edit().putString(KEY_NAME, name).apply();
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
        // Only grade 21 turns the flag on; any other grade turns it off and persists false, even
        // if an authorization setter had turned it on. Example: setGrade(5) after
        // setAuthPersonalService(true) leaves the flag false.
        setHavePrivateLawyerService(grade==21);
        sp.edit().putInt(KEY_GRADE, grade).apply();
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
        sp.edit().putString(KEY_CARD_ID, cardId).apply();
    }

    public String getCallingCode() {
        return callingCode;
    }

    public void setCallingCode(String callingCode) {
        this.callingCode = callingCode;
        sp.edit().putString(KEY_CALLING_CODE,callingCode).apply();
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
        sp.edit().putInt(KEY_AUTH_STATUS, authStatus).apply();
    }

    /**
     * 不管用户怎么操作，必须确保名称为非空
     * 如果没有名字就用号码脱敏后的结果替代。
     */

    private void checkName() {
        //名字为空字符串时也视为没有名字
        if ((name == null || "".equals(name)) && pn != null && 11 == pn.length()) {
            // Example: name "" with an 11-character pn gets the masked form; a 10-character pn, or
            // a null pn, leaves the name empty.
            name = TextUtil.maskPhoneNumber(pn);
        }
    }

    /**
     * Builds the JSON that AppContext stores. Any key added here must also be read in
     * paserJsonStr, or it is lost on reload. Null string fields leave their keys out.
     */
    public String getJsonStr() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_CALLING_CODE, callingCode);
        map.put(KEY_CARD_ID, cardId);
        map.put(KEY_GRADE, grade);
        map.put(KEY_NAME, name);
        map.put(KEY_PAY_PWD, payPwd);
        map.put(KEY_PHONE_NUMBER, pn);
        map.put(KEY_TOKEN, token);
        map.put(KEY_UID, uid);
        map.put(KEY_URI, uri);
        map.put(KEY_USER_TYPE, userType);

        map.put(KEY_IS_FIRST_LOGIN, isfirstLogin);
        map.put(KEY_IS_365_COMPANY_MONTH, isCompany365Month);
        map.put(KEY_IS_365_COMPANY_YEAR, isCompany365Year);
        map.put(KEY_IS_365_PERSONAL_MONTH, isPersonal365Month);
        map.put(KEY_IS_365_PERSONAL_YEAR, isPersonal365Year);
        map.put(KEY_IS_THIRD_LOGIN, isThirdLogin);
        map.put(KEY_HAVE_PRIVATE_LAWYER_SERVICRE,havePrivateLawyerService);
        map.put(KEY_AUTH_STATUS, authStatus);
        map.put(KEY_AVATAR_PATH,avatarPath);
        map.put(KEY_AUTH_COMPANY_SERVICE,authCompanyService);
        map.put(KEY_AUTH_PERSONAL_SERVICE,authPersonalService);

        // Removing through the values() view deletes the matching entries from the map itself; the
        // boxed int and boolean fields are never null, so only string fields can drop out.
        map.values().removeAll(Collections.singleton(null));
        JSONObject object = new JSONObject(map);
        return object.toString();
    }

    /**
     * 解析json字符串
     *
     * @param jsonStr json字符串
     */
    public void paserJsonStr(String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject obj = new JSONObject(jsonStr);
                // optString returns "" for a missing key, so a string field that was null when
                // saved reloads as "" rather than null.
                callingCode = obj.optString(KEY_CALLING_CODE);
                cardId = obj.optString(KEY_CARD_ID);
                // Missing numeric keys read as 0 and missing boolean keys as false, so an absent
                // auth status reloads as 0, not the field default of -1.
                grade = obj.optInt(KEY_GRADE);
                name = obj.optString(KEY_NAME);
                payPwd = obj.optInt(KEY_PAY_PWD);
                pn = obj.optString(KEY_PHONE_NUMBER);
                token = obj.optString(KEY_TOKEN);
                uri = obj.optString(KEY_URI);
                uid = obj.optInt(KEY_UID);
                userType = obj.optInt(KEY_USER_TYPE);

                isfirstLogin = obj.optBoolean(KEY_IS_FIRST_LOGIN);
                isCompany365Month = obj.optBoolean(KEY_IS_365_COMPANY_MONTH);
                isCompany365Year = obj.optBoolean(KEY_IS_365_COMPANY_YEAR);
                isPersonal365Month = obj.optBoolean(KEY_IS_365_PERSONAL_MONTH);
                isPersonal365Year = obj.optBoolean(KEY_IS_365_PERSONAL_YEAR);
                isThirdLogin = obj.optBoolean(KEY_IS_THIRD_LOGIN);
                authStatus = obj.optInt(KEY_AUTH_STATUS);
                avatarPath = obj.optString(KEY_AVATAR_PATH);
                authCompanyService = obj.optBoolean(KEY_AUTH_COMPANY_SERVICE);
                authPersonalService = obj.optBoolean(KEY_AUTH_PERSONAL_SERVICE);

                // Read straight from JSON, so it is not derived again from grade or the
                // authorization flags the way the setters derive it.
                havePrivateLawyerService = obj.optBoolean(KEY_HAVE_PRIVATE_LAWYER_SERVICRE);

            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, since the opt methods return
                // defaults, so malformed text leaves every field unchanged and the error is just
                // printed.
                e.printStackTrace();
            }
        }
    }

    public boolean isCertified() {
        // Certified only when the status is exactly 2; the unset default -1 and the parse default
        // 0 both count as not certified.
        return getAuthStatus() == 2;
    }
}
