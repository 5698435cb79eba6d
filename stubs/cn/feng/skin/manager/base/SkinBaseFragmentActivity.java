/*
 * Stand-in for the skin-loader library's base activity (not served by any registry):
 * a plain support FragmentActivity with no skin switching.
 */
package cn.feng.skin.manager.base;

import android.support.v4.app.FragmentActivity;

public class SkinBaseFragmentActivity extends FragmentActivity {
}
