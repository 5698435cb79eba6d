/*
 * A Robolectric test of GroupDepositDialog inside TxbjActivity. The dialog is built from a
 * DepositInfo with newInstance and shown under the tag deposit. The test checks the filled fields,
 * the margins recomputed as the count is edited, survival across an activity recreate, and refusal
 * of a count above availableQty. A valid count then reaches OnCountConfirmListener and dismisses
 * the dialog.
 */
package com.sellalia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sellalia.common.bean.DepositInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.activity.TxbjActivity;
import com.ztsinhouse.optionsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the deposit dialog fills, recomputes, refuses too many and confirms a valid count. */
@RunWith(RobolectricTestRunner.class)
public class GroupDepositDialogTest {

	@Test
	public void recomputesRefusesTooManyAndConfirms() {
		ActivityController<TxbjActivity> controller = Robolectric.buildActivity(TxbjActivity.class).setup();
		TxbjActivity activity = controller.get();
		DepositInfo info = new DepositInfo();
		info.title = "构建组合";
		info.strategyCode = "CNSJC";
		info.strategyName = "认购牛市价差";
		info.stockName = "50ETF";
		info.entrustType = 45;
		info.firstLeg = leg("10000100");
		info.secondLeg = leg("10000105");
		// The available count is both the starting count and the upper limit, so the first margins
		// are 1500.5 × 10 = 15005.00 and 320 × 10 = 3200.00.
		info.availableQty = "10";
		info.marginCollect = "1500.5";
		info.marginRelease = "320";
		GroupDepositDialog dialog = GroupDepositDialog.newInstance(info);
		final int[] confirmed = {-1};
		GroupDepositDialog.OnCountConfirmListener listener = new GroupDepositDialog.OnCountConfirmListener() {
			@Override
			public void onConfirm(int count) {
				confirmed[0] = count;
			}
		};
		dialog.setCountListener(listener);
		dialog.show(activity.getSupportFragmentManager(), "deposit");
		shadowOf(Looper.getMainLooper()).idle();
		View root = dialog.getView();

		assertEquals("10000100:10000105", text(root, R.id.tv_hydm));
		// Two legs give a count of 2, and their codes are joined by a colon.
		assertEquals("2", text(root, R.id.tv_hynum));
		assertEquals("构建组合", text(root, R.id.tv_type));
		assertEquals("15005.00", text(root, R.id.tv_bzjsq));
		assertEquals("3200.00", text(root, R.id.tv_bzjsf));

		((TextView) root.findViewById(R.id.et_wtnum)).setText("3");
		// Editing the count recomputes at once: 1500.5 × 3 = 4501.50 and 320 × 3 = 960.00, each to
		// two decimals.
		assertEquals("4501.50", text(root, R.id.tv_bzjsq));
		assertEquals("960.00", text(root, R.id.tv_bzjsf));

		// a turned screen brings the dialog back with its data and the count typed
		controller.recreate();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The recreated dialog is a new object found by its tag, so the listener is set on it
		// again.
		dialog = (GroupDepositDialog) activity.getSupportFragmentManager().findFragmentByTag("deposit");
		dialog.setCountListener(listener);
		root = dialog.getView();
		assertEquals("认购牛市价差", text(root, R.id.tv_clmc));
		assertEquals("4501.50", text(root, R.id.tv_bzjsq));

		((TextView) root.findViewById(R.id.et_wtnum)).setText("11");
		// 11 is above the limit of 10: only a toast appears, the listener is not called and the
		// dialog stays open.
		root.findViewById(R.id.btn_confirm).performClick();
		assertEquals("委托数量大于可报数量!", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, confirmed[0]);
		assertTrue(dialog.getDialog().isShowing());

		((TextView) root.findViewById(R.id.et_wtnum)).setText("10");
		// 10 equals the limit and is accepted; after idling, the dialog is dismissed, so getDialog
		// returns null.
		root.findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, confirmed[0]);
		assertNull(dialog.getDialog());
	}

	private static StockInfo leg(String code) {
		StockInfo stock = new StockInfo();
		stock.code = code;
		return stock;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
