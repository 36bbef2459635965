/*
 * Enumerates four schedule settings: DEFAULT and ALTSCHEDULE1 through ALTSCHEDULE3.
 */
package ca.norrivan.hgschoolapp;

public enum HGSScheduleSetting {
    DEFAULT,
    ALTSCHEDULE1,
    ALTSCHEDULE2,
    ALTSCHEDULE3
}
