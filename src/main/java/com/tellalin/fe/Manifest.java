/*
 * Holds the name string of the app's own C2D_MESSAGE permission as a constant.
 */
package com.tellalin.fe;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.tellalin.fe.permission.C2D_MESSAGE";
    }
}
