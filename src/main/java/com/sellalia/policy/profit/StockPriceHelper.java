/*
 * Picks one price for a stock. It tries the best ask and best bid first, in the order the flag
 * sets, then the last price, then the previous close, and returns the first that is non-zero, or 0
 * when every source is 0.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.LogUtils;

public class StockPriceHelper {
    private static final String TAG = StockPriceHelper.class.getSimpleName();

    /**
     * 依次从买卖一价、现价、昨收价中取第一个非零的价格
     */
    public static int getPrice(StockInfo stockInfo, boolean useAskOnFirst) {
        int price = 0;
        // When the flag is true the ask is tried before the bid; when it is false the bid is tried
        // first.
        if (useAskOnFirst) {
            if (stockInfo.sellPrice1 != 0) {
                LogUtils.log(TAG, "取 卖一价");
                return stockInfo.sellPrice1;
            }
            if (stockInfo.buyPrice1 != 0) {
                LogUtils.log(TAG, "取 买一价");
                return stockInfo.buyPrice1;
            }
        }else {
            if (stockInfo.buyPrice1 != 0) {
                LogUtils.log(TAG, "取 买一价");
                return stockInfo.buyPrice1;
            }
            if (stockInfo.sellPrice1 != 0) {
                LogUtils.log(TAG, "取 卖一价");
                return stockInfo.sellPrice1;
            }
        }

        // The last price and the previous close are only reached when both quotes are 0.
        if (stockInfo.lastPrice != 0) {
            LogUtils.log(TAG, "取 现价");
            price = stockInfo.lastPrice;
        } else if (stockInfo.prevClose != 0) {
            LogUtils.log(TAG, "取 昨收价");
            price = stockInfo.prevClose;
        }else {
            return 0;
        }
        return price;
    }
}
