/*
 * Stand-in for the skin-loader library's base fragment (not served by any registry):
 * a plain support Fragment with no skin switching.
 */
package cn.feng.skin.manager.base;

import android.support.v4.app.Fragment;

public class SkinBaseFragment extends Fragment {
}
