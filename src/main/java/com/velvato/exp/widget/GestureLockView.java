/*
 * A 3x3 pattern-lock view. Touches append nearby dots to an ordered path, onDraw renders the
 * connecting lines and dot colours, and lifting the finger hands the path to the listener as a
 * digit string. The caller then calls showWrong or clear, and the next touch-down clears on its
 * own. Dot i sits in row i/3, column i%3.
 */
package com.velvato.exp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvato.exp.utils.GestureConstants;

import java.util.ArrayList;
import java.util.List;

/** 手势密码的九宫格，连过的点按顺序组成密码，例如 "01258" **/
public class GestureLockView extends View {

    public interface OnGestureDoneListener {
        void onGestureDone(String password);
    }

    private final int[] states = new int[9];
    /**
     * Holds the dots in join order; each index appears at most once, so a password has 1 to 9
     * distinct digits.
     */
    private final List<Integer> path = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fingerX, fingerY;
    private boolean drawing;
    private OnGestureDoneListener listener;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureDoneListener(OnGestureDoneListener listener) {
        this.listener = listener;
    }

    public void showWrong() {
        for (int i : path) {
            states[i] = GestureConstants.POINT_STATE_WRONG;
        }
        invalidate();
    }

    public void clear() {
        path.clear();
        for (int i = 0; i < states.length; i++) {
            states[i] = GestureConstants.POINT_STATE_NORMAL;
        }
        invalidate();
    }

    /**
     * The grid is a square of side min(width, height) centred in the view; a 600x900 view gives
     * 200 px cells.
     */
    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int i) {
        return (getWidth() - cell() * 3) / 2 + cell() * (i % 3 + 0.5f);
    }

    private float centerY(int i) {
        // In a 600x900 view the rows are offset by (900 - 600) / 2 = 150, so dot 4 sits at x 300,
        // y 450.
        return (getHeight() - cell() * 3) / 2 + cell() * (i / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 200 px cell this gives a dot radius of 40 px and a line width of 10 px.
        float radius = cell() / 5;
        paint.setStrokeWidth(radius / 4);
        paint.setColor(Color.rgb(0x2e, 0x9b, 0xf0));
        for (int k = 1; k < path.size(); k++) {
            canvas.drawLine(centerX(path.get(k - 1)), centerY(path.get(k - 1)),
                    centerX(path.get(k)), centerY(path.get(k)), paint);
        }
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
        for (int i = 0; i < 9; i++) {
            switch (states[i]) {
            case GestureConstants.POINT_STATE_SELECTED:
                paint.setColor(Color.rgb(0x2e, 0x9b, 0xf0));
                break;
            case GestureConstants.POINT_STATE_WRONG:
                paint.setColor(Color.RED);
                break;
            default:
                paint.setColor(Color.LTGRAY);
                break;
            }
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            clear();
            drawing = true;
            // 按下处的点也要连上，所以接着按移动处理
        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < 9; i++) {
                // The hit radius is a third of a cell, about 67 px for 200 px cells, so no two
                // dots' zones overlap; a fast move whose samples miss a dot's zone leaves that dot
                // out.
                if (!path.contains(i) && Math.hypot(fingerX - centerX(i), fingerY - centerY(i)) < cell() / 3) {
                    path.add(i);
                    states[i] = GestureConstants.POINT_STATE_SELECTED;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            drawing = false;
            // A touch that joined no dot reports nothing; dot states stay as drawn until
            // showWrong, clear or the next touch-down.
            if (!path.isEmpty() && listener != null) {
                StringBuilder password = new StringBuilder();
                for (int i : path) {
                    password.append(i);
                }
                listener.onGestureDone(password.toString());
            }
            break;
        }
        invalidate();
        return true;
    }
}
