/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.galtevio.test;

public final class Manifest {
            public static final class permission {
                public static final String C2D_MESSAGE = "com.galtevio.test.permission.C2D_MESSAGE";
        }
        }
