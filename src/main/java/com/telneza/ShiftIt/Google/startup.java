/*
 * Adds nothing, so it runs exactly as ShiftItActivity.
 */
package com.telneza.ShiftIt.Google;

import com.telneza.ShiftIt.ShiftItActivity;

public class startup extends ShiftItActivity {
}
