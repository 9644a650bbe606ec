/*
 * Stand-in for the China Telecom e-store SDK's pay screen (billing is not here): it answers unpaid.
 */
package com.estore.ui;

import android.app.Activity;

public class CTEStoreSDKActivity extends Activity {
}
