/*
 * Holds permission name strings as constants in the nested Permissions class, so other code can
 * refer to them without retyping them.
 */
package com.calnobex.admin.sheyipaiapp;

public final class ManifestPermissions {

    public static final class Permissions {

        public static final String CALL_PHONE =
                "android.permission.CALL_PHONE";

        public static final String CAMERA =
                "android.permission.CAMERA";

        /**
         * The three app-specific names below all start with the application id as their prefix.
         */
        public static final String JPUSH_MESSAGE =
                "com.calnobex.admin.sheyipaiapp.permission.JPUSH_MESSAGE";

        public static final String MIPUSH_RECEIVE =
                "com.calnobex.admin.sheyipaiapp.permission.MIPUSH_RECEIVE";

        public static final String RECEIVE_MSG =
                "com.calnobex.admin.sheyipaiapp.permission.RECEIVE_MSG";
    }
}
