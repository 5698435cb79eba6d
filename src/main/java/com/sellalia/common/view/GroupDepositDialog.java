/*
 * Shows a strategy's deposit details, lets the user edit the order quantity and passes a confirmed
 * quantity to OnCountConfirmListener. The data comes from the static depositInfo set by
 * newInstance, so newInstance must be called before the dialog creates its view. The two margin
 * amounts are filled from the available quantity first, then recomputed by the text watcher on
 * every edit.
 */
package com.sellalia.common.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.common.bean.DepositInfo;
import com.sellalia.utils.MathUtils;
import com.ztsinhouse.optionsimulate.R;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupDepositDialog extends DialogFragment implements View.OnClickListener {

	private View rootView;

	private TextView codeView, nameView, marketView, accountView, typeView, titleView;

	private TextView numberView, depositAmountView, depositFeeView, holdNumView;

	private EditText numberEdit;

	private int count;

	private OnCountConfirmListener countListener;

	/**
	 * Static, so only one set of data exists at a time. A later newInstance call replaces it for
	 * any dialog still open, and onDestroy sets it to null unless the screen is only being rebuilt.
	 */
	private static DepositInfo depositInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the data in the static field instead of an arguments Bundle and returns a dialog with
	 * no arguments.
	 */
	public static GroupDepositDialog newInstance(DepositInfo depositInfo) {
		GroupDepositDialog dialog = new GroupDepositDialog();
		GroupDepositDialog.depositInfo = depositInfo;
		return dialog;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated, and the zero colour gives
        // a fully transparent window background so only the layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		rootView = inflater.inflate(R.layout.ql_dialog_gropdeposit, container, false);
		initViews();
		return rootView;
	}

	/**
	 * 初始化Views控件
	 */
	private void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.tv_title);

		codeView = (TextView) rootView.findViewById(R.id.tv_cldm);
		nameView = (TextView) rootView.findViewById(R.id.tv_clmc);
		marketView = (TextView) rootView.findViewById(R.id.tv_zqmc);

		accountView = (TextView) rootView.findViewById(R.id.tv_hydm);
		typeView = (TextView) rootView.findViewById(R.id.tv_type);
		numberView = (TextView) rootView.findViewById(R.id.tv_kbnum);
		numberEdit = (EditText) rootView.findViewById(R.id.et_wtnum);

		depositAmountView = (TextView) rootView.findViewById(R.id.tv_bzjsq);
		depositFeeView = (TextView) rootView.findViewById(R.id.tv_bzjsf);
		holdNumView = (TextView) rootView.findViewById(R.id.tv_hynum);

		// Initial amounts are each margin rate times the available quantity, rounded to two
		// decimals.
		depositAmountView.setText(MathUtils.multiply(depositInfo.marginCollect, depositInfo.availableQty, 2));
		depositFeeView.setText(MathUtils.multiply(depositInfo.marginRelease, depositInfo.availableQty, 2));

		numberEdit.setText(depositInfo.availableQty);
		numberView.setText(depositInfo.availableQty);
		// Entrust type 45 selects the combination label; every other value selects the
		// cover-conversion label.
		if (depositInfo.entrustType == 45) {
			typeView.setText("构建组合");
			titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_up));
		} else {
			typeView.setText("转备兑");
			titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_up));
		}
		// A second leg means the codes are joined as first:second and the leg count shows 2;
		// firstLeg must be present in both branches.
		if (depositInfo.secondLeg != null) {
			accountView.setText(depositInfo.firstLeg.code + ":" + depositInfo.secondLeg.code);
			holdNumView.setText("2");
		} else {
			accountView.setText(depositInfo.firstLeg.code);
			holdNumView.setText("1");
		}
		marketView.setText(depositInfo.stockName);
		nameView.setText(depositInfo.strategyName);
		codeView.setText(depositInfo.strategyCode);

		titleView.setText(depositInfo.title);

		// Puts the cursor at the end of the prefilled quantity.
		numberEdit.setSelection(numberEdit.getText().toString().trim().length());
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
		// Added last, so prefilling the field above does not trigger a recalculation.
		numberEdit.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			String snumber = s.toString();
			// An emptied field counts as 0, so both amounts show zero; text the pattern rejects
			// leaves the previous amounts in place.
			if(TextUtils.isEmpty(snumber)) {
				snumber = "0";
			}
			if (isNumeric(snumber)) {
				depositAmountView.setText(MathUtils.multiply(depositInfo.marginCollect, snumber, 2));
				depositFeeView.setText(MathUtils.multiply(depositInfo.marginRelease, snumber, 2));
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			dismiss();
		} else if (id == R.id.btn_confirm) {
			// Without a listener, or with non-numeric text, confirm only closes the dialog. A
			// quantity above the available one, such as 8 against 5, shows a toast and keeps the
			// dialog open.
			if (countListener != null && isNumeric(numberEdit.getText().toString())) {
				BigDecimal potentialQty =  new BigDecimal(numberEdit.getText().toString());
				if(new BigDecimal(""+depositInfo.availableQty).compareTo(potentialQty) < 0){
					Toast.makeText(getContext(), "委托数量大于可报数量!", Toast.LENGTH_SHORT).show();
					return;
				}
				count = Integer.parseInt(numberEdit.getText().toString());
				countListener.onConfirm(count);
			}
			dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared data when this dialog is destroyed, but keeps it for the dialog that a
		// configuration change such as a rotation recreates.
		if (!getActivity().isChangingConfigurations())
			GroupDepositDialog.depositInfo = null;
	}

	public interface OnCountConfirmListener {
		public void onConfirm(int count);
	}

	public void setCountListener(OnCountConfirmListener countListener) {
		this.countListener = countListener;
	}

	/** 匹配非负数字格式 */
	private boolean isNumeric(String str) {
		// Matches digits with an optional fraction: 12, 12. and 12.5 pass, while .5, -1 and an
		// empty string do not.
		Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
}
