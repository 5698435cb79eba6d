/*
 * Keeps reminder data for an options app in one process-wide instance. Contract and stock notices
 * arrive through setPendingContracts and addImportantNotices, and a background NoticeWorker thread
 * writes them into the LitePal Notice table. getReminders and buildHoldingNotices read that table
 * back into a flat list of header and entry NoticeItems. saveContractNotices replaces the rows
 * with xq = 1, and saveStockNotices replaces the rows whose xq is not 1. The holding view matches
 * table rows by contract code against lists given earlier through setHoldingInfos,
 * setPositionInfos and setExerciseInfos, and both builders clear and refill the one shared notices
 * list and return it.
 */
package com.sellalia.common.constant;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.ExerciseInfo;
import com.sellalia.common.bean.HoldingInfo;
import com.sellalia.common.bean.NoticeItem;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ContractInfo;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtils;
import com.ztsinhouse.optionsimulate.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

@SuppressWarnings("unchecked")
public class NoticeManager {
    private static final String TAG = NoticeManager.class.getSimpleName();
    // 通知列表
    private ArrayList<NoticeItem> notices = new ArrayList<>();
    //持仓信息
    private List<HoldingInfo> holdingInfos = new ArrayList<>();
    //行权信息
    private List<ExerciseInfo> exerciseInfos = new ArrayList<>();
    private static NoticeManager instance;
    /**
     * Per-section entry counter shared by getReminders and buildHoldingNotices. Each section
     * resets it to 0 and removes its header if it is still 0 after the loop.
     */
    private int count = 0;
    /**
     * Held weakly so this long-lived instance does not keep the Context alive. getReminders and
     * appendNotice add nothing once it has been collected.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Receives message 1000 from the worker when the worker stops after stopWorker.
     */
    private Handler handler;

    /**
     * Latest contract batch from setPendingContracts. The worker saves it while
     * isNeedSaveContracts is true, and the list is kept after saving.
     */
    private List<ContractInfo> contractInfos = new ArrayList<>();
    /**
     * Stock pages accumulated by addImportantNotices. The list also serves as the lock shared with
     * the worker.
     */
    private List<StockInfo> stockInfos = new ArrayList<>();
    private List<PositionInfo> positionInfos = new ArrayList<>();
    /**
     * Volatile because these flags are set on caller threads and read by the NoticeWorker loop.
     */
    private volatile boolean isNeedSaveContracts = false;
    private volatile boolean isNeedSaveStocks = false;
    /**
     * isNeedLoop keeps the worker running. isOk marks a stop through stopWorker and is never set
     * back to false, so every later stop also posts message 1000.
     */
    private volatile boolean isNeedLoop = true;
    private volatile boolean isOk = false;

    /**
     * Created lazily. The Context from the first call is the one kept, and contexts passed on
     * later calls are ignored.
     */
    public static NoticeManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeManager(context);
        }
        return instance;
    }

    // 构造函数
    private NoticeManager(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public void initDatabase() {
        // Makes LitePal open its database, so the tables exist before the first query or save.
        Connector.getDatabase();
    }

    /**
     * 提供主页面消息处理
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPositionInfos(List<PositionInfo> positionInfo) {
        // Each setter copies the given elements into the manager's own list, so later changes to
        // the caller's list do not show here.
        positionInfos.clear();
        positionInfos.addAll(positionInfo);
    }

    public void setExerciseInfos(List<ExerciseInfo> exerciseInfo) {
        this.exerciseInfos.clear();
        this.exerciseInfos.addAll(exerciseInfo);
    }

    public void setHoldingInfos(List<HoldingInfo> holdingInfo) {
        this.holdingInfos.clear();
        this.holdingInfos.addAll(holdingInfo);
    }

    /**
     * 获取提醒
     */
    public ArrayList<NoticeItem> getReminders() {
        // Clears the shared list, so a list returned earlier by either builder changes as well.
        notices.clear();
        Context context = contextRef.get();
        // With the Context gone, the emptied list is returned.
        if (context == null)
            return notices;
        // type为"1"的停牌提醒
        List<Notice> tp = DataSupport.where("tp = ? ", "1").find(Notice.class);
        count = 0;
        // Each section adds its header first and removes it again if no entries followed.
        NoticeItem tpNoticeItem = new NoticeItem(true, "停牌提醒:", true);
        notices.add(tpNoticeItem);
        for (Notice notice : tp) {
            String content = String.format(context.getString(R.string.sqlite_all_tp),
                    notice.getName());
            // The third argument is true when the notice name contains the character 购.
            NoticeItem item = new NoticeItem(false, content, notice.getName().indexOf("购") != -1);
            notices.add(item);
            count++;
        }
        if (count == 0) {
            notices.remove(tpNoticeItem);
        }
        // type为"1"的除权提醒
        List<Notice> cq = DataSupport.where("cq = ? ", "1").find(Notice.class);
        count = 0;
        NoticeItem cqNoticeItem = new NoticeItem(true, "除权调整:", true);
        notices.add(cqNoticeItem);
        for (Notice notice : cq) {
            String content = String.format(context.getString(R.string.sqlite_all_cq),
                    notice.getName(), notice.getData());
            NoticeItem item = new NoticeItem(false, content, notice.getName().indexOf("购") != -1);
            notices.add(item);
            count++;
        }
        if (count == 0) {
            notices.remove(cqNoticeItem);
        }
        // type为"1"的到期提醒
        List<Notice> xq = DataSupport.where("xq = ? ", "1").find(Notice.class);
        // Read on each call, so a long-running process follows the date.
        String today = DateUtils.getCurrentDate();
        count = 0;
        NoticeItem xqNoticeItem = new NoticeItem(true, "到期提醒:", true);
        notices.add(xqNoticeItem);
        for (Notice notice : xq) {
            // Rows without a date are skipped and not counted. Contract rows get no date when none
            // of their dates matched the prefix in saveContractNotices.
            if (!TextUtils.isEmpty(notice.getData())) {
                // The name gets the code in parentheses plus the characters at index 4 and 5 of
                // the current date string.
                String name = notice.getName().trim() + "(" + notice.getCode() + ")" + today.substring(4, 6);
                String content = String.format(context.getString(R.string.sqlite_all_dq),
                        name, notice.getData());
                NoticeItem item = new NoticeItem(false, content.trim(), notice.getName()
                        .indexOf("购") != -1);
                notices.add(item);
                count++;
            }
        }
        if (count == 0) {
            notices.remove(xqNoticeItem);
        }
        // type为"1"的新挂合约
        List<Notice> xg = DataSupport.where("xg = ? ", "1").find(Notice.class);
        count = 0;
        NoticeItem xgNoticeItem = new NoticeItem(true, "新挂合约:", true);
        notices.add(xgNoticeItem);
        for (Notice notice : xg) {
            String content = String.format(context.getString(R.string.sqlite_all_xg),
                    notice.getName());
            NoticeItem item = new NoticeItem(false, content, notice.getName().indexOf("购") != -1);
            notices.add(item);
            count++;
        }
        if (count == 0) {
            notices.remove(xgNoticeItem);
        }

        return notices;
    }

    public ArrayList<NoticeItem> buildHoldingNotices(Boolean isOpen) {
        notices.clear();
        // Returns a fixed header and placeholder pair without reading the table.
        if (!isOpen) {
            //还没有登录过期权账户
            NoticeItem noticeItem = new NoticeItem(true, "未登陆期权账号", true);
            notices.add(noticeItem);
            NoticeItem item = new NoticeItem(false, "无数据", true);
            notices.add(item);
            return notices;
        }

        // Rows of both kinds are loaded once and matched against holdings by contract code. Each
        // matching pair adds one entry, so a code held twice is listed twice.
        List<Notice> notifies = DataSupport.findAll(Notice.class);
        //处理停牌
        count = 0;
        NoticeItem tpNoticeItem = new NoticeItem(true, "停牌期权:", true);
        notices.add(tpNoticeItem);
        for (HoldingInfo info : holdingInfos) {
            for (Notice notice : notifies) {
                if (TextUtils.equals(notice.getCode(), info.contractCode) && notice.getTp() == 1) {
                    appendNotice(notice, 1);
                    LogUtils.debug(notice.getYesterday() + "=========");
                    count++;
                }
            }
        }
        if (count == 0) {
            notices.remove(tpNoticeItem);
        }

        // type为"1"的除权提醒
        count = 0;
        NoticeItem cqNoticeItem = new NoticeItem(true, "除权调整:", true);
        notices.add(cqNoticeItem);
        for (HoldingInfo info : holdingInfos) {
            for (Notice notice : notifies) {
                if (TextUtils.equals(notice.getCode(), info.contractCode) && notice.getCq() == 1) {
                    appendNotice(notice, 2);
                    count++;
                }
            }
        }
        if (count == 0) {
            notices.remove(cqNoticeItem);
        }
        //处理备兑补足提醒
        count = 0;
        NoticeItem bdNoticeItem = new NoticeItem(true, "备兑补足提醒:", true);
        notices.add(bdNoticeItem);
        for (HoldingInfo info : holdingInfos) {
            for (Notice notice : notifies) {
                // Uses the same cq flag as the ex-rights section, so each match there also yields
                // an entry here. appendNotice type 3 picks the wording by whether the row's date
                // equals today.
                if (TextUtils.equals(notice.getCode(), info.contractCode) && notice.getCq() == 1) {
                    appendNotice(notice, 3);
                    count ++;
                }
            }
        }
        if (count == 0) {
            notices.remove(bdNoticeItem);
        }
        //处理到期提醒
        count = 0;
        NoticeItem dqNoticeItem = new NoticeItem(true, "到期提醒:", true);
        notices.add(dqNoticeItem);
        for (HoldingInfo info : holdingInfos) {
            for (Notice notice : notifies) {
                // Type 5 rates each expiring holding by how far the strike is from the
                // underlying's previous close, using position data.
                if (TextUtils.equals(notice.getCode(), info.contractCode) && notice.getDq() == 1 && positionInfos.size() > 0) {
                    appendNotice(notice, 5);
                    count++;
                }
            }
        }
        // The footnote follows the expiry entries and is dropped together with that header when
        // none were counted.
        NoticeItem item = new NoticeItem(false, "*实值合约是以合约标的昨收价计算所得.仅供参考", false);
        notices.add(item);
        if (count == 0) {
            notices.remove(dqNoticeItem);
            notices.remove(item);
        }
        //处理行权提醒
        String today = DateUtils.getCurrentDate();
        count = 0;
        NoticeItem xqNoticeItem = new NoticeItem(true, "行权提醒:", true);
        notices.add(xqNoticeItem);
        for (ExerciseInfo info : exerciseInfos) {
            for (Notice notice : notifies) {
                // Only exercises dated exactly on the current date produce a reminder.
                if (TextUtils.equals(notice.getCode(), info.contractCode) && today.equals(info.exerciseDate)) {
                    appendNotice(notice, 4);
                    count++;
                }
            }
        }
        if (count == 0) {
            notices.remove(xqNoticeItem);
        }

        // Reaches zero only when every section removed its header, since the expiry footnote
        // leaves along with its header.
        if (notices.size() == 0) {
            NoticeItem item2 = new NoticeItem(false, "无相关数据", true);
            notices.add(item2);
        }

        return notices;
    }

    /**
     * Formats one entry for notice, with type matching the calling section in buildHoldingNotices,
     * and appends it to notices. Type 0, or a type not in the switch, appends an entry with empty
     * text.
     */
    private void appendNotice(Notice notice, int type) {
        Context context = contextRef.get();
        // Returns without appending anything when the Context is gone.
        if (context == null) {
            return;
        }
        String val = "";
        switch (type) {
            case 0:
                break;
            case 1:
                val = String.format(context.getString(R.string.sqlite_my_tp), notice.getName());
                break;
            case 2:
                val = String.format(context.getString(R.string.sqlite_my_cqtz), notice.getName(), notice.getData());
                break;
            case 3:
                // Compares against the current date, like the other checks.
                if (DateUtils.getCurrentDate().equals(notice.getData())) {
                    // A date equal to today gives the bdbz wording. Any other date gives the cqbd
                    // wording with the date.
                    val = String.format(context.getString(R.string.sqlite_my_bdbz), notice.getName());
                } else {
                    val = String.format(context.getString(R.string.sqlite_my_cqbd), notice.getName(), notice.getData());
                }
                break;
            case 4:
                val = String.format(context.getString(R.string.sqlite_my_xq), notice.getName());
                break;
            case 5:
                // The caller does not count a holding without position data, so no expiry header
                // stands without entries.
                if (positionInfos == null || positionInfos.size() == 0) {
                    return;
                }
                // Contract rows are loaded again. A position whose contractCode equals this
                // notice's code supplies strike and option type, and the contract row whose code
                // equals that position's underlyingCode supplies the previous close. When several
                // match, later matches overwrite earlier ones.
                List<Notice> xq = DataSupport.where("xq = ? ", "1").find(Notice.class);
                // If nothing matches, price and strike stay 0 and optionType stays 0, so the call
                // branch runs. calcChangePercent(0, 0) is 0, which selects the szqc_5 wording.
                double underlyingClose = 0;
                double strikePrice = 0;
                int optionType = 0;
                for (PositionInfo positionInfo : positionInfos) {
                    if (notice.getCode().equals(positionInfo.contractCode)) {
                        for (Notice xqNotice : xq) {
                            if (xqNotice.getCode().equals(positionInfo.underlyingCode)) {
                                underlyingClose = xqNotice.getYesterday();
                            }
                        }
                        strikePrice = positionInfo.strikePrice;
                        optionType = positionInfo.optionType;
                    }
                }
                // Calls measure the previous underlying close against the strike, and puts swap
                // the arguments. Bands: at least 10 gives szqc_1, between 0 and 10 gives szqc_2,
                // between -10 and 0 gives szqc_3, at most -10 gives szqc_4, and exactly 0 gives
                // szqc_5. For example, a call with close 11 and strike 10 gives 10.0, so szqc_1. A
                // put with strike 10 and close 11 gives -9.1, so szqc_3.
                if (optionType == 0) {
                    //看涨
                    if (calcChangePercent(underlyingClose, strikePrice) >= 10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_1), notice.getName(), notice.getCode(), notice.getData());
                    else if (calcChangePercent(underlyingClose, strikePrice) > 0F && calcChangePercent(underlyingClose, strikePrice) < 10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_2), notice.getName(), notice.getCode(), notice.getData());
                    else if (calcChangePercent(underlyingClose, strikePrice) < 0F && calcChangePercent(underlyingClose, strikePrice) > -10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_3), notice.getName(), notice.getCode(), notice.getData());
                    else if (calcChangePercent(underlyingClose, strikePrice) <= -10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_4), notice.getName(), notice.getCode(), notice.getData());
                    else
                        val = String.format(context.getString(R.string.sqlite_my_szqc_5), notice.getName(), notice.getCode(), notice.getData());
                } else if (optionType == 1) {
                    //看跌
                    if (calcChangePercent(strikePrice, underlyingClose) >= 10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_1), notice.getName(), notice.getCode(), notice.getData());
                    else if (calcChangePercent(strikePrice, underlyingClose) > 0F && calcChangePercent(strikePrice, underlyingClose) < 10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_2), notice.getName(), notice.getCode(), notice.getData());
                    else if (calcChangePercent(strikePrice, underlyingClose) < 0F && calcChangePercent(strikePrice, underlyingClose) > -10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_3), notice.getName(), notice.getCode(), notice.getData());
                    else if (calcChangePercent(strikePrice, underlyingClose) <= -10F)
                        val = String.format(context.getString(R.string.sqlite_my_szqc_4), notice.getName(), notice.getCode(), notice.getData());
                    else
                        val = String.format(context.getString(R.string.sqlite_my_szqc_5), notice.getName(), notice.getCode(), notice.getData());

                }
                // An optionType other than 0 or 1 leaves val empty.
                break;
        }
        NoticeItem item = new NoticeItem(false, val, notice.getName().indexOf("购") != -1);
        notices.add(item);
    }

    /**
     * Returns the change of price over basePrice as a percent, rounded half-up to one decimal, or
     * 0 when basePrice is 0. For example, 10.26 against 10 gives 2.6, and 0 against 10 gives
     * -100.0.
     */
    public double calcChangePercent(double price, double basePrice) {
        double percent = 0;
        if (basePrice != 0) {
            BigDecimal val = new BigDecimal((price - basePrice) / basePrice * 100);
            percent = val.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return percent;
    }

    public void saveContractNotices(List<ContractInfo> contractInfos) {
        // A null list leaves both the table and isNeedSaveContracts untouched. An empty list still
        // deletes all contract rows.
        if (contractInfos != null) {
            DataSupport.deleteAll(Notice.class, "xq = ?", "1");
            LogUtils.info("deleteAll-------------->删除26的数据" + DataSupport.count(Notice.class));
            if (contractInfos.size() > 0) {
                // Takes the first six characters of the current date. A contract's data becomes
                // the first of its dates whose decimal text contains that prefix, and stays unset
                // if none does.
                String today = DateUtils.getCurrentDate().substring(0, 6);
                for (ContractInfo contractInfo : contractInfos) {
                    if (contractInfo != null) {
                        Notice notice = new Notice();
                        notice.setName(contractInfo.name);
                        notice.setCode(contractInfo.code);
                        notice.setYesterday(contractInfo.yesterdayClose);
                        for (Integer data : contractInfo.dates) {
                            String date = data + "";
                            if (date.contains(today)) {
                                notice.setData(date);
                                break;
                            }
                        }
                        notice.setXq(1);
                        notice.save();
                    }
                }
            }
            // Clearing the flag here stops the worker from saving the same kept list again on its
            // next pass.
            isNeedSaveContracts = false;
        }
    }

    /**
     * Replaces every row whose xq is not 1 with one row per non-null StockInfo, copying its four
     * flags and its date as text. Contract rows are left alone.
     */
    public void saveStockNotices(List<StockInfo> stockInfos) {
        LogUtils.info(TAG, "重要通告29返回数据长度===============>" + stockInfos.size());
        DataSupport.deleteAll(Notice.class, "xq != ?", "1");
        LogUtils.info("deleteAll-------------->删除不是26的数据" + DataSupport.count(Notice.class));
        if (stockInfos.size() > 0) {
            for (StockInfo stockInfo : stockInfos) {
                if (stockInfo != null) {
                    Notice notice = new Notice();
                    notice.setName(stockInfo.name);
                    notice.setCode(stockInfo.code);
                    notice.setXg(stockInfo.newListingFlag);
                    notice.setTp(stockInfo.suspendedFlag);
                    notice.setDq(stockInfo.expiryFlag);
                    notice.setCq(stockInfo.exRightsFlag);
                    notice.setData(stockInfo.date + "");
                    notice.save();
                }
            }
        }
        isNeedSaveStocks = false;
        LogUtils.info("数据库存储的数据-------------->" + DataSupport.count(Notice.class));
    }

    //从全局线程中进行保存
    class NoticeWorker extends Thread {
        /**
         * Polls both flags in a loop with no pause until isNeedLoop turns false. It then posts
         * message 1000 only when stopWorker was used, and drops any pending saves.
         */
        @Override
        public void run() {
            super.run();
            while (isNeedLoop) {
                // A save runs only for a non-empty list, so an empty contract batch never reaches
                // saveContractNotices and its flag stays set.
                if (isNeedSaveContracts && contractInfos != null && contractInfos.size() > 0) {
                    LogUtils.info("保存36接口数据");
                    saveContractNotices(contractInfos);
                }
                if (isNeedSaveStocks && stockInfos != null && stockInfos.size() > 0) {
                    LogUtils.info("重要通告接口数据");
                    // Stock pages build up through addImportantNotices, so they are cleared after
                    // saving to keep the next batch from including them. Both hold the list's lock,
                    // so a page added meanwhile waits and is kept for the next batch. Contracts are
                    // left in place, and their flag is cleared inside saveContractNotices.
                    synchronized (stockInfos) {
                        saveStockNotices(stockInfos);
                        stockInfos.clear();
                    }
                }
            }
            //退出循环后可以进行收尾操作 通知系统已停止
            if (isOk && handler != null) {
                handler.sendEmptyMessage(1000);
            }
            // Pending saves are dropped here, so data queued before the stop must be queued again
            // after startWorker.
            isNeedSaveStocks = false;
            isNeedSaveContracts = false;
        }
    }

    /**
     * Each call starts another thread that works on the same flags and lists.
     */
    public void startWorker() {
        isNeedLoop = true;
        new NoticeWorker().start();
    }

    public void stopWorker() {
        // isOk is written before isNeedLoop, so the worker already sees it when it leaves the
        // loop.
        isOk = true;
        isNeedLoop = false;
    }

    public void stopLoop() {
        // Ends the loop without the stop message.
        isNeedLoop = false;
    }

    /**
     * Replaces the pending batch and marks it for the worker's next pass.
     */
    public void setPendingContracts(List<ContractInfo> contractInfos) {
        this.contractInfos.clear();
        this.contractInfos.addAll(contractInfos);
        isNeedSaveContracts = true;
    }

    /**
     * Pages accumulate until one arrives with isLast. Only then does the worker save all of them
     * as one stock batch, which replaces every non-contract row.
     */
    public void addImportantNotices(List<StockInfo> stockInfos, boolean isLast) {
        // The worker holds this same lock while it saves and clears, so a page never lands between
        // the save and the clear.
        synchronized (this.stockInfos) {
            this.stockInfos.addAll(stockInfos);
            if (isLast) {
                isNeedSaveStocks = true;
            }
        }
    }
}
