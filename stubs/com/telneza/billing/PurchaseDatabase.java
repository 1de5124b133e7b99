/*
 * Stand-in for the in-app billing client's purchase store. The game opens and closes it but
 * neither reads nor writes purchases, so it holds none.
 */
package com.telneza.billing;

import android.content.Context;

public class PurchaseDatabase {
    public PurchaseDatabase(Context context) {
    }

    public void close() {
    }
}
