package com.torrarel;

public final class Manifest {
    /**
     * Holds the MIPUSH_RECEIVE permission name, scoped under the com.torrarel package.
     */
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.torrarel.permission.MIPUSH_RECEIVE";    }
}
