/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time constant.
 */
package in.torvarex.thegooddoctor_doctorapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.torvarex.thegooddoctor_doctorapp.permission.C2D_MESSAGE";
    }
}
