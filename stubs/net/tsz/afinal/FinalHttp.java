/*
 * Stand-in for afinal's HTTP client: each request runs on its own thread through the Apache
 * HttpClient, its URL passed through ServerUrl.rewrite; the callback gets the body (as text) of a
 * 2xx answer, or the failure, on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import com.velvato.common.net.ServerUrl;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

public class FinalHttp {
    private final List<Header> headers = new ArrayList<Header>();
    private int timeout = 10000;
    private String charset = "utf-8";
    private int retryCount = 3;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configCharset(String charset) {
        this.charset = charset;
    }

    public void configRequestExecutionRetryCount(int count) {
        retryCount = count;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void get(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        // The params are dropped, so a GET carries no query string, whereas afinal's FinalHttp
        // appends them to the URL.
        send(new HttpGet(ServerUrl.rewrite(url)), callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        HttpPost post = new HttpPost(ServerUrl.rewrite(url));
        post.setEntity(new StringEntity(params.toString(), charset));
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        send(post, callBack);
    }

    public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<Object> callBack) {
        HttpPost post = new HttpPost(ServerUrl.rewrite(url));
        post.setEntity(entity);
        post.setHeader("Content-Type", contentType);
        send(post, callBack);
    }

    private void send(final HttpRequestBase request, final AjaxCallBack<Object> callback) {
        for (Header header : headers) {
            request.addHeader(header);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable failure = null;
                int status = 0;
                String body = null;
                try {
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                    HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
                    client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, true));
                    HttpResponse response = client.execute(request);
                    status = response.getStatusLine().getStatusCode();
                    body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), charset);
                    if (status / 100 != 2) {
                        failure = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                    }
                } catch (Exception e) {
                    failure = e;
                }
                final Throwable error = failure;
                final int code = status;
                final String text = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            callback.onSuccess(text);
                        } else {
                            callback.onFailure(error, code, text != null ? text : error.toString());
                        }
                    }
                });
            }
        }).start();
    }
}
