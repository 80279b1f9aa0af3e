package com.melrodex;

public final class ResourceIds {

    public static final class AttrIds {
        public static final int layoutManager = 2130772386;

        public static final int reverseLayout = 2130772388;

        public static final int spanCount = 2130772387;

        public static final int stackFromEnd = 2130772389;
    }

    public static final class ItemTouchHelperDimens {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131298449;

        public static final int item_touch_helper_swipe_escape_max_velocity = 2131298450;

        public static final int item_touch_helper_swipe_escape_velocity = 2131298451;
    }

    public static final class RecyclerViewStyleable {
        public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.descendantFocusability, 2130772386, 2130772387, 2130772388, 2130772389};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }

    public static final class TouchHelperElevationIds {
        public static final int item_touch_helper_previous_elevation = 2131755021;
    }
}
