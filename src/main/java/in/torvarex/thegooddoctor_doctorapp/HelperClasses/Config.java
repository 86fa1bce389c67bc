/*
 * Holds a compile-time switch for blocking screenshots, set here to off.
 */
package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

public interface Config {

    boolean screenShotDisabled = false;
}
