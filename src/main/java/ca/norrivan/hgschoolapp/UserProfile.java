/*
 * Holds two public dark-mode preference flags, which both start false as plain fields.
 */
package ca.norrivan.hgschoolapp;

public class UserProfile {

    //------------------------------------------------------------
    //  ~ Public Properties ~
    //------------------------------------------------------------

    public boolean darkmodeAuto;
    public boolean darkmodeAlways;

}
