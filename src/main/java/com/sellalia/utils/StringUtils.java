/*
 * Builds coloured quote texts for price, change and change rate against a previous close, plus a
 * field splitter for delimited rows.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.Color;

import com.sellalia.common.bean.ColorText;
import com.ztsinhouse.optionsimulate.R;

import java.math.BigDecimal;

/**
 * 行情文本：按与昨收价的比较着色（涨红、跌绿、平白）
 */
public class StringUtils {

	/** 涨跌幅，如 "+1.25%" */
	public static ColorText getRateText(Context context, int price, int preClose) {
		if (preClose == 0) {
			return new ColorText("--", Color.WHITE);
		}
		// (9900 - 10000) * 100 / 10000 gives -1.00, shown as "-1.00%"; only rises get a + sign.
		BigDecimal rate = new BigDecimal(price - preClose).multiply(new BigDecimal(100))
				.divide(new BigDecimal(preClose), 2, BigDecimal.ROUND_HALF_UP);
		return new ColorText(signed(rate.toPlainString(), price - preClose) + "%", getColor(context, price, preClose));
	}

	/** 涨跌额 */
	public static ColorText getChangeText(Context context, int price, int preClose, int decimals, int scale) {
		// Negative changes carry their own minus sign from BigDecimal; zero gets no sign and is
		// white.
		String text = MathUtils.format(price - preClose, decimals, scale);
		return new ColorText(signed(text, price - preClose), getColor(context, price, preClose));
	}

	/** 价格 */
	public static ColorText getPriceText(Context context, int price, int preClose, int decimals, int scale) {
		return new ColorText(MathUtils.format(price, decimals, scale), getColor(context, price, preClose));
	}

	private static String signed(String text, int change) {
		return change > 0 ? "+" + text : text;
	}

	private static int getColor(Context context, int price, int preClose) {
		// Up and down colours come from resources; equal prices are white.
		if (price > preClose) {
			return context.getResources().getColor(R.color.ql_price_up);
		} else if (price < preClose) {
			return context.getResources().getColor(R.color.ql_price_down);
		}
		return Color.WHITE;
	}

	/** 取以sep分隔的第n个字段（从1开始），不存在时返回"" */
	public static String getField(String row, int n, char sep) {
		// Limit -1 keeps trailing empty fields, so "a,b,," gives four fields and field 4 is "".
		// Fields are trimmed, and any n outside 1 to the field count gives "".
		String[] fields = row.split(String.valueOf(sep), -1);
		return n >= 1 && n <= fields.length ? fields[n - 1].trim() : "";
	}
}
