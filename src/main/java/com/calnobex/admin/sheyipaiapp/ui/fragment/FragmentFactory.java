/*
 * Turns a tab position into a newly built fragment for two tabbed screens, one with five order
 * tabs and one with three recycle-order tabs. Every call creates a fresh instance, and nothing is
 * cached here.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {

    public static Fragment createOrderFragment(int position){
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new AllFragment();
                break;
            case 1:
                fragment = new IngFragment();
                break;
            case 2:
                fragment = new EvaluateFragment();
                break;
            case 3:
                fragment = new OKFragment();
                break;
            case 4:
                fragment = new RefundFragment();
                break;
            // Any position outside 0–4, such as 5 or -1, falls through to here and the method
            // returns null.
            default:
                break;
        }
        return fragment;
    }

    //创建回收订单的fragment
    public static Fragment createRecycleFragment(int position){
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new RecycleIngFragment();
                break;
            case 1:
                fragment = new RecycleOKFragment();
                break;
            case 2:
                fragment = new RecycleCloseFragment();
                break;
            // Only positions 0–2 are mapped, so position 3 returns null.
            default:
                break;
        }
        return fragment;
    }

}
