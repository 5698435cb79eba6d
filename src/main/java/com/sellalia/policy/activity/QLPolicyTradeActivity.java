/*
 * A strategy page. initParams reads the strategy type and the legs from the Intent, initData binds
 * chart to one calculator method chosen by type, and buildChart clears the shown results before
 * running it. The calculators read their inputs back through the view interfaces (legs, leg
 * prices, lots, cost price) and return results through one of several callbacks. Each callback
 * maps that calculator's own field names onto show. Any text change in either input box triggers a
 * full recalculation, and the same legs also appear in an embedded T-quote fragment.
 */
package com.sellalia.policy.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.policy.profit.ChartData;
import com.sellalia.policy.profit.ChartData2;
import com.sellalia.policy.profit.ChartPoint;
import com.sellalia.policy.profit.CostBasisLongChart;
import com.sellalia.policy.profit.CostBasisShortChart;
import com.sellalia.policy.profit.DualStockChart;
import com.sellalia.policy.profit.ProfitBalanceCalculator;
import com.sellalia.policy.profit.ProfitBalancePresenter;
import com.sellalia.policy.profit.ProfitChartPresenter;
import com.sellalia.policy.profit.ProfitLossPolicy;
import com.sellalia.policy.profit.ProfitLossPolicyAlt;
import com.sellalia.policy.profit.SingleStockAltChart;
import com.sellalia.policy.profit.SingleStockChart;
import com.sellalia.policy.profit.StockPriceHelper;
import com.sellalia.policy.view.CostBasisView;
import com.sellalia.policy.view.ProfitBalanceView;
import com.sellalia.policy.view.ProfitChartView;
import com.sellalia.policy.view.StockChartView;
import com.ztsinhouse.optionsimulate.R;

import java.util.Arrays;
import java.util.List;

/**
 * 策略页面：Intent中的策略类型"type"和各腿"contracts"（StockInfo的Gson JSON），手数和成本价来自输入框。
 * 打开时和每次输入变化时用本类型的计算类重新计算，显示最大盈利、最大亏损、盈亏平衡点和损益图。
 */
public class QLPolicyTradeActivity extends BaseActivity implements ProfitBalanceView, StockChartView, CostBasisView {
	public static final String EXTRA_TYPE = "type";
	// 策略类型：2-6和12为计算类中用到的值，其余为本页面所定
	public static final int TYPE_BUY_CALL = 2;
	public static final int TYPE_BUY_PUT = 3;
	public static final int TYPE_SELL_PUT = 4;
	public static final int TYPE_SELL_CALL = 5;
	public static final int TYPE_LONG_STRADDLE = 6;
	public static final int TYPE_SHORT_STRADDLE = 7;
	public static final int TYPE_BULL_CALL_SPREAD = 8;
	public static final int TYPE_BEAR_CALL_SPREAD = 9;
	public static final int TYPE_BULL_PUT_SPREAD = 10;
	public static final int TYPE_BEAR_PUT_SPREAD = 11;
	public static final int TYPE_SYNTHETIC_LONG = 12;
	public static final int TYPE_SYNTHETIC_SHORT = 13;
	public static final int TYPE_COVERED_CALL = 14;
	public static final int TYPE_PROTECTIVE_PUT = 15;
	/** 左腿（或唯一一腿）为买入的类型 */
	private static final List<Integer> LEFT_BOUGHT = Arrays.asList(TYPE_BUY_CALL, TYPE_BUY_PUT, TYPE_LONG_STRADDLE,
			TYPE_BULL_CALL_SPREAD, TYPE_BEAR_CALL_SPREAD, TYPE_BULL_PUT_SPREAD, TYPE_BEAR_PUT_SPREAD,
			TYPE_SYNTHETIC_LONG, TYPE_PROTECTIVE_PUT);
	/** 右腿为买入的类型 */
	private static final List<Integer> RIGHT_BOUGHT = Arrays.asList(TYPE_LONG_STRADDLE, TYPE_SYNTHETIC_SHORT);

	public QLMTxbjFragment txbjFragment;
	/**
	 * 0 when the Intent has no type, which matches no case, so chart stays null and only the
	 * placeholders are shown.
	 */
	private int type;
	/**
	 * Index 0 is the left (or only) leg and index 1 the right leg; the list is empty when the
	 * extra is missing.
	 */
	private List<StockInfo> legs;
	/** 本类型的计算类的计算方法 */
	private Runnable chart;
	private EditText handNumEdit;
	private EditText cbjEdit;
	private TextView maxProfitView;
	private TextView maxLossView;
	private TextView breakEvenView;
	private ProfitChartView chartView;

	@Override
	protected void initParams() {
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		legs = TxbjActivity.readStocks(getIntent().getStringExtra(TxbjActivity.EXTRA_CONTRACTS));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Each calculator gets this activity as its view, and one of its methods becomes chart.
		// The two straddles share one class, as do the synthetic pair, the two buys and the two
		// sells, while each spread has its own class.
		switch (type) {
			case TYPE_BUY_CALL:
			case TYPE_BUY_PUT:
				chart = new SingleStockAltChart(this)::build;
				break;
			case TYPE_SELL_PUT:
			case TYPE_SELL_CALL:
				chart = new SingleStockChart(this)::build;
				break;
			case TYPE_LONG_STRADDLE:
			case TYPE_SHORT_STRADDLE:
				chart = new ProfitLossPolicy(this)::calculate;
				break;
			case TYPE_SYNTHETIC_LONG:
			case TYPE_SYNTHETIC_SHORT:
				chart = new DualStockChart(this)::build;
				break;
			case TYPE_BULL_CALL_SPREAD:
				chart = new ProfitChartPresenter(this)::calculate;
				break;
			case TYPE_BEAR_CALL_SPREAD:
				chart = new ProfitBalanceCalculator(this)::calculate;
				break;
			case TYPE_BULL_PUT_SPREAD:
				chart = new ProfitBalancePresenter(this)::computeBalancePoints;
				break;
			case TYPE_BEAR_PUT_SPREAD:
				chart = new ProfitLossPolicyAlt(this)::calculate;
				break;
			case TYPE_COVERED_CALL:
				chart = new CostBasisLongChart(this)::build;
				break;
			case TYPE_PROTECTIVE_PUT:
				chart = new CostBasisShortChart(this)::build;
				break;
			default:
				break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.ql_activity_policy);
		handNumEdit = (EditText) findViewById(R.id.et_hand_num);
		cbjEdit = (EditText) findViewById(R.id.et_cbj);
		maxProfitView = (TextView) findViewById(R.id.tv_max_profit);
		maxLossView = (TextView) findViewById(R.id.tv_max_loss);
		breakEvenView = (TextView) findViewById(R.id.tv_break_even);
		chartView = (ProfitChartView) findViewById(R.id.pcv_chart);
		txbjFragment = new QLMTxbjFragment();
		// The same legs feed the T-quote fragment, which groups them by strike on its own.
		txbjFragment.setContracts(legs);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_txbj, txbjFragment).commit();
	}

	@Override
	protected void initListeners() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit to either box, so the calculator runs once per text change.
				buildChart();
			}
		};
		handNumEdit.addTextChangedListener(watcher);
		cbjEdit.addTextChangedListener(watcher);
	}

	@Override
	protected void loadData() {
		buildChart();
	}

	/** 清空后用本类型的计算类重新计算，计算类回调时显示结果 */
	private void buildChart() {
		// Clearing first means a calculator that never calls back leaves placeholders rather than
		// old numbers; null yLabels also clears the chart.
		show("--", "--", "", 0, 0, 0, 0, null, null);
		if (chart != null) {
			// The result comes back through one of the callbacks below, each of which calls show
			// again.
			chart.run();
		}
	}

	private void show(String maxProfit, String maxLoss, String breakEven, int xMin, int xMax, int yTop, int ySpan,
					  List<String> yLabels, List<String> xLabels, List<ChartPoint>... areas) {
		maxProfitView.setText("最大盈利：" + maxProfit);
		maxLossView.setText("最大亏损：" + maxLoss);
		breakEvenView.setText("盈亏平衡点：" + (TextUtils.isEmpty(breakEven) ? "--" : breakEven));
		// yLabels decides between drawing and clearing. areas becomes a list in argument order,
		// e.g. upper area then lower area for setChartData.
		if (yLabels == null) {
			chartView.clear();
		} else {
			chartView.setChart(xMin, xMax, yTop, ySpan, yLabels, xLabels, Arrays.asList(areas));
		}
	}

	/** 非空的两个平衡点以" / "连接 */
	private static String join(String first, String second) {
		// E.g. "2.1" and "2.5" give "2.1 / 2.5", and null with "2.5" gives "2.5". When both are
		// empty the second is returned, and show prints "--".
		if (TextUtils.isEmpty(first)) {
			return second;
		}
		return TextUtils.isEmpty(second) ? first : first + " / " + second;
	}

	/** SingleStockAltChart、SingleStockChart、CostBasisLongChart和CostBasisShortChart的结果 */
	@Override
	public void setChartData(ChartData2 data) {
		show(data.maxProfit, data.maxLoss, data.breakEvenText, data.xMin, data.xMax, data.yTop, data.yRange,
				data.yLabels, data.xLabels, data.upperArea, data.lowerArea);
	}

	@Override
	public void setChartData(ChartData data) {
		show(data.maxProfit, data.maxLoss, data.breakEvenText, data.xMin, data.xMax, data.yTop, data.yRange,
				data.yLabels, data.xLabels, data.upperArea, data.lowerArea);
	}

	@Override
	public void updateChart(ChartData data) {
		// In this calculator's naming, yRange fills the y top and yStep the span, and three point
		// lists become the areas.
		show(data.maxText, data.minText, join(data.ykphText, data.ykphText2), data.minX, data.maxX, data.yRange,
				data.yStep, data.axisLabels, data.headers, data.points1, data.points2, data.points3);
	}

	/** ProfitChartPresenter（认购牛市价差）和ProfitBalanceCalculator的字段不同 */
	@Override
	public void showChart(ChartData data) {
		// ProfitChartPresenter and ProfitBalanceCalculator share this callback, so the type
		// decides which field names to read. Only the bull call spread draws the red, green and
		// blue point lists.
		if (type == TYPE_BULL_CALL_SPREAD) {
			show(data.maxText, data.minText, join(data.ykphText, data.ykphText2), data.minX, data.maxX, data.yStep,
					data.unit, data.yLabels, data.xLabels, data.redPoints, data.greenPoints, data.bluePoints);
		} else {
			show(data.maxProfit, data.maxLoss, join(data.breakEven1Text, data.breakEven2Text), data.chartMinX,
					data.chartMaxX, data.yTop, data.yRange, data.yLabels, data.xLabels, data.profitPoints, data.lossPoints);
		}
	}

	@Override
	public void showBalance(ChartData data) {
		// Here labelStep and stepValue fill the y top and span, and the two mixed-colour point
		// lists become the areas.
		show(data.maxSyzText, data.minSyzText, join(data.profitText1, data.profitText2), data.minX, data.maxX,
				data.labelStep, data.stepValue, data.leftLabels, data.bottomLabels, data.redGreenPoints, data.greenRedPoints);
	}

	@Override
	public StockInfo getStock() {
		// null when the Intent carried no legs.
		return legs.isEmpty() ? null : legs.get(0);
	}

	@Override
	public StockInfo getLeftStock() {
		return getStock();
	}

	@Override
	public StockInfo getRightStock() {
		// Single-leg strategies get null for the right leg.
		return legs.size() < 2 ? null : legs.get(1);
	}

	/** 买入的腿先取卖一价，卖出的腿先取买一价 */
	@Override
	public int getPrice() {
		return getLeftPrice();
	}

	@Override
	public int getLeftPrice() {
		// The bought flag depends only on type, e.g. TYPE_BULL_CALL_SPREAD marks its left leg
		// bought and its right leg sold.
		return StockPriceHelper.getPrice(getLeftStock(), LEFT_BOUGHT.contains(type));
	}

	@Override
	public int getRightPrice() {
		// The right leg counts as bought only for the long straddle and the synthetic short; with
		// one leg, the null right stock is passed on as it is.
		return StockPriceHelper.getPrice(getRightStock(), RIGHT_BOUGHT.contains(type));
	}

	@Override
	public int getHandNum() {
		try {
			// Empty, non-numeric or too large input gives 0 lots instead of throwing, so a
			// calculation can run while the box is being edited.
			return Integer.parseInt(handNumEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String getCbj() {
		// Returned as trimmed text; parsing is left to the calculator.
		return cbjEdit.getText().toString().trim();
	}

	@Override
	public int getType() {
		return type;
	}

	/** 不处理服务器消息，公共处理在BaseActivity中 */
	@Override
	protected void dispatchMessage(Message msg) {
	}
}
