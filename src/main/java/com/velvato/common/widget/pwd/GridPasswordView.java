/*
 * Six-cell password entry in which a transparent EditText, stretched over a row of six TextViews,
 * receives the keystrokes. Every text change redraws the cells from the EditText's content. Each
 * cell shows one character, either as typed or as a dot, depending on mVisible. The listener
 * receives every change and, once six characters are present, the finished password as well.
 */
package com.velvato.common.widget.pwd;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六格密码输入框：透明的输入框接收输入，每格显示一位（默认以圆点遮盖）。
 */
public class GridPasswordView extends FrameLayout implements PasswordView {
	/**
	 * Sets both the cell count and, through the length filter, the maximum input length.
	 */
	private static final int LENGTH = 6;
	private EditText mInput;
	private TextView[] mCells = new TextView[LENGTH];
	private boolean mVisible;
	private OnPasswordChangedListener mListener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout cells = new LinearLayout(context);
		for (int i = 0; i < LENGTH; i++) {
			mCells[i] = new TextView(context);
			mCells[i].setGravity(Gravity.CENTER);
			mCells[i].setTextSize(20);
			cells.addView(mCells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		addView(cells, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mInput = new EditText(context);
		// Background and text are transparent and the cursor is hidden, so only the cells
		// underneath are visible while the field still takes touches and keyboard input.
		mInput.setBackgroundColor(Color.TRANSPARENT);
		mInput.setTextColor(Color.TRANSPARENT);
		mInput.setCursorVisible(false);
		mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
		addView(mInput, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The default is a numeric password keyboard.
		setPasswordType(PasswordType.NUMBER);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCells();
				String pwd = s.toString();
				if (mListener != null) {
					mListener.onTextChanged(pwd);
					// Fires on every change that leaves six characters, including setPassword with
					// six characters.
					if (pwd.length() == LENGTH) {
						mListener.onInputFinish(pwd);
					}
				}
			}
		});
	}

	private void showCells() {
		String pwd = getPassWord();
		for (int i = 0; i < LENGTH; i++) {
			// Example: with input 12 and mVisible false, cells 0 and 1 show a dot and cells 2 to 5
			// are empty.
			mCells[i].setText(i >= pwd.length() ? "" : mVisible ? String.valueOf(pwd.charAt(i)) : "\u25cf");
		}
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!mVisible);
	}

	@Override
	public String getPassWord() {
		return mInput.getText().toString();
	}

	@Override
	public void setPasswordType(PasswordType type) {
		int inputType;
		switch (type) {
		case TEXT:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case TEXTVISIBLE:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			break;
		case TEXTWEB:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
			break;
		default:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			break;
		}
		mInput.setInputType(inputType);
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		// Only the display changes; the stored text and the input type stay as they are.
		mVisible = visible;
		showCells();
	}

	@Override
	public void clearPassword() {
		// Triggers the text watcher, so the cells clear and the listener receives an empty string.
		mInput.setText("");
	}

	@Override
	public void setPassword(String text) {
		mInput.setText(text);
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
		mListener = onPasswordChangedListener;
	}

	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}
}
