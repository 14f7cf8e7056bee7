/*
 * Drives the gesture lock screens with synthetic touches. One test creates a gesture in Settings,
 * is stopped by the check at the next start until the right pattern is drawn, and then deletes it.
 * The other forgets the gesture and resets it with the login password. draw turns grid point
 * numbers into a single down, move and up stroke across the lock view.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velvato.exp.R;
import com.velvato.exp.activity.ForgotGuestureLockActivity;
import com.velvato.exp.activity.GestureDeleteActivity;
import com.velvato.exp.activity.GestureEditActivity;
import com.velvato.exp.activity.GestureVerifyActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.utils.GesturePassword;

import org.junit.Test;

/** Gesture lock created in Settings, checked at start, deleted; forgotten with the login password. */
public class GestureTest extends AccountFlow {

    /** Draws through the nine-point grid's points, in order, with one finger. */
    private static void draw(Activity a, int viewId, int... points) {
        View v = a.findViewById(viewId);
        // The grid is taken as a centred square of three by three cells, sized by the view's
        // shorter side.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs one step more than there are points: the extra step repeats the last point as
        // ACTION_UP, and each event's time grows by 1 ms from the shared down time.
        for (int k = 0; k <= points.length; k++) {
            int p = points[Math.min(k, points.length - 1)];
            // Points are numbered row by row from 0. Point 5 is in column 5 % 3 = 2 and row 5 / 3
            // = 1, so its centre sits 2.5 cells right of and 1.5 cells down from the square's
            // corner.
            float x = (v.getWidth() - cell * 3) / 2 + cell * (p % 3 + 0.5f);
            float y = (v.getHeight() - cell * 3) / 2 + cell * (p / 3 + 0.5f);
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, action, x, y, 0));
        }
    }

    @Test
    public void createVerifyAtStartThenDelete() throws Exception {
        String pn = newPhone();
        user(pn, "secret1");
        // Saving null before login puts Settings in the create state that the next assertion
        // expects.
        GesturePassword.save(ctx, null);
        Activity settings = settings(logIn(pn, "secret1"));
        assertEquals("创建本地密码", text(settings, R.id.setting_setup_gesture_password));
        click(settings, R.id.setting_setup_gesture_password);
        GestureEditActivity edit = next(settings, GestureEditActivity.class);
        // Two points are too few, so the tip asks for at least four.
        draw(edit, R.id.gesture_edit_lock_view, 0, 1);
        assertEquals("至少连接4个点，请重新绘制", text(edit, R.id.gesture_edit_tip_tv));
        draw(edit, R.id.gesture_edit_lock_view, 0, 1, 2, 5, 8);
        // The same five-point pattern is drawn twice, and the success toast follows the second
        // draw.
        draw(edit, R.id.gesture_edit_lock_view, 0, 1, 2, 5, 8);
        assertEquals("手势密码设置成功", toast());
        assertTrue(edit.isFinishing());

        Activity check = launch();
        assertEquals(GestureVerifyActivity.class, check.getClass());
        draw(check, R.id.gesture_verify_lock_view, 0, 3, 6, 7);
        assertEquals("手势密码错误，请重新绘制", text(check, R.id.gesture_verify_tip_tv));
        draw(check, R.id.gesture_verify_lock_view, 0, 1, 2, 5, 8);
        Activity main = next(check, MainActivity.class);

        settings = settings(main);
        assertEquals("删除本地密码", text(settings, R.id.setting_setup_gesture_password));
        click(settings, R.id.setting_setup_gesture_password);
        GestureDeleteActivity delete = next(settings, GestureDeleteActivity.class);
        draw(delete, R.id.gesture_delete_lock_view, 0, 1, 2, 5, 8);
        assertEquals("本地密码已删除", toast());
        // With the gesture deleted, the next start goes straight to the main screen.
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void forgottenGestureIsResetWithLoginPassword() throws Exception {
        String pn = newPhone();
        user(pn, "secret1");
        logIn(pn, "secret1");
        // A gesture saved after login makes the next start open the check screen.
        GesturePassword.save(ctx, "01258");
        Activity check = launch();
        click(check, R.id.gesture_verify_forgot_tv);
        ForgotGuestureLockActivity forgot = next(check, ForgotGuestureLockActivity.class);
        type(forgot, R.id.forgot_guestue_input_password_et, "secret2");
        click(forgot, R.id.forgot_guestue_ok_button);
        // A wrong login password starts nothing and keeps the reset screen open.
        assertNull(next(forgot));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.forgot_guestue_input_password_et, "secret1");
        click(forgot, R.id.forgot_guestue_ok_button);
        // The right password shows a toast and leads to the edit screen for drawing a new gesture,
        // while the reset screen closes.
        assertEquals("请重新设置手势密码", toast());
        next(forgot, GestureEditActivity.class);
        assertTrue(forgot.isFinishing());
    }
}
