/*
 * Shows two agency-fee rows, each with a checkbox image and a price field. Their labels and fee
 * names depend on the expert type (1 or 2), which is read from the host activity. The host must
 * implement ConsultationFragment.SavePraminfoListener: onAttach stores it as the callback,
 * onCreateView reads editability and expert type from it, and UpdateConsultationDate lets it push
 * existing fees in. Toggling a checkbox, leaving a price field, or pressing Done reports back
 * through onFeeChanged or OnEditPranminfo, and a price of -1 is sent when a row is switched off.
 * Entered prices are also stored in, or removed from, the shared FeeNameMap.hashMap0 under the
 * same fee names.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.common.utils.CurrencyUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.Fee;
import com.velvato.exp.data.FeeNameMap;
import com.velvato.exp.utils.Utility;
import com.velvato.gstonechat.widget.PayStyleDialog;

import java.util.ArrayList;

public class AgencyFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener{

	/**
	 * Host activity, cast in onAttach. Every fee report and Done notification goes through it, so
	 * it must be set before any click or focus event arrives.
	 */
	private ConsultationFragment.SavePraminfoListener Lpraminfo;
	/**
	 * Read once in onCreateView. Values 1 and 2 choose which pair of fee names and labels the rows
	 * use. In onFocusChange, any value other than 1 falls to the second pair.
	 */
	private int expertType;
	/**
	 * When false, the price fields are disabled and checkbox clicks change nothing.
	 */
	private boolean editable;
	private RelativeLayout rl_agency_case_1;
	private RelativeLayout rl_agency_case_2;
	private ImageView iv1;
	private ImageView iv2;
	private TextView tvTitle1;
	private TextView tvTitle2;
	private EditText et_AgencyCotent;
	private EditText et_ProjectCotent;
	private TextView tvRender1;
	private TextView tvRender2;
	private TextView tvExplain1;
	private TextView tvExplain2;
	private TextView tvUnit1;
	private TextView tvUnit2;
	private TextView tvFeeLink;
	private InputMethodManager imm;
	private LinearLayout ll_ageency;
	/**
	 * Whether the first row is switched on. It is flipped by clicks on iv1, set true by
	 * UpdateConsultationDate, and read in onFocusChange to decide whether an emptied field closes
	 * the row.
	 */
	private boolean openCaseAgency = false;
	private boolean openProjectAgency = false;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public AgencyFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_new_agency, container, false);
		// getActivity() is available here because onCreateView runs after onAttach, which already
		// checked this same cast.
		editable = ((ConsultationFragment.SavePraminfoListener) getActivity()).getIsEditable(); 
		expertType = ((ConsultationFragment.SavePraminfoListener) getActivity()).getExpType(); 
		// initView must run after editable and expertType are set, since it uses both to enable
		// the fields and relabel the rows.
		initView(view);
		return view;
	}
	
	
	/**
	 * For each fee whose name matches this expert type's pair, opens that row and shows the
	 * formatted price. For example, with expertType 2 a fee named with the second name of the
	 * second pair selects iv2 and fills et_ProjectCotent. Fees with other names are skipped, and
	 * rows with no matching fee keep their state. It neither calls swichState nor touches
	 * hashMap0. Call it only after onCreateView, because it uses the views found there.
	 */
	public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
		for (int i = 0; i < feeArrayList.size(); i++) {
			Fee fee = feeArrayList.get(i);
			if (expertType == 1) {
				if (fee.getFee_name().equals("案件代理")) {
					iv1.setSelected(true);
					openCaseAgency = true;
					et_AgencyCotent.setVisibility(View.VISIBLE);
					tvRender1.setVisibility(View.VISIBLE);
					tvUnit1.setText(getResources().getString(R.string.unit_one));
					et_AgencyCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
				}
				if (fee.getFee_name().equals("项目代理")) {
					et_ProjectCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					iv2.setSelected(true);
					openProjectAgency = true;
					et_ProjectCotent.setVisibility(View.VISIBLE);
					tvRender2.setVisibility(View.VISIBLE);
					tvUnit2.setText(getResources().getString(R.string.unit_one));
				}
			} else if (expertType == 2) {
				if (fee.getFee_name().equals("代理记账")) {
					et_AgencyCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					iv1.setSelected(true);
					openCaseAgency = true;
					et_AgencyCotent.setVisibility(View.VISIBLE);
					// For type 2 the render label stays hidden, matching initView.
					tvRender1.setVisibility(View.INVISIBLE);
					tvUnit1.setText(getResources().getString(R.string.unit_one));
				}
				
				if (fee.getFee_name().equals("代理纳税")) {
					et_ProjectCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					iv2.setSelected(true);
					openProjectAgency = true;
					et_ProjectCotent.setVisibility(View.VISIBLE);
					tvRender2.setVisibility(View.INVISIBLE);
					tvUnit2.setText(getResources().getString(R.string.unit_one));
				}
			}
		}
	}

	/**
	 * Flags 1 and 3 show the unit text for the first or second row and store that row's non-empty
	 * price text in FeeNameMap.hashMap0 under this type's fee name. Flags 2 and 4 show the
	 * not-open text. Removal from the map happens in onClick, not here, and any other flag does
	 * nothing.
	 */
	private void swichState(int flag) {
		switch (flag) {
		case 1:
			tvUnit1.setText(getResources().getString(R.string.unit_one));
			if (expertType == 1) {
				// Empty text is not stored, so a row opened with a blank field has no map entry.
				if (!et_AgencyCotent.getText().toString().equals("")) {
					FeeNameMap.hashMap0.put("案件代理", et_AgencyCotent.getText()
							.toString());
				}
			} else if (expertType == 2) {
				if (!et_AgencyCotent.getText().toString().equals("")) {
					FeeNameMap.hashMap0.put("代理记账", et_AgencyCotent.getText()
							.toString());
				}
			}
			break;

		case 2:
			tvUnit1.setText(getResources().getString(R.string.not_open));
			break;

		case 3:
			tvUnit2.setText(getResources().getString(R.string.unit_one));
			if (expertType == 1) {
				if (!et_ProjectCotent.getText().toString().equals("")) {
					FeeNameMap.hashMap0.put("项目代理", et_ProjectCotent.getText()
							.toString());
				}
			}else if (expertType == 2) {
				if (!et_ProjectCotent.getText().toString().equals("")) {
					FeeNameMap.hashMap0.put("代理纳税", et_ProjectCotent.getText()
							.toString());
				}
			}
			break;

		case 4:
			tvUnit2.setText(getResources().getString(R.string.not_open));
			break;
		}
	}

	private void initView(View view) {
		et_AgencyCotent = (EditText) view.findViewById(R.id.et_AgencyCotent);
		et_ProjectCotent = (EditText) view.findViewById(R.id.et_ProjectCotent);
		// Listeners are attached only when editable, so a read-only view never reports price edits
		// or focus loss.
		if (!editable) {
			et_AgencyCotent.setEnabled(false);
			et_ProjectCotent.setEnabled(false);
		} else {
			et_ProjectCotent.setOnEditorActionListener(this);
			et_AgencyCotent.setOnEditorActionListener(this);
			et_ProjectCotent.setOnFocusChangeListener(this);
			et_AgencyCotent.setOnFocusChangeListener(this);
		}
		Util.setPricePoint(et_AgencyCotent);
		Util.setPricePoint(et_ProjectCotent);
		rl_agency_case_1 = (RelativeLayout) view
				.findViewById(R.id.rl_agency_case_1);
		rl_agency_case_1.setOnClickListener(this);
		rl_agency_case_2 = (RelativeLayout) view
				.findViewById(R.id.rl_agency_case_2);
		rl_agency_case_2.setOnClickListener(this);
		iv1 = (ImageView) view.findViewById(R.id.iv_agency_case_1);
		iv2 = (ImageView) view.findViewById(R.id.iv_agency_case_2);
		tvTitle1 = (TextView) view.findViewById(R.id.tv_agency_title_1);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_agency_title_2);
		tvRender1 = (TextView) view.findViewById(R.id.tv_agency_case_render_1);
		tvRender2 = (TextView) view.findViewById(R.id.tv_agency_case_render_2);
		tvExplain1 = (TextView) view
				.findViewById(R.id.tv_agency_case_explain_1);
		tvExplain2 = (TextView) view
				.findViewById(R.id.tv_agency_case_explain_2);
		tvUnit1=(TextView) view.findViewById(R.id.case_agency_unit_tv);
		tvUnit2=(TextView) view.findViewById(R.id.project_agency_unit_tv);
		tvFeeLink=(TextView) view.findViewById(R.id.fee_standard_link);
		ll_ageency = (LinearLayout) view.findViewById(R.id.ll_ageency);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Touching the container takes focus off the price fields and hides the keyboard. The
		// focus loss fires onFocusChange, which reports the typed price. Returning false lets the
		// touch continue to be handled normally.
		ll_ageency.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_ageency.requestFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		// Type 1 keeps the layout's default images and labels. Type 2 swaps the checkbox
		// drawables, titles, explanation text and fee link, and hides both render labels.
		if (expertType == 2) {
			iv1.setBackgroundResource(R.drawable.checkbox_style_agency_tally);
			iv2.setBackgroundResource(R.drawable.checkbox_style_agency_tax);
			tvTitle1.setText("代理记账");
			tvTitle2.setText("代理纳税");
			tvRender1.setVisibility(View.INVISIBLE);
			tvRender2.setVisibility(View.INVISIBLE);
			tvExplain1.setText("参照当地规定的标准协商议定收费");
			tvExplain2.setText("参照当地规定的标准协商议定收费");
			tvFeeLink.setText(R.string.accountant_fee_standard_link);
		}
		// Without a link movement method, links in the fee-standard text would not respond to
		// taps.
		tvFeeLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// Row clicks (rl_*) only show an informational PayStyleDialog, and only for type 1.
		// Checkbox clicks (iv_*) toggle the row, but only when editable.
		Fee fee=new Fee();
		String feeName="";
		switch (v.getId()) {
		case R.id.rl_agency_case_1:
			if (expertType == 1) {
				feeName="案件代理";
				String title=feeName+"涉及按照具体情况协商收费，此处仅为"+feeName+"最低收费信息，不可直接购买";
				PayStyleDialog dialog = new PayStyleDialog(
						getActivity(),
						R.style.PayStyleDialog,
						title,false);
				dialog.show();
			} else if (expertType == 2) {

			}
			break;
		case R.id.iv_agency_case_1:
			if (editable) {
				// The flag is flipped first and then tested. On opening, swichState(1) sets the
				// unit text and map entry, the field is shown and focused, and any non-empty,
				// non-zero price is reported at once.
				openCaseAgency = !openCaseAgency;
				if (openCaseAgency) {
					iv1.setSelected(true);
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(1);
					if (expertType == 1) {
						feeName="案件代理";
						et_AgencyCotent.setVisibility(View.VISIBLE);
						et_AgencyCotent.requestFocus();
						tvRender1.setVisibility(View.VISIBLE);
					}else if(expertType == 2){
						et_AgencyCotent.setVisibility(View.VISIBLE);
						et_AgencyCotent.requestFocus();
						feeName="代理记账";
					}
					// Both empty text and a lone "0" count as no price, so nothing is reported.
					// For example, "0" sends nothing, while "120" sends a Fee with price 120.0.
					if (!et_AgencyCotent.getText().toString().equals("0") && !et_AgencyCotent.getText().toString().equals("")) {
						fee.setFee_name(feeName);
						fee.setPrice(Float.parseFloat(et_AgencyCotent.getText().toString()));
						Lpraminfo.onFeeChanged(fee);
					}
				} else {
					// On closing, the map entry is removed, a lone "0" is cleared, the field and
					// render label are hidden, and a Fee with price -1 is reported under this
					// row's name.
					if (expertType == 1) {
						feeName="案件代理";
						FeeNameMap.hashMap0.remove("案件代理");
					} else if (expertType == 2) {
						feeName="代理记账";
						FeeNameMap.hashMap0.remove("代理记账");
					}
					if (et_AgencyCotent.getText().toString().equals("0")) {
						et_AgencyCotent.setText("");
					}
					et_AgencyCotent.setVisibility(View.INVISIBLE);
					tvRender1.setVisibility(View.INVISIBLE);
					iv1.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					swichState(2);
					fee.setFee_name(feeName);
					fee.setPrice(-1);
					Lpraminfo.onFeeChanged(fee);
				}
			}
			break;
		case R.id.rl_agency_case_2:
			if (expertType == 1) {
				feeName="项目代理";
				String title=feeName+"涉及按照具体情况协商收费，此处仅为"+feeName+"最低收费信息，不可直接购买";
				PayStyleDialog dialog = new PayStyleDialog(
						getActivity(),
						R.style.PayStyleDialog,
						title,false);
				dialog.show();
			} else if (expertType == 2) {
			}
			break;
		case R.id.iv_agency_case_2:
			// Same toggle as the first checkbox, applied to the second row through swichState(3)
			// and swichState(4).
			if (editable) {
				openProjectAgency = !openProjectAgency;
				if (openProjectAgency) {
					iv2.setSelected(true);
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(3);
					if (expertType == 1) {
						et_ProjectCotent.setVisibility(View.VISIBLE);
						et_ProjectCotent.requestFocus();
						tvRender2.setVisibility(View.VISIBLE);
						feeName="项目代理";
					}else if(expertType == 2){
						et_ProjectCotent.setVisibility(View.VISIBLE);
						et_ProjectCotent.requestFocus();
						feeName="代理纳税";
					}
					if (!et_ProjectCotent.getText().toString().equals("0") && !et_ProjectCotent.getText().toString().equals("")) {
						fee.setFee_name(feeName);
						fee.setPrice(Float.parseFloat(et_ProjectCotent.getText().toString()));
						Lpraminfo.onFeeChanged(fee);
					}
				} else {
					if (expertType == 1) {
						feeName="项目代理";
						FeeNameMap.hashMap0.remove("项目代理");
					} else if (expertType == 2) {
						feeName="代理纳税";
						FeeNameMap.hashMap0.remove("代理纳税");
					}
					if (et_ProjectCotent.getText().toString().equals("0")) {
						et_ProjectCotent.setText("");
					}
					et_ProjectCotent.setVisibility(View.INVISIBLE);
					tvRender2.setVisibility(View.INVISIBLE);
					iv2.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					swichState(4);
					fee.setFee_name(feeName);
					fee.setPrice(-1);
					Lpraminfo.onFeeChanged(fee);
				}
			}
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action reports and clears focus. Moving focus to the container also fires
		// onFocusChange on the field, which reports its price. Returning false keeps the default
		// editor handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			Lpraminfo.OnEditPranminfo();
			ll_ageency.requestFocus();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast stops attachment with a ClassCastException, since every callback in this
		// fragment dereferences Lpraminfo.
		try {
			Lpraminfo = (ConsultationFragment.SavePraminfoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement savePragminfo");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the two price fields register this listener, so the switch works out which row the
		// field belongs to. On focus loss it either reports the price, or, if the field is empty
		// or "0" while its row is open, closes the row as if its checkbox had been tapped.
		EditText et= (EditText) v;
		String feeName="";
		ImageView iv=null;
		boolean iv_open=true;
		switch (v.getId()) {
		case R.id.et_AgencyCotent:
			if (expertType == 1) {
				feeName="案件代理";
			}else{
				feeName="代理记账";
			}
			iv=iv1;
			iv_open=openCaseAgency;
			break;
		case R.id.et_ProjectCotent:
			if (expertType == 1) {
				feeName="项目代理";
			}else{
				feeName="代理纳税";
			}
			iv_open=openProjectAgency;
			iv=iv2;
			break;
		}
		if (!hasFocus) {
			if (!et.getText().toString().equals("") && !et.getText().toString().equals("0")) {
				Fee fee = new Fee();
				fee.setFee_name(feeName);
				fee.setPrice(Float.parseFloat(et.getText().toString()));
				Lpraminfo.onFeeChanged(fee);
			} else if (iv_open) {
				// This toggles the row shut and reports price -1. For example, clearing the first
				// field and tapping elsewhere closes the first row.
				onClick(iv);
			}
		} else {
			// Gaining focus just raises the keyboard for the field.
			imm.showSoftInput(v, 1);
		}
	}

}
