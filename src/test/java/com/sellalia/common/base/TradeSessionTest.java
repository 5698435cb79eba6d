/*
 * Robolectric tests of the trading sessions against a StandInServer: the options (qq) and stock
 * (gp) reconnects, a second client logging in with the same account, and the timeout after time in
 * the background. setUp saves an account and password per market under the keys the reconnect
 * reads, builds QLMainActivity, reports it as the top task and registers this test on the default
 * EventBus, so every EventMessage text lands in events. Most tests log in through disconnectQq or
 * disconnectGp and then poll app flags and events with waitFor. tearDown unregisters first so no
 * late event reaches the list, then disconnects both trade nets and stops the server.
 */
package com.sellalia.common.base;

import static com.sellalia.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.sellalia.StandIn;
import com.sellalia.common.app.EventMessage;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.protocol.QlNet;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.DialogUtils;
import com.ztsinhouse.optionsimulate.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** Jobs 5 to 8 against the stand-in: reconnects, a login elsewhere, the background timeout. */
@RunWith(RobolectricTestRunner.class)
public class TradeSessionTest {
	private StandInServer server;
	private QlMobileApp app;
	private ActivityController<QLMainActivity> controller;
	private QLMainActivity activity;
	/**
	 * Each EventMessage text posted since registration; tests clear it when they need to see a
	 * second success event.
	 */
	private final List<String> events = new ArrayList<String>();

	@Subscribe
	public void onEvent(EventMessage message) {
		events.add(message.message);
	}

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = QlMobileApp.getInstance();
		app.spUtils.putString("account_qq", "100001");
		app.spUtils.putString("ACCOUNT100001", "123456");
		app.spUtils.putString("account_gp", "200001");
		app.spUtils.putString("ACCOUNT200001", "654321");
		controller = Robolectric.buildActivity(QLMainActivity.class).setup();
		activity = controller.get();
		// getRunningTasks reports the main screen on top; a later test swaps in HybjActivity to
		// take the other-screen path.
		StandIn.setTopActivity(activity, QLMainActivity.class);
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() throws Exception {
		EventBus.getDefault().unregister(this);
		app.mTradeqqNet.disconnect();
		app.mTradegpNet.disconnect();
		server.stop();
	}

	@Test
	public void optionsReconnectLogsInWithTheSavedAccount() throws Exception {
		// The disconnect flag is set at once, before any waiting; a successful reconnect sets
		// isTradeLogin, posts DisconnectQQSucceed, clears the flag and stores login_time_qq.
		activity.disconnectQq(activity);
		assertTrue(app.isQQDisconnect);

		waitFor(() -> app.isTradeLogin);
		waitFor(() -> events.contains("DisconnectQQSucceed"));
		assertFalse(app.isQQDisconnect);
		assertFalse(app.spUtils.getString("login_time_qq").isEmpty());
	}

	@Test
	public void stockReconnectLogsInWithTheSavedAccount() throws Exception {
		activity.disconnectGp(activity);

		waitFor(() -> app.isGpLogin);
		waitFor(() -> events.contains("DisconnectGPSucceed"));
		assertFalse(app.isGPDisconnect);
		assertFalse(app.spUtils.getString("login_time_gp").isEmpty());
		// Login flags are kept per market: a stock login leaves the options flag false.
		assertFalse(app.isTradeLogin);
	}

	@Test
	public void refusedLoginShowsTheDialogThatReconnectsOnConfirm() throws Exception {
		// A wrong saved password makes the server refuse the login: the disconnect flag still
		// clears, but the refusal shows as a DialogUtils dialog and neither the login flag nor the
		// success event appears.
		app.spUtils.putString("ACCOUNT100001", "wrong");
		activity.disconnectQq(activity);

		waitFor(() -> !app.isQQDisconnect);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils);
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
		assertEquals("登录失败:密码错误,是否重新连接...？", text);
		assertFalse(app.isTradeLogin);
		assertFalse(events.contains("DisconnectQQSucceed"));

		// with the password put right, confirming the dialog reconnects
		app.spUtils.putString("ACCOUNT100001", "123456");
		// The confirm button starts a new attempt that reads the corrected password, so the
		// password is read again for each attempt.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> app.isTradeLogin);
		waitFor(() -> events.contains("DisconnectQQSucceed"));
	}

	@Test
	public void loginElsewhereReturnsTheMainScreenToTabZero() throws Exception {
		activity.disconnectQq(activity);
		waitFor(() -> app.isTradeLogin);
		// Moving to tab 1 lets the test see the forced return to tab 0.
		activity.switchTab(1);

		// A second login with the options account (loginType 6) must drop this session: login flag
		// false, tab 0 and the options net disconnected.
		loginElsewhere(6, "100001", "123456");

		waitFor(() -> !app.isTradeLogin);
		assertEquals(0, activity.currentTab);
		assertFalse(app.mTradeqqNet.isConnected());
	}

	@Test
	public void loginElsewhereOnAnotherScreenReturnsToTheMainScreen() throws Exception {
		activity.disconnectGp(activity);
		waitFor(() -> app.isGpLogin);
		// With HybjActivity on top, a stock kick-out (loginType 0) sets IsGPTimeOut and starts
		// QLMainActivity instead of switching tabs.
		StandIn.setTopActivity(activity, HybjActivity.class);

		loginElsewhere(0, "200001", "654321");

		waitFor(() -> app.IsGPTimeOut);
		assertFalse(app.isGpLogin);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QLMainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void loginElsewhereSeenByAScreenReconnects() throws Exception {
		activity.disconnectQq(activity);
		waitFor(() -> app.isTradeLogin);
		// a trading screen takes the connection's replies
		app.mTradeqqNet.setHandler(activity.handler);
		// Only events after this point count; with the activity's handler on the net, the kick-out
		// leads to a reconnect rather than a dropped session.
		events.clear();

		loginElsewhere(6, "100001", "123456");

		waitFor(() -> events.contains("DisconnectQQSucceed"));
		assertTrue(app.isTradeLogin);
	}

	@Test
	public void backgroundTimeoutDropsTheSessionAndShowsTabZero() throws Exception {
		activity.disconnectQq(activity);
		waitFor(() -> app.isTradeLogin);
		activity.switchTab(1);
		// The formula shows ProgressTimeQQ is read as minutes: if it held 5, the stamp would be
		// 301 s old, one second past the limit.
		app.lastTimeQQ = System.currentTimeMillis() - (Long.parseLong(app.ProgressTimeQQ) * 60 + 1) * 1000;

		// Resume runs the check synchronously, so the assertions need no waiting: login dropped,
		// net closed, tab 0 and the stamp reset to 0.
		controller.pause().resume();

		assertFalse(app.isTradeLogin);
		assertFalse(app.mTradeqqNet.isConnected());
		assertEquals(0, activity.currentTab);
		assertEquals(0, app.lastTimeQQ);
	}

	@Test
	public void backgroundTimeoutOnAnotherScreenStartsTheMainScreen() throws Exception {
		// A separate screen whose checkTimeout is called directly, with isGpLogin forced true
		// instead of a real login.
		HybjActivity other = Robolectric.buildActivity(HybjActivity.class).setup().get();
		app.isGpLogin = true;
		app.lastTimeGP = System.currentTimeMillis() - (Long.parseLong(app.ProgressTimeGP) * 60 + 1) * 1000;

		other.checkTimeout();

		assertTrue(app.IsGPTimeOut);
		assertFalse(app.isGpLogin);
		assertEquals(QLMainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortBackgroundReconnects() throws Exception {
		activity.disconnectQq(activity);
		waitFor(() -> app.isTradeLogin);
		waitFor(() -> events.contains("DisconnectQQSucceed"));
		events.clear();
		// 31 s in the background stays under the limit here, so resume resets the stamp and
		// reconnects, which posts a fresh success event.
		app.lastTimeQQ = System.currentTimeMillis() - 31 * 1000;

		controller.pause().resume();

		assertEquals(0, app.lastTimeQQ);
		waitFor(() -> events.contains("DisconnectQQSucceed"));
		assertTrue(app.isTradeLogin);
	}

	@Test
	public void screenOffAndBackgroundStopStampTheLoggedInSessions() throws Exception {
		// Only the options login is set, so the screen-off broadcast stamps lastTimeQQ, leaves
		// lastTimeGP at 0 and marks the app as in the background.
		app.isTradeLogin = true;
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(0, app.lastTimeQQ);
		assertEquals(0, app.lastTimeGP);
		assertTrue(app.IsBackground);

		app.lastTimeQQ = 0;
		app.IsBackground = false;
		app.isGpLogin = true;
		// The ActivityManager reports the app's own process as IMPORTANCE_CACHED, so stopping the
		// activity reads as going to the background; with both logins set, both stamps are
		// written.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = activity.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
		controller.pause().stop();
		assertNotEquals(0, app.lastTimeQQ);
		assertNotEquals(0, app.lastTimeGP);
		assertTrue(app.IsBackground);
	}

	/** A second client logs in with the same account, as another device would. */
	private void loginElsewhere(int loginType, String account, String password) {
		// A separate QlNet to the same server port; its handler has no handleMessage override, so
		// its replies are dropped and only the login it sends matters.
		QlNet elsewhere = new QlNet("addr_elsewhere", "127.0.0.1:" + server.getPort(), 106);
		elsewhere.setHandler(new Handler(Looper.getMainLooper()));
		LoginRequest request = new LoginRequest();
		request.loginType = loginType;
		request.account = account;
		request.password = password;
		elsewhere.sendLogin(request);
	}
}
