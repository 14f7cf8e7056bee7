/*
 * Wraps one loopj AsyncHttpClient to send GET and POST requests and turn JSON replies into
 * IJSONCallback results. Each request first checks connectivity, may show a shared loading dialog,
 * and rewrites the URL through ServerUrl. It then sets Authorization and Content-Type headers on
 * the client before dispatching. The library parses the reply body and calls the handler overload
 * that matches its type; only a JSON object reply reaches the callback's success path, and only
 * when its "c" field is 1000 or 0. Client, headers, auth provider, dialog and last context live on
 * the instance and are reused across calls, while UA and needShow are static and shared by every
 * instance.
 */
package com.velvato.common.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velvato.common.R;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.exp.service.UpdateService;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.NetworkManager;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.common.widget.UpgradeDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build instances through the create factories, or the public constructor when the defaults (no
 * authorization, no provider) are wanted; UA must be set before construction to take effect.
 */
public class GStoneHttpClient {

    private String TAG = "GStoneHttpClient";

    private static final int CONNECTION_TIMEOUT = 20000;

    /**
     * Every request of this instance goes through this one client, so headers added to it stay in
     * place for later requests too.
     */
    private AsyncHttpClient client;
    /**
     * Holds the last non-null context given to ensureHttpClient; the failure handlers read their
     * error strings from it rather than from the request's own context.
     */
    private Context ctx;
    /**
     * Created lazily with the context of the first call that asks for a loading dialog, then
     * reused by later calls whatever context they pass.
     */
    private CustomProgressDialog dlgLoading;
    private UpgradeDialog upgradeDialog;
    /**
     * Either supplied to create or built on demand from the logged-in user in ensureHttpClient;
     * once set it is kept for this instance's later requests.
     */
    private GStoneAuthProvider provider;
    /**
     * enableAuthorization decides whether ensureHttpClient adds an Authorization header; silence
     * suppresses the error toast when a failure body is not JSON.
     */
    private boolean enableAuthorization,silence;
    /**
     * Used both as the Content-Type header and as the entity type of JSON-object POSTs.
     */
    private String contentType = "application/json";

    /**
     * Read only in the constructor, so changing it affects clients created afterwards, not
     * existing ones.
     */
    public static String UA;
    /**
     * Static gate that keeps more than one upgrade dialog from opening at once across all
     * instances; forceUpgrade clears it and either dialog button sets it back.
     */
    public static boolean needShow= true;
    public static final String ACTION_FORCE_UPDATE = "action_force_update";
    /**
     * Shorthand for a client with authorization off and no provider.
     */
    public static GStoneHttpClient create(){
        return GStoneHttpClient.create(false, null);
    }
    public static GStoneHttpClient create(boolean enableLogin){
        return GStoneHttpClient.create(enableLogin, null);
    }
    /**
     * With enableLogin true and a null provider, the Authorization header is filled from the
     * logged-in user at request time instead.
     */
    public static GStoneHttpClient create(boolean enableLogin, GStoneAuthProvider provider){
        GStoneHttpClient client = new GStoneHttpClient();
        client.enableAuthorization = enableLogin;
        client.provider = provider;
        return client;
    }
    /**
     * A null context is treated as connected, so the request goes ahead without a connectivity
     * check; when offline, a toast is shown and false makes the caller report onFailure.
     */
    private boolean checkNetworkConnection(Context context) {
        if (context != null) {
            if (!NetworkManager.isNetworkOpen(context)) {
                String noNetMsg = context.getString(R.string.error_no_network);
                ToastUtils.makeText(context, noNetMsg);
                return false;
            }
        }
        return true;
    }
    /**
     * Must run before each dispatch, because the Authorization value is computed from the exact
     * url and method of that request. Nothing is changed when context is null, so the headers from
     * the previous request stay on the client.
     */
    private void ensureHttpClient(Context context, String url, String method) throws MalformedURLException {
        if(context != null) {
            ctx = context;
            if(enableAuthorization){
                // A provider given to create, or one built earlier by this method, is
                // re-initialised for the new url and method.
                if(provider != null){
                    provider.init(url, method);
                    client.addHeader("Authorization", provider.getAuthorizationString());
                }else if(AppContext.isLogined()){
                    AppUser user = AppContext.getCurrentUser();
                    // The built provider is stored in the field, so later requests take the branch
                    // above and keep this user's uid and token.
                    provider = new GStoneAuthProvider(user.getUid(), user.getToken());
                    provider.init(url, method);
                    client.addHeader("Authorization", provider.getAuthorizationString());
                }
            }
            
            // Set on each call so a change made through setContentType applies from the next
            // request.
            client.addHeader("Content-Type", contentType);
        }
    }
    /**
     * Returns this so it can be chained after create.
     */
    public GStoneHttpClient setTimeout(int timeout){
        this.client.setTimeout(timeout);
        return this;
    }
    public AsyncHttpClient getClient(){
        return client;
    }
    /**
     * The header stays on the shared client for every later request of this instance.
     */
    public void addHeader(String key, String value) {
        this.client.addHeader(key, value);
    }

    /**
     * Both branches create a fresh client; the only difference is whether the static UA string is
     * applied as the user agent.
     */
    public GStoneHttpClient() {
        if(UA != null) {
            client = new AsyncHttpClient();
            client.setUserAgent(UA);
        }
        else client = new AsyncHttpClient();
    }
    public boolean getEnableAuthorization(){
        return enableAuthorization;
    }
    public void setEnableAuthorization(boolean enable){
        enableAuthorization = enable;
    }
    /**
     * Takes effect on the next request, both as a header and, for JSON-object POSTs, as the entity
     * type.
     */
    public void setContentType(String type){
        contentType = type;
    }
    /**
     * The callback's onFailure is still called when silent; only the toast is skipped, and for GET
     * the log lines too.
     */
    public void setSilence(boolean silence){
        this.silence = silence;
    }

    /**
     * Reads download url, version and notes from fields "u", "v" and "n" of the reply; optString
     * gives an empty string for a missing field. A call made while needShow is false returns at
     * once, so repeated triggers open only one dialog.
     */
    private void forceUpgrade(final Context context, int result, JSONObject res){
        if(!needShow) return;
        needShow = false;
        final String downloadUrl = res.optString("u");
        String version = res.optString("v");
        String notes = res.optString("n");
        upgradeDialog = new UpgradeDialog();
        upgradeDialog.setOnOKClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpdateService.class);
                // The service receives a fixed app name and the download url taken from the reply.
                intent.putExtra("Key_App_Name", "绿石开门");
                intent.putExtra("Key_Down_Url", downloadUrl);
                context.startService(intent);
                // Reset after the user picks an option so a later forced update can show the
                // dialog again.
                needShow = true;
            }
        });
        upgradeDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needShow = true;
            }
        });
        Bundle extras = new Bundle();
        extras.putString("ver", version);
        extras.putString("text", notes);
        upgradeDialog.setArguments(extras);
        // The context must be an Activity, since the dialog is shown through its fragment manager;
        // any other Context fails the cast.
        upgradeDialog.show(((Activity)context).getFragmentManager(), "upgrade");
    }

    /**
     * Same as the four-argument form with no loading dialog.
     */
    public void get(Context context, String url, final IJSONCallback callback) throws MalformedURLException {
        this.get(context, url, callback, false);
    }

    /**
     * When the network is down the callback gets onFailure at once and no request is made.
     */
    public void get(final Context context, String url, final IJSONCallback callback, boolean showLoading) throws MalformedURLException {
        if (!checkNetworkConnection(context)) {
            callback.onFailure();
            return;
        }

        if(showLoading){
            if(dlgLoading==null)
                dlgLoading = new CustomProgressDialog(context, "");
            dlgLoading.show();
        }
        // Rewriting happens before ensureHttpClient so the auth provider is initialised with the
        // final url.
        url = ServerUrl.rewrite(url);
        ensureHttpClient(context, url, "GET");
        LogUtil.i(TAG, "url: " +url);

        // The request is tagged with context, which is what cancel(context) later matches against.
        client.get(context, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.i(TAG, "onSuccess3: " + statusCode + "|respones:" + response);
                super.onSuccess(statusCode, headers, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                LogUtil.i(TAG, "onSuccess1: " + statusCode + "|respones:" + (response != null ? response.toString() : "null"));
                super.onSuccess(statusCode, headers, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                LogUtil.i(TAG, "onFailure2: " + statusCode + "|respones:");
                super.onFailure(statusCode, headers, throwable, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.i(TAG, "onSuccess2: " + statusCode + "|respones:" + (response != null ? response.toString() : "null"));
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                if(callback != null) {
                    try {
                        // optInt gives 0 when "c" is missing or not numeric, so such a reply
                        // counts as success. Example: {"c":1000} calls onSuccess;
                        // {"c":2001,"d":"busy"} calls onFailure(2001, "busy").
                        int status = response.optInt("c");
                        if (1000 == status || 0 == status) {
                            callback.onSuccess(response);
                        }
                        else {
                            String message = response.optString("d");
                            callback.onFailure(status, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                LogUtil.i(TAG, "onFailure3: " + statusCode + "|respones:");
                super.onFailure(statusCode, headers, throwable, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                if (context != null) {
                    String connectTimeoutStr = ctx.getString(R.string.error_connect_timeout);
                    ToastUtils.makeText(context, connectTimeoutStr);
                }
                callback.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                callback.onFailure();
                if(!silence) {
                    LogUtil.i(TAG, "onFailure1: "+statusCode+"|response:"+responseString);
                    Log.v("onFailure:", statusCode + "" + responseString);
                    if (context != null) {
                        String error = ctx.getString(R.string.error_unknown) + statusCode;
                        ToastUtils.makeText(context, error);
                    }
                }
            }

            @Override
            protected Object parseResponse(final byte[] responseBody) throws JSONException {
                return super.parseResponse(responseBody);
            }

        });
    }

    /**
     * Same as the five-argument JSON form with no loading dialog.
     */
    public void post(Context context, String url, JSONObject params, final IJSONCallback callback) throws MalformedURLException, UnsupportedEncodingException {
        this.post(context, url, params, callback, false);
    }

    /**
     * Sends the JSON object as the raw request body; params must not be null, since it is
     * serialised before sending.
     */
    public void post(final Context context, String url, JSONObject params, final IJSONCallback callback, boolean showLoading) throws MalformedURLException, UnsupportedEncodingException {
        if (!checkNetworkConnection(context)) {
            callback.onFailure();
            return;
        }
        if(showLoading){
            if(dlgLoading==null)
                dlgLoading = new CustomProgressDialog(context, "");
            dlgLoading.show();
        }
        url = ServerUrl.rewrite(url);
        ensureHttpClient(context, url, "POST");
        LogUtil.i(TAG, "url: " +url);
        // The JSON text is encoded as UTF-8, and the entity is sent with the current contentType.
        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        client.post(context, url, entity, contentType, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.i(TAG, "post1 onSuccess3: " +statusCode+"|response:"+response);
                super.onSuccess(statusCode, headers, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                LogUtil.i(TAG, "post1 onSuccess1: " +statusCode+"|response:"+(response != null ? response.toString():"null"));
                super.onSuccess(statusCode, headers, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                LogUtil.i(TAG, "post1 onFailure2: " +statusCode+"|response:");
                super.onFailure(statusCode, headers, throwable, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.i(TAG, "post1 onSuccess2: " +statusCode+"|response:"+(response != null ? response.toString():"null"));
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                if(callback != null) {
                    try {
                        int status = response.optInt("c");
                        if (1000 == status || 0 == status) {
                            callback.onSuccess(response);
                        }
                        else {
                            String message = response.optString("d");
                            callback.onFailure(status, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                LogUtil.i(TAG, "post1 onFailure3: " +statusCode+"|response:");
                super.onFailure(statusCode, headers, throwable, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                if (context != null) {
                    String connectTimeoutStr = ctx.getString(R.string.error_connect_timeout);
                    ToastUtils.makeText(context, connectTimeoutStr);
                }
                callback.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.i(TAG, "post1 onFailure1: " +statusCode+"|response:"+responseString);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                callback.onFailure();
                if(!silence && context != null) {
                    String error = ctx.getString(R.string.error_unknown) + statusCode;
                    ToastUtils.makeText(context, error);
                }
            }

            @Override
            protected Object parseResponse(final byte[] responseBody) throws JSONException {
                return super.parseResponse(responseBody);
            }
        });

        // The shared dialog is shown again after the request is queued, using the same lazily
        // created instance.
        if(showLoading){
            if(dlgLoading==null)
                dlgLoading = new CustomProgressDialog(context, "");
            dlgLoading.show();
        }

    }

    /**
     * Same as the five-argument RequestParams form with no loading dialog.
     */
    public void post(Context context, String url, RequestParams params, final IJSONCallback callback) throws MalformedURLException, UnsupportedEncodingException {
        post(context, url, params, callback, false);
    }
    /**
     * The loading dialog is shown only after the request is queued, and a null params value is
     * passed to the library unchanged.
     */
    public void post(final Context context, String url, RequestParams params, final IJSONCallback callback, boolean showLoading) throws MalformedURLException {
        if (!checkNetworkConnection(context)) {
            callback.onFailure();
            return;
        }

        url = ServerUrl.rewrite(url);
        ensureHttpClient(context, url, "POST");
        // Makes the library stream the params as a JSON body instead of form fields.
        if(params != null) params.setUseJsonStreamer(true);
        LogUtil.i(TAG, "url: " +url);
        client.post(context, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.i(TAG, "post2 onSuccess3: " +statusCode+"|response:"+response);
                super.onSuccess(statusCode, headers, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                LogUtil.i(TAG, "post2 onSuccess1: " +statusCode+"|response:"+(response != null ? response.toString():"null"));
                super.onSuccess(statusCode, headers, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                LogUtil.i(TAG, "post2 onFailure2: " +statusCode+"|response:");
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.i(TAG, "post2 onSuccess2: " +statusCode+"|response:"+(response != null ? response.toString():"null"));
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                if(callback != null) {
                    try {
                        int status = response.optInt("c");
                        if (1000 == status || 0 == status) {
                            callback.onSuccess(response);
                        }
                        else {
                            String message = response.optString("d");
                            callback.onFailure(status, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                LogUtil.i(TAG, "post2 onFailure3: " +statusCode+"|response:");
                super.onFailure(statusCode, headers, throwable, response);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                LogUtil.i(TAG, "statusCode:"+statusCode);
                if (context != null) {
                    String connectTimeoutStr = ctx.getString(R.string.error_connect_timeout);
                    ToastUtils.makeText(context, connectTimeoutStr);
                }
                callback.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.i(TAG, "post2 onFailure1: " +statusCode+"|response:"+responseString);
                if (dlgLoading != null && dlgLoading.isShowing())
                    try {
                        dlgLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                callback.onFailure();
                if(!silence) {
                    Log.v("onFailure:", statusCode + "" + responseString);
                    // The try covers the string lookup and toast, so a missing context only prints
                    // a stack trace; the callback has already been told.
                    try {
                        String error = ctx.getString(R.string.error_unknown) + statusCode;
                        ToastUtils.makeText(context, error);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected Object parseResponse(final byte[] responseBody) throws JSONException {
                return super.parseResponse(responseBody);
            }
        });
        if(showLoading){
            if(dlgLoading==null)
                dlgLoading = new CustomProgressDialog(context, "");
            dlgLoading.show();
        }
    }
    /**
     * Cancels, and interrupts if running, only the requests started with this same context.
     */
    public void cancel(Context context){
        if(client != null){
            client.cancelRequests(context, true);
        }
    }
    /**
     * The context argument is not used; every pending request on this instance's client is
     * cancelled.
     */
    public void cancelAll(Context context){
        if(client != null){
            client.cancelAllRequests(true);
        }
    }
}
