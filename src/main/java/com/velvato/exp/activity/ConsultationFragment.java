/*
 * Shows one row per fee tier with a toggle icon, a price field and a unit label, and reports every
 * change to the host activity as a Fee. The host is captured in onAttach and asked in onCreateView
 * for editability and expert type, which selects the tier names. Toggling, pressing Done and
 * losing focus all build a Fee named after the tier, and a price of -1 means the tier was closed.
 * Subclasses change only the layout and the names, and the per-tier view arrays are sized from
 * those names.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.utils.CurrencyUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.Fee;
import com.velvato.exp.utils.Utility;

import java.util.ArrayList;

/**
 * 咨询收费：图文咨询、电话咨询两档，开通/关闭和价格的修改交给宿主保存。
 * DocumentFragment、PrivateLawyerFragment沿用本类，只换布局和服务名称。
 */
public class ConsultationFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

	/**
	 * 宿主（LawyerActivity）实现：是否可编辑、专家类型，以及保存改动的收费
	 */
	public interface SavePraminfoListener {
		boolean getIsEditable();

		void OnEditPranminfo();

		void onFeeChanged(Fee fee);

		int getExpType();
	}

	/**
	 * Parallel id tables indexed by tier; a layout must contain the id at each index below the
	 * number of names getFeeNames returns.
	 */
	private static final int[] IV_IDS = { R.id.iv_fee_1, R.id.iv_fee_2 };
	private static final int[] ET_IDS = { R.id.et_fee_1, R.id.et_fee_2 };
	private static final int[] TITLE_IDS = { R.id.tv_fee_title_1, R.id.tv_fee_title_2 };
	private static final int[] UNIT_IDS = { R.id.tv_fee_unit_1, R.id.tv_fee_unit_2 };

	/**
	 * Set in onAttach; onCreateView and every handler rely on it being non-null.
	 */
	private SavePraminfoListener Lpraminfo;
	private boolean editable;
	private String[] feeNames;
	private ImageView[] ivs;
	private EditText[] ets;
	private TextView[] units;
	/** 各档是否已开通 */
	private boolean[] opens;
	private View llFee;
	private InputMethodManager imm;

	protected int getLayoutId() {
		return R.layout.fragment_consultation;
	}

	/**
	 * 各档服务名称，与布局中的档位一一对应
	 */
	protected String[] getFeeNames(int expertType) {
		return new String[] { "图文咨询", "电话咨询" };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		// Read once at creation, so a later change in the host's editability is not picked up
		// until the view is recreated.
		editable = Lpraminfo.getIsEditable();
		feeNames = getFeeNames(Lpraminfo.getExpType());
		initView(view);
		return view;
	}

	private void initView(View view) {
		int count = feeNames.length;
		ivs = new ImageView[count];
		ets = new EditText[count];
		units = new TextView[count];
		opens = new boolean[count];
		for (int i = 0; i < count; i++) {
			((TextView) view.findViewById(TITLE_IDS[i])).setText(feeNames[i]);
			ivs[i] = (ImageView) view.findViewById(IV_IDS[i]);
			ivs[i].setOnClickListener(this);
			units[i] = (TextView) view.findViewById(UNIT_IDS[i]);
			ets[i] = (EditText) view.findViewById(ET_IDS[i]);
			// Read-only mode disables the fields and attaches no editor or focus listeners; the
			// icons still reach onClick, which returns early.
			if (!editable) {
				ets[i].setEnabled(false);
			} else {
				ets[i].setOnEditorActionListener(this);
				ets[i].setOnFocusChangeListener(this);
			}
			Util.setPricePoint(ets[i]);
		}
		llFee = view.findViewById(R.id.ll_fee);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 点空白处让价格框失焦（触发保存）并收起键盘
		llFee.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				llFee.requestFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false lets the touch carry on to the layout's children.
				return false;
			}
		});
	}

	/**
	 * 按已保存的收费恢复各档的开通状态和价格；须在onCreateView之后调用
	 */
	public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
		// Fees are matched to tiers by exact name; a fee matching no tier is ignored, and a tier
		// with no saved fee keeps its closed state.
		for (Fee fee : feeArrayList) {
			for (int i = 0; i < feeNames.length; i++) {
				if (fee.getFee_name().equals(feeNames[i])) {
					ivs[i].setSelected(true);
					opens[i] = true;
					ets[i].setVisibility(View.VISIBLE);
					units[i].setText(R.string.unit_one);
					ets[i].setText(CurrencyUtils.formatCurrency(getActivity(), fee.getPrice()));
				}
			}
		}
	}

	/**
	 * Searches only the first feeNames.length ids, so with a single tier the second id never
	 * matches; returns -1 when nothing does.
	 */
	private int indexOf(int[] ids, int id) {
		for (int i = 0; i < feeNames.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		int i = indexOf(IV_IDS, v.getId());
		if (!editable) {
			return;
		}
		Fee fee = new Fee();
		fee.setFee_name(feeNames[i]);
		// The state is flipped before the price is read, so the branch below handles the new
		// state.
		opens[i] = !opens[i];
		String price = ets[i].getText().toString();
		if (opens[i]) {
			ivs[i].setSelected(true);
			Utility.showToastOpenOrClose(getActivity(), "开通服务");
			units[i].setText(R.string.unit_one);
			ets[i].setVisibility(View.VISIBLE);
			ets[i].requestFocus();
			// Opening with an empty or "0" price reports nothing; the price is sent later when the
			// field loses focus.
			if (!price.equals("0") && !price.equals("")) {
				fee.setPrice(Float.parseFloat(price));
				Lpraminfo.onFeeChanged(fee);
			}
		} else {
			// A "0" price is cleared so reopening starts empty; any other price is kept and sent
			// again when the tier is reopened.
			if (price.equals("0")) {
				ets[i].setText("");
			}
			ets[i].setVisibility(View.INVISIBLE);
			ivs[i].setSelected(false);
			Utility.showToastOpenOrClose(getActivity(), "关闭服务");
			units[i].setText(R.string.not_open);
			// -1 is how a closed tier is reported to the host.
			fee.setPrice(-1);
			Lpraminfo.onFeeChanged(fee);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Done asks the host to save, then moves focus to the container, which also fires
			// onFocusChange for this field and sends its price.
			Lpraminfo.OnEditPranminfo();
			llFee.requestFocus();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			Lpraminfo = (SavePraminfoListener) activity;
		} catch (ClassCastException e) {
			// Fails at attach time if the host does not implement the listener.
			throw new ClassCastException(activity.toString() + " must implement savePragminfo");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int i = indexOf(ET_IDS, v.getId());
		// 失焦时保存价格；已开通而价格为空或0则关闭该服务
		if (!hasFocus) {
			String price = ets[i].getText().toString();
			if (!price.equals("") && !price.equals("0")) {
				Fee fee = new Fee();
				fee.setFee_name(feeNames[i]);
				fee.setPrice(Float.parseFloat(price));
				Lpraminfo.onFeeChanged(fee);
			} else if (opens[i]) {
				// Closing goes through onClick with the tier's icon, so the state is flipped, the
				// field hidden and -1 reported the same way as a tap.
				onClick(ivs[i]);
			}
		} else {
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
