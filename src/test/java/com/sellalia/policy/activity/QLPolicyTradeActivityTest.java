package com.sellalia.policy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.policy.profit.ChartPoint;
import com.sellalia.policy.view.ProfitChartView;
import com.ztsinhouse.optionsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 10: each strategy type runs its chart class on the legs of its Intent. Prices are in
 * 1/10000 yuan and one contract is 10000 units, so a price difference of 0.01 is 100.00 yuan.
 * A bought leg is priced at its ask, a sold one at its bid.
 */
@RunWith(RobolectricTestRunner.class)
public class QLPolicyTradeActivityTest {
	// strike, bid, ask
	private static final StockInfo CALL_300 = leg("50ETF购12月3000", 30000, 1100, 1200);
	private static final StockInfo PUT_300 = leg("50ETF沽12月3000", 30000, 700, 800);
	static final StockInfo CALL_290 = leg("50ETF购12月2900", 29000, 1700, 1800);
	static final StockInfo CALL_310 = leg("50ETF购12月3100", 31000, 600, 700);
	private static final StockInfo PUT_290 = leg("50ETF沽12月2900", 29000, 300, 400);
	private static final StockInfo PUT_310 = leg("50ETF沽12月3100", 31000, 1400, 1500);

	@Test
	public void boughtOptionUsesSingleStockAltChart() {
		// buy call 3.00 at 0.12: break-even 3.12, loss the premium 1200, profit unlimited
		QLPolicyTradeActivity call = open(QLPolicyTradeActivity.TYPE_BUY_CALL, CALL_300);
		assertShown(call, "无限", "-1200.00", "3.1200");
		assertEquals(Arrays.asList("3.0000", "3.1200", "3.2400", "股价"), chart(call).xLabels);
		// buy put 3.00 at 0.08: break-even 2.92, profit (3.00 - 0.08) x 10000, loss 800
		assertShown(open(QLPolicyTradeActivity.TYPE_BUY_PUT, PUT_300), "29200.00", "-800.00", "2.9200");
	}

	@Test
	public void soldOptionUsesSingleStockChart() {
		// sell put 3.00 at 0.07: break-even 2.93, profit 700, loss (0.07 - 3.00) x 10000
		assertShown(open(QLPolicyTradeActivity.TYPE_SELL_PUT, PUT_300), "700.00", "-29300.00", "2.9300");
		// sell call 3.00 at 0.11: break-even 3.11, profit 1100, loss unlimited
		assertShown(open(QLPolicyTradeActivity.TYPE_SELL_CALL, CALL_300), "1100.00", "无限", "3.1100");
	}

	@Test
	public void straddlesUseProfitLossPolicy() {
		// long: 0.12 + 0.08 paid, break-evens 3.00 -/+ 0.20, loss 2000
		QLPolicyTradeActivity longStraddle = open(QLPolicyTradeActivity.TYPE_LONG_STRADDLE, CALL_300, PUT_300);
		assertShown(longStraddle, "无限", "-2000.00", "2.8000 / 3.2000");
		assertArea(longStraddle, new ChartPoint(30000, -2000));
		// short: 0.11 + 0.07 received, break-evens 3.00 -/+ 0.18, profit 1800
		assertShown(open(QLPolicyTradeActivity.TYPE_SHORT_STRADDLE, CALL_300, PUT_300), "1800.00", "无限", "2.8200 / 3.1800");
		// long strangle 3.10 call at 0.07 and 2.90 put at 0.04: 2.90 - 0.11 and 3.10 + 0.11, loss 1100
		assertShown(open(QLPolicyTradeActivity.TYPE_LONG_STRADDLE, CALL_310, PUT_290), "无限", "-1100.00", "2.7900 / 3.2100");
	}

	@Test
	public void syntheticsUseDualStockChart() {
		// long: call bought at 0.12, put sold at 0.07: S - 3.05, loss 30500 at S = 0
		assertShown(open(QLPolicyTradeActivity.TYPE_SYNTHETIC_LONG, CALL_300, PUT_300), "无限", "-30500.00", "3.0500");
		// short: call sold at 0.11, put bought at 0.08: 3.03 - S, profit 30300 at S = 0
		assertShown(open(QLPolicyTradeActivity.TYPE_SYNTHETIC_SHORT, CALL_300, PUT_300), "30300.00", "无限", "3.0300");
	}

	@Test
	public void bullCallSpreadUsesProfitChartPresenter() {
		// 2.90 call bought at 0.18, 3.10 call sold at 0.06: debit 0.12, break-even 3.02,
		// profit 0.20 - 0.12, loss 0.12
		QLPolicyTradeActivity spread = open(QLPolicyTradeActivity.TYPE_BULL_CALL_SPREAD, CALL_290, CALL_310);
		assertShown(spread, "800.00", "-1200.00", "3.0200");

		// a changed hand count recomputes
		((TextView) spread.findViewById(R.id.et_hand_num)).setText("2");
		assertShown(spread, "1600.00", "-2400.00", "3.0200");

		// the sold leg adjusted to 10200 units: below 2.90 -1800 + 612 = -1188, zero at
		// 2.90 + 0.1188, 2000 - 1188 = 812 at 3.10, then -200 a yuan more to zero at 3.10 + 812 / 200
		StockInfo adjusted = leg("50ETF购12月3100A", 31000, 600, 700);
		adjusted.unit = 10200;
		QLPolicyTradeActivity unequal = open(QLPolicyTradeActivity.TYPE_BULL_CALL_SPREAD, CALL_290, adjusted);
		assertShown(unequal, "812.00", "-1188.00", "3.0188 / 7.1600");
		assertArea(unequal, new ChartPoint(31000, 812));

		// the bought leg with 10200 units: 2.40 at 0.1650, 2.60 sold at 0.0560. -1683 + 560 = -1123
		// up to 2.40, zero at 2.5101, 2040 - 1123 = 917 at 2.60, then +200 a yuan to 943.06 at the
		// chart's edge 2.7303; the areas' corners off the zero line lie on that payoff
		StockInfo bought = leg("50ETF购12月2400A", 24000, 1600, 1650);
		bought.unit = 10200;
		QLPolicyTradeActivity rising = open(QLPolicyTradeActivity.TYPE_BULL_CALL_SPREAD, bought, leg("50ETF购12月2600", 26000, 560, 600));
		assertShown(rising, "943.06", "-1123.00", "2.5101");
		assertEquals(Arrays.asList("22899 -1123", "24000 -1123", "26000 917", "27303 943"), corners(rising));
	}

	@Test
	public void bearCallSpreadUsesProfitBalanceCalculator() {
		// 3.10 call bought at 0.07, 2.90 call sold at 0.17: credit 0.10, break-even 3.00,
		// profit 1000, loss 0.20 - 0.10
		assertShown(open(QLPolicyTradeActivity.TYPE_BEAR_CALL_SPREAD, CALL_310, CALL_290), "1000.00", "-1000.00", "3.0000");

		// the sold leg adjusted to 10200 units: 1734 - 700 = 1034 below 2.90, zero at
		// 2.90 + 1034 / 10200, -1006 at 3.10 and -200 a yuan beyond, -1026.84 at the chart's edge 3.2042
		StockInfo adjusted = leg("50ETF购12月2900A", 29000, 1700, 1800);
		adjusted.unit = 10200;
		assertShown(open(QLPolicyTradeActivity.TYPE_BEAR_CALL_SPREAD, CALL_310, adjusted), "1034.00", "-1026.84", "3.0014");

		// 2.90 call of 3000 units sold at 0.20: 400 below 2.90, -200 at 3.10, then +0.7 a unit to
		// 800.30 at the chart's edge; the top label reaches that profit
		StockInfo small = leg("50ETF购12月2900B", 29000, 2000, 2100);
		small.unit = 3000;
		QLPolicyTradeActivity split = open(QLPolicyTradeActivity.TYPE_BEAR_CALL_SPREAD, leg("50ETF购12月3100B", 31000, 190, 200), small);
		assertShown(split, "800.30", "-200.00", "3.0333 / 3.1286");
		assertEquals("800", chart(split).yLabels.get(1));
	}

	@Test
	public void bullPutSpreadUsesProfitBalancePresenter() {
		// 2.90 put bought at 0.04, 3.10 put sold at 0.14: credit 0.10, break-even 3.00
		QLPolicyTradeActivity spread = open(QLPolicyTradeActivity.TYPE_BULL_PUT_SPREAD, PUT_290, PUT_310);
		assertShown(spread, "1000.00", "-1000.00", "3.0000");
		assertArea(spread, new ChartPoint(29000, -1000));

		// the 3.10 put of 3000 units: the payoff falls 0.7 a unit from the left edge to 2.90,
		// rises 0.3 a unit to 3.10 and is flat beyond; the areas' corners lie on it
		assertEquals(Arrays.asList("28000 2400", "29000 1700", "31000 2300", "32000 2300"),
				corners(open(QLPolicyTradeActivity.TYPE_BULL_PUT_SPREAD, leg("50ETF沽12月2900B", 29000, 90, 100), put310(8000))));
		assertEquals(Arrays.asList("28000 -24600", "29000 -25300", "31000 -24700", "32000 -24700"),
				corners(open(QLPolicyTradeActivity.TYPE_BULL_PUT_SPREAD, leg("50ETF沽12月2900B", 29000, 24900, 25000), put310(1000))));
		assertEquals(Arrays.asList("22000 4200", "29000 -700", "31000 -100", "34000 -100"),
				corners(open(QLPolicyTradeActivity.TYPE_BULL_PUT_SPREAD, leg("50ETF沽12月2900B", 29000, 390, 400), put310(1000))));
		// profit 800 at the left edge, -200 at 2.90, 400 from 3.10: the labels reach 800
		QLPolicyTradeActivity split = open(QLPolicyTradeActivity.TYPE_BULL_PUT_SPREAD, leg("50ETF沽12月2900B", 29000, 190, 200), put310(2000));
		assertEquals(Arrays.asList("800", "667"), chart(split).yLabels.subList(1, 3));
	}

	@Test
	public void bearPutSpreadUsesProfitLossPolicyAlt() {
		// 3.10 put bought at 0.15, 2.90 put sold at 0.03: debit 0.12, break-even 2.98
		QLPolicyTradeActivity spread = open(QLPolicyTradeActivity.TYPE_BEAR_PUT_SPREAD, PUT_310, PUT_290);
		assertShown(spread, "800.00", "-1200.00", "2.9800");
		assertArea(spread, new ChartPoint(31000, -1200));
	}

	@Test
	public void coveredCallUsesCostBasisLongChart() {
		// nothing without a cost price
		QLPolicyTradeActivity covered = open(QLPolicyTradeActivity.TYPE_COVERED_CALL, CALL_300);
		assertShown(covered, "--", "--", "--");
		assertTrue(chart(covered).areas.isEmpty());

		// stock at 2.95, 3.00 call sold at 0.11: break-even 2.84, profit 3.00 - 2.95 + 0.11,
		// loss 2.84 x 10000 at S = 0
		((TextView) covered.findViewById(R.id.et_cbj)).setText("2.95");
		assertShown(covered, "1600.00", "-28400.00", "2.8400");
		((TextView) covered.findViewById(R.id.et_cbj)).setText("");
		assertShown(covered, "--", "--", "--");
	}

	@Test
	public void protectivePutUsesCostBasisShortChart() {
		QLPolicyTradeActivity protective = open(QLPolicyTradeActivity.TYPE_PROTECTIVE_PUT, PUT_290);
		assertShown(protective, "--", "--", "--");

		// stock at 2.95, 2.90 put bought at 0.04: break-even 2.99, loss 2.90 - 2.95 - 0.04
		((TextView) protective.findViewById(R.id.et_cbj)).setText("2.95");
		assertShown(protective, "无限", "-900.00", "2.9900");
		assertArea(protective, new ChartPoint(29000, -900));

		// stock at 2.80, 2.45 put bought at 0.062, 60 hands: a loss of (2.45 - 2.80 - 0.062) x 10000
		// x 60, past an int's range in 1/10000 yuan
		QLPolicyTradeActivity large = open(QLPolicyTradeActivity.TYPE_PROTECTIVE_PUT, leg("50ETF沽12月2450", 24500, 600, 620));
		((TextView) large.findViewById(R.id.et_cbj)).setText("2.80");
		((TextView) large.findViewById(R.id.et_hand_num)).setText("60");
		assertShown(large, "无限", "-247200.00", "2.8620");
	}

	private static StockInfo leg(String name, int strike, int bid, int ask) {
		StockInfo stock = new StockInfo();
		stock.name = name;
		stock.code = name;
		stock.strikePrice = strike;
		stock.buyPrice1 = bid;
		stock.sellPrice1 = ask;
		stock.decimals = 4;
		stock.unit = 10000;
		return stock;
	}

	/** a 3.10 put of 3000 units, sold at bid */
	private static StockInfo put310(int bid) {
		StockInfo put = leg("50ETF沽12月3100B", 31000, bid, bid + 100);
		put.unit = 3000;
		return put;
	}

	static QLPolicyTradeActivity open(int type, StockInfo... legs) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QLPolicyTradeActivity.class);
		intent.putExtra(QLPolicyTradeActivity.EXTRA_TYPE, type);
		intent.putExtra(TxbjActivity.EXTRA_CONTRACTS, new Gson().toJson(Arrays.asList(legs)));
		return Robolectric.buildActivity(QLPolicyTradeActivity.class, intent).setup().get();
	}

	private static ProfitChartView chart(QLPolicyTradeActivity activity) {
		return (ProfitChartView) activity.findViewById(R.id.pcv_chart);
	}

	private static void assertShown(QLPolicyTradeActivity activity, String maxProfit, String maxLoss, String breakEven) {
		assertEquals("最大盈利：" + maxProfit, text(activity, R.id.tv_max_profit));
		assertEquals("最大亏损：" + maxLoss, text(activity, R.id.tv_max_loss));
		assertEquals("盈亏平衡点：" + breakEven, text(activity, R.id.tv_break_even));
	}

	/** the areas' corners off the zero line, as "x y", sorted */
	private static List<String> corners(QLPolicyTradeActivity activity) {
		List<String> corners = new ArrayList<String>();
		for (List<ChartPoint> area : chart(activity).areas) {
			for (ChartPoint point : area) {
				if (point.y != 0 && !corners.contains(point.x + " " + point.y)) {
					corners.add(point.x + " " + point.y);
				}
			}
		}
		Collections.sort(corners);
		return corners;
	}

	/** one of the filled areas has this corner */
	private static void assertArea(QLPolicyTradeActivity activity, ChartPoint corner) {
		for (List<ChartPoint> area : chart(activity).areas) {
			for (ChartPoint point : area) {
				if (point.x == corner.x && point.y == corner.y) {
					return;
				}
			}
		}
		throw new AssertionError("no area has (" + corner.x + ", " + corner.y + ")");
	}

	private static String text(QLPolicyTradeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
