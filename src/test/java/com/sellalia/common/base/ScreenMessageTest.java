/*
 * Robolectric tests of how activity and fragment handlers turn error messages into the error
 * dialog. Each case posts a Message carrying what, arg1 and a text to a handler, idles the main
 * looper so it is handled, then reads the latest dialog's tv_dialog_content view to see whether a
 * dialog appeared and with which text. setUp starts a StandInServer with the app's addresses
 * pointed at it; tearDown stops it. Two cases go through a real QlNet instead, an unsupported
 * request and a refused connect, and poll with waitFor because their replies arrive later.
 */
package com.sellalia.common.base;

import static com.sellalia.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellalia.StandIn;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.protocol.QlNet;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.ztsinhouse.optionsimulate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Job 9: BaseActivity's and BaseFragment's handlers show the error dialog, but not for the texts and arg1 they exclude. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMessageTest {
	/** a privileged loopback port that no test listens on (a freed ephemeral port can connect to itself) */
	private static final String NOTHING_LISTENS = "127.0.0.1:1";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Clears the record of the latest dialog so dialogText only sees dialogs shown by this
		// test.
		ShadowDialog.reset();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void activityShowsServerErrorsAndFailedConnections() throws Exception {
		QLMainActivity activity = Robolectric.buildActivity(QLMainActivity.class).setup().get();
		QlNet net = QlMobileApp.getInstance().mHqNet;
		// Points the app's market connection at the activity's handler, so the server's reply
		// reaches the code under test.
		net.setHandler(activity.handler);

		// A progress dialog is shown first so the test can check that an error dialog also
		// dismisses it: loadingDialog must be null afterwards.
		activity.showProgress("加载中");
		JsonObject request = new JsonObject();
		request.addProperty("fn", 99);
		// The expected text ends in [99], so the error reply carries the function number that was
		// sent.
		net.request(request);
		waitFor(() -> dialogText() != null);
		assertEquals("不支持的功能号:[99]", dialogText());
		assertNull(activity.loadingDialog);

		// Without this reset, the waitFor below would return at once on the dialog from the first
		// request.
		ShadowDialog.reset();
		// Connecting to NOTHING_LISTENS fails, and the failure must reach the handler as a dialog
		// whose text starts with the connect-failure prefix.
		QlNet closed = new QlNet("addr_none", NOTHING_LISTENS, 102);
		closed.setHandler(activity.handler);
		closed.connect();
		waitFor(() -> dialogText() != null);
		assertTrue(dialogText().startsWith("连接服务器失败"));
	}

	@Test
	public void activitySkipsExcludedTextsAndArgs() {
		QLMainActivity activity = Robolectric.buildActivity(QLMainActivity.class).setup().get();

		// With arg1 0, these three texts (no records, unsupported 146,254 and QlNet's timeout
		// text) must not show a dialog.
		assertDialog(activity.handler, 102, 0, "结果集没有记录", false);
		assertDialog(activity.handler, 102, 0, "不支持的功能号:[146,254]", false);
		assertDialog(activity.handler, 102, 0, QlNet.TIMEOUT_TEXT, false);
		// The activity also skips arg1 112 and 1, and while isSubHandError is true it skips even a
		// what of -100.
		assertDialog(activity.handler, 102, 112, "委托失败", false);
		assertDialog(activity.handler, 102, 1, "委托失败", false);
		activity.isSubHandError = true;
		assertDialog(activity.handler, -100, 0, "连接失败", false);
		activity.isSubHandError = false;
		// The same text with arg1 0 and isSubHandError cleared does show, so the cases above were
		// skipped because of their text or arg1.
		assertDialog(activity.handler, 102, 0, "委托失败", true);

		activity.showProgress("加载中");
		// An excluded arg1 must leave the progress dialog showing as well as show no error dialog.
		activity.handler.obtainMessage(102, 1, 0, "委托失败").sendToTarget();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.loadingDialog.isShowing());
	}

	@Test
	public void fragmentShowsErrorsButNotForItsExcludedArgs() throws Exception {
		TxbjActivity activity = Robolectric.buildActivity(TxbjActivity.class).setup().get();
		Handler handler = activity.txbjFragment.handler;

		// The fragment's excluded arg1 values, 232 and 26, differ from the activity's 112 and 1.
		assertDialog(handler, 102, 232, "委托失败", false);
		assertDialog(handler, 102, 26, "委托失败", false);
		assertDialog(handler, 102, 0, "结果集没有记录", false);
		assertDialog(handler, 102, 0, "委托失败", true);

		ShadowDialog.reset();
		QlNet net = new QlNet("addr_none", NOTHING_LISTENS, 102);
		net.setHandler(handler);
		net.connect();
		waitFor(() -> dialogText() != null);
		assertTrue(dialogText().startsWith("连接服务器失败"));
	}

	/**
	 * Idling the main looper runs the handler before the assertion; the expected content is the
	 * text when shown and null otherwise, and the message names the case so a failure can be
	 * traced.
	 */
	private static void assertDialog(Handler handler, int what, int arg1, String text, boolean shown) {
		ShadowDialog.reset();
		handler.obtainMessage(what, arg1, 0, text).sendToTarget();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(what + "/" + arg1 + " " + text, shown ? text : null, dialogText());
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog without the content view counts as no error dialog, which keeps other dialogs
		// from matching.
		if (dialog == null || dialog.findViewById(R.id.tv_dialog_content) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString();
	}
}
