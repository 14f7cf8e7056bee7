/*
 * Shared steps for the question tests, which extend AppTestBase. login loads
 * stubs/data/question.json once per backend, registers a fresh expert and signs in through the
 * real login screen. open starts the activity another one last started. column reads one text per
 * list row. The test classes chain these calls: login gives the main screen, open follows each
 * navigation, and column is what their waits compare against.
 */
package com.velvato.exp.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.utils.Utility;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Loads the experts and questions of stubs/data/question.json once, and logs an expert in through the login screen. */
public abstract class QuestionTestSupport extends AppTestBase {
    /** A new expert with this certification status, logged in as the user would; returns the main screen. */
    protected MainActivity login(String name, int status) throws Exception {
        // Uses the presence of user 71001 as the sign that the question data is loaded. Loading
        // again would add the same experts and questions twice.
        if (BackendData.userByUid("71001") == null) {
            BackendData.load(new File("stubs/data/question.json"));
        }
        // Each login uses a new phone number, so repeated logins in one test create separate
        // accounts. The stored password is the encripher form of "abc123", the value typed on the
        // login screen.
        String pn = AppTestBase.newPhone();
        BackendData.addUser(new JSONObject().put("pn", pn).put("pwd", Utility.encripher("abc123")).put("n", name).put("s", status));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(pn);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        // Login is asynchronous. The next activity only exists once its intent is queued. The loop
        // after open() then discards every intent the main screen queued at startup, so later
        // getNextStartedActivity calls see only the test's own navigation.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = open(login, MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Starts the activity that the given one started last, checking its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        // Consumes the from-activity's next intent, so it cannot be opened twice. It fails if that
        // intent names a class other than the one expected. setup() runs the new activity through
        // create, start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of the given view id in the list's rows (header and footer rows have none). */
    protected static List<String> column(ListView list, int id) {
        // Renders every adapter position with a null convert view, so rows that have scrolled out
        // of view are read too. A null row or a row without a TextView under id adds nothing, so
        // the result can be shorter than the adapter count.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View v = row == null ? null : row.findViewById(id);
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }
}
