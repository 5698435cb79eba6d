package com.sellalia.policy.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sellalia.policy.view.ProfitChartView;
import com.ztsinhouse.optionsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** Job 10: the strategy screen's chart fills profit red above the zero line and loss green below. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfitChartDrawTest {

	@Test
	public void bullCallSpreadFillsProfitRedAndLossGreen() throws Exception {
		// 2.90 call bought at 0.18, 3.10 sold at 0.06: -1200 up to 2.90, zero at 3.02, +800 from 3.10
		QLPolicyTradeActivity activity = QLPolicyTradeActivityTest.open(QLPolicyTradeActivity.TYPE_BULL_CALL_SPREAD,
				QLPolicyTradeActivityTest.CALL_290, QLPolicyTradeActivityTest.CALL_310);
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
}
