/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package ca.norrivan.hgschoolapp;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "ca.norrivan.hgschoolapp.permission.C2D_MESSAGE";
	}
}
