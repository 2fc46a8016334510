/*
 * Holds string constants for a C2D_MESSAGE permission named under this app's package and for the
 * network permission group.
 */
package com.prirotor.markofthedragon.android.google.global.normal;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.prirotor.markofthedragon.android.google.global.normal.permission.C2D_MESSAGE";
    }
    public static final class permission_group
    {
        public static final String NETWORK = "android.permission-group.NETWORK";
    }
}
