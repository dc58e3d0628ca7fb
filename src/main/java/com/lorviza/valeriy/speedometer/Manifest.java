/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.lorviza.valeriy.speedometer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.speedometer.permission.C2D_MESSAGE";
    }
}
