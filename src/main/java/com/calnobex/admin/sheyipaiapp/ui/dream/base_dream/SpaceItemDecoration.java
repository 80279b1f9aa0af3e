/*
 * Passes both spacings unchanged to widgets.SpacesItemDecoration and adds no behaviour of its own.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.base_dream;

import com.calnobex.admin.sheyipaiapp.widgets.SpacesItemDecoration;

/**
 * 列表间距，即 widgets.SpacesItemDecoration
 */
public class SpaceItemDecoration extends SpacesItemDecoration {

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        super(horizontalSpace, verticalSpace);
    }
}
