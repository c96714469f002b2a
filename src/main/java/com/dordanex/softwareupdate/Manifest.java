/*
 * Exposes a custom permission name as a string constant for code to reference.
 */
package com.dordanex.softwareupdate;

public final class Manifest {
    
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dordanex.softwareupdate.permission.C2D_MESSAGE";
    }
}
