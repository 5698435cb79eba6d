/*
 * A ListView that reports itself to the page's QLMTxbjFragment when touched, so the fragment knows
 * which list the user is handling. Only the two-argument constructor, the one used when inflating
 * from XML, looks the fragment up from a TxbjActivity or QLPolicyTradeActivity context. In every
 * other case fragment stays null and touches pass straight to ListView.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.policy.activity.QLPolicyTradeActivity;

public class CustomListView extends ListView {
    private QLMTxbjFragment fragment = null;
    public boolean scrollEnabled = false;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof TxbjActivity) {
            fragment = ((TxbjActivity) context).txbjFragment;
        } else if (context instanceof QLPolicyTradeActivity) {
            fragment = ((QLPolicyTradeActivity) context).txbjFragment;
        }
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fragment == null) {
            return super.onTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                fragment.setTouchedListView(this);
            }
            // Besides a touch down, a cancel with no batched history points also registers this
            // list.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL && ev.getHistorySize() == 0) {
                fragment.setTouchedListView(this);
            }
            return super.onTouchEvent(ev);
        }
    }
}
