/*
 * Stacks a full-size KLineView and a translucent popup list in one FrameLayout, and keeps the
 * popup in step with the chart's crosshair. The chart's move listener copies the crosshair state,
 * the touched bar and the touch position into fields and calls refreshPopup. refreshPopup shows or
 * hides the popup, moves it to the left or right edge at the scroll offset and rebuilds its rows
 * from the bar. Row text depends on priceTimes, volumeUnit and the market flag, so those setters
 * affect only the next refresh. The crosshair flag is also written to QlMobileApp.isShow, which
 * CustomViewPager reads to decide whether a left swipe counts.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.adapter.CommonAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ColorText;
import com.sellalia.common.bean.KLineData;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.FormatUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StringUtils;
import com.ztsinhouse.optionsimulate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带十字线信息提示popup的K线视图
 */
public class CapacityKLineView extends FrameLayout {

	public static String TAG = CapacityKLineView.class.getSimpleName();

	private Context context;

	public boolean popupVisible; // 是否显示提示popup

	private LinearLayout popupLayout; // 提示popup的信息存放层

	/**
	 * Divisor applied only to open interest in the popup; the default 1 shows it unchanged.
	 */
	public int volumeUnit = 1; // 持仓显示单位换算

	private KLineData quote;

	private CommonAdapter<TrendRow> popupAdapter; // 提示popup的adapter

	private List<TrendRow> items = new ArrayList<CapacityKLineView.TrendRow>();

	private FrameLayout.LayoutParams popupParams;

	private float scrollOffset; // 滚动高度

	private float touchY;

	private float touchX;

	/**
	 * Passed as both precision arguments of the price and change formatters; stays 0 until
	 * setPirceTimes is called.
	 */
	public int priceTimes;

	private KLineView kLineView;

	/**
	 * True for market 1 or 2, which selects the shorter row set with turnover instead of change
	 * and open interest.
	 */
	private boolean isSpecialMarket;

	public CapacityKLineView(Context context) {
		super(context);
		init(context);
	}

	public KLineView getKLineView() {
		return kLineView;
	}

	public CapacityKLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CapacityKLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Called by every constructor. The chart is added before the popup, so the popup is drawn on
	 * top of it.
	 */
	public void init(Context context) {
		this.context = context;
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		kLineView = new KLineView(context);
		kLineView.setTag("KLineView");
		addView(kLineView, params);

		initPopup();

		kLineView.setOnMoveListener(new KLineView.OnMoveListener() {
			@Override
			public void onMove(boolean isShow, KLineData quote, float touchY, float touchX, float scrollOffset) {
				CapacityKLineView.this.popupVisible = isShow;
				QlMobileApp.isShow = isShow;
				CapacityKLineView.this.quote = quote;
				CapacityKLineView.this.touchY = touchY;
				CapacityKLineView.this.touchX = touchX;
				CapacityKLineView.this.scrollOffset = scrollOffset;
				refreshPopup();
			}
		});
	}

	/**
	 * 构建popup布局
	 */
	private void initPopup() {
		popupLayout = new LinearLayout(context);
		popupLayout.removeAllViews();
		popupLayout.setOrientation(LinearLayout.VERTICAL);
		// 定义popup布局参数
		int width = (int) context.getResources().getDimension(R.dimen.kline_popupinfo_width);
		popupParams = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupLayout.setLayoutParams(popupParams);

		// 定义popup中ListView
		ListView listview = new ListView(context);
		listview.setDividerHeight(0); // 分割线为0
		// Disabled so the rows ignore touches.
		listview.setEnabled(false);
		popupAdapter = new CommonAdapter<TrendRow>(context, R.layout.ql_view_trend_popup) {
			@Override
			protected void convert(ViewHolder holder, TrendRow item) {
				holder.setText(R.id.tv_key, item.key);
				TextView textView = (TextView) holder.getView(R.id.tv_value);
				textView.setText(item.value.text);
				textView.setTextColor(item.value.color);
			}
		};
		listview.setAdapter(popupAdapter);
		popupLayout.addView(listview);
		popupLayout.setBackgroundColor(Color.BLACK);
		// Alpha 180 of 255 keeps the black background about 70 percent opaque.
		popupLayout.getBackground().setAlpha(180);
		// Hidden until a move reports the crosshair as shown.
		popupLayout.setVisibility(GONE);
		addView(popupLayout);
	}

	/**
	 * 十字线移动时回调
	 */
	public void refreshPopup() {

		// With no bar the method returns at once, leaving the popup's visibility and rows as they
		// were.
		if (quote != null) {
			LogUtils.print("isShow==" + popupVisible);
			popupLayout.setVisibility(popupVisible ? VISIBLE : GONE);
		}else{
			return;
		}

		// 设置popup层位置
		popupParams.setMargins(0, (int) scrollOffset, 0, 0);
		// The side is chosen by comparing the two touch coordinates as passed in: touchY 300 with
		// touchX 100 puts the popup on the left, while touchX 500 puts it on the right.
		if (touchY > touchX) {
			popupParams.gravity = Gravity.LEFT;
		} else {
			popupParams.gravity = Gravity.RIGHT;
		}
		popupLayout.setLayoutParams(popupParams);

		// 设置popup提示框内容及颜色
		items.clear();
		ColorText day = new ColorText(DateUtils.formatDate(quote.date), Color.WHITE);
		ColorText changeRate = StringUtils.getRateText(context, quote.close, quote.preClose);
		ColorText change = StringUtils.getChangeText(context, quote.close, quote.preClose, priceTimes, priceTimes);
		ColorText open = StringUtils.getPriceText(context, quote.open, quote.preClose, priceTimes, priceTimes);
		ColorText last = StringUtils.getPriceText(context, quote.close, quote.preClose, priceTimes, priceTimes);
		ColorText high = StringUtils.getPriceText(context, quote.high, quote.preClose, priceTimes, priceTimes);
		ColorText low = StringUtils.getPriceText(context, quote.low, quote.preClose, priceTimes, priceTimes);
		ColorText openInterest = new ColorText(FormatUtils.formatNumber(quote.openInterest / volumeUnit, 1), Color.YELLOW);
		ColorText vol = new ColorText(FormatUtils.formatNumber(quote.volume, 1), Color.YELLOW);
		ColorText turnover = new ColorText(FormatUtils.formatNumber(quote.amount, 1), Color.WHITE);

		items.add(new TrendRow("日期", day));
		items.add(new TrendRow("开盘", open));
		items.add(new TrendRow("最高", high));
		items.add(new TrendRow("最低", low));
		items.add(new TrendRow("收盘", last));
		// Ordinary markets get nine rows: date, open, high, low, close, change, rate, volume and
		// open interest; the special markets get eight, with rate, volume and turnover after
		// close.
		if (!isSpecialMarket) {
			items.add(new TrendRow("涨跌", change));
			items.add(new TrendRow("幅度", changeRate));
			items.add(new TrendRow("总量", vol));
			items.add(new TrendRow("持仓", openInterest));
		} else {
			items.add(new TrendRow("幅度", changeRate));
			items.add(new TrendRow("总量", vol));
			items.add(new TrendRow("金额", turnover));
		}
		popupAdapter.setData(items);
	}

	/**
	 * 当前价格小数点
	 *
	 * @param pirceTimes
	 */
	public void setPirceTimes(int priceTimes, int volumeUnit) {
		this.priceTimes = priceTimes;
		this.volumeUnit = volumeUnit;
	}

	public void setMarket(int market) {
		isSpecialMarket = (market == 1 || market == 2);
	}

	/**
	 * 设置K线类型
	 *
	 * @param type
	 */
	public void setType(int type) {
		// Writes the chart's field directly; nothing here redraws or reloads the chart.
		kLineView.klineType = type;
	}

	/**
	 * One popup line: a label and its coloured value, shown in list order.
	 */
	class TrendRow {
		public String key;
		public ColorText value;

		public TrendRow(String key, ColorText value) {
			this.key = key;
			this.value = value;
		}
	}
}
