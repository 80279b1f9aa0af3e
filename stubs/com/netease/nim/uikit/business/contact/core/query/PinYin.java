// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.business.contact.core.query.PinYin.
// It builds the pinyin index of the contact search; the local IM has no contact search, so both are no-ops.
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public class PinYin {
    public static void init(Context context) {
    }

    public static void validate() {
    }
}
