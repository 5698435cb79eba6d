package com.sellalia.common.constant;

import android.content.BroadcastReceiver;

/**
 * 网络和亮灭屏广播的接收者，由各页面实现onReceive
 */
public abstract class NetWorkBroadcastReceiver extends BroadcastReceiver {
}
