package com.sellalia.policy.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.Gson;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.policy.view.ProfitChartView;
import com.ztsinhouse.optionsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Job 10: the strategy screen's chart fills profit red above the zero line and loss green below. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfitChartDrawTest {

	@Test
	public void bullCallSpreadFillsProfitRedAndLossGreen() throws Exception {
		// 2.90 call bought at 0.18, 3.10 sold at 0.06: -1200 up to 2.90, zero at 3.02, +800 from 3.10
		StockInfo low = leg(29000, 1800);
		StockInfo high = leg(31000, 600);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QLPolicyTradeActivity.class);
		intent.putExtra(QLPolicyTradeActivity.EXTRA_TYPE, QLPolicyTradeActivity.TYPE_BULL_CALL_SPREAD);
		intent.putExtra(TxbjActivity.EXTRA_CONTRACTS, new Gson().toJson(Arrays.asList(low, high)));
		QLPolicyTradeActivity activity = Robolectric.buildActivity(QLPolicyTradeActivity.class, intent).setup().get();
		ProfitChartView chart = (ProfitChartView) activity.findViewById(R.id.pcv_chart);
		chart.measure(View.MeasureSpec.makeMeasureSpec(490, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 490, 340);
		Bitmap bitmap = Bitmap.createBitmap(490, 340, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));

		// x 2.78 .. 3.26 over 400 px from 90, y from +1067 down 2667 over 300 px
		int red = activity.getResources().getColor(R.color.ql_price_up);
		int green = activity.getResources().getColor(R.color.ql_price_down);
		assertEquals(red, bitmap.getPixel(px(32000), py(400)));
		assertEquals(green, bitmap.getPixel(px(28400), py(-600)));
		assertEquals(0, bitmap.getPixel(px(28400), py(400)));
	}

	private static int px(int price) {
		return 90 + (price - 27800) * 400 / (32600 - 27800);
	}

	private static int py(int value) {
		return (1067 - value) * 300 / 2667;
	}

	private static StockInfo leg(int strike, int price) {
		StockInfo stock = new StockInfo();
		stock.name = "50ETF购12月" + strike;
		stock.strikePrice = strike;
		stock.buyPrice1 = price;
		stock.sellPrice1 = price;
		stock.decimals = 4;
		stock.unit = 10000;
		return stock;
	}
}
