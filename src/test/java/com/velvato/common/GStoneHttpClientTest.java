package com.velvato.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.exp.AppTestBase;
import com.velvato.exp.config.Config;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@org.robolectric.annotation.Config(application = Application.class)
public class GStoneHttpClientTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Sends GET Settings.do and returns what reached the callback: the JSON or "code:text". */
    private Object getSettings(GStoneHttpClient client) throws Exception {
        // The callback may run on another thread, so the result sits in an AtomicReference that
        // waitFor polls; a non-null value from either branch ends the wait.
        final AtomicReference<Object> result = new AtomicReference<>();
        client.get(ctx, Config.URL_GET_SETTING, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                result.set(json);
            }

            @Override
            public void onFailure(int errorNo, String errorInfo) {
                result.set(errorNo + ":" + errorInfo);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void loggedInRequestCarriesMacAndReachesOnSuccess() throws Exception {
        JSONObject u = BackendData.addUser(new JSONObject().put("pn", "13800000001").put("pwd", "x"));
        AppUser user = new AppUser(ctx);
        user.setUid(u.getInt("uid"));
        // The backend returns the new user's token under "k", and signing in with it lets the
        // request carry a MAC the backend accepts.
        user.setToken(u.getString("k"));
        user.setPn("13800000001");
        AppContext.signin(ctx, user);
        JSONObject settings = (JSONObject) getSettings(GStoneHttpClient.create(true));
        assertEquals(1000, settings.getInt("c"));
        assertEquals(1, settings.getInt("afq"));
    }

    @Test
    public void errorCodeReachesOnFailureWithText() throws Exception {
        AppContext.signout(ctx);
        // With no user signed in, the backend answers code 1003, and the client passes it to
        // onFailure, so the result reads as the "1003:" string.
        assertEquals("1003:请先登录", getSettings(GStoneHttpClient.create(true)));
    }
}
