/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.telneza.ShiftIt.Google;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.telneza.ShiftIt.Google.permission.C2D_MESSAGE";
	}
}
