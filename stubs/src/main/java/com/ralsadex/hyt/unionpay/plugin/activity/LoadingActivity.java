/*
 * Stand-in for the UnionPay plug-in's entry screen (billing is not here): it answers unpaid.
 */
package com.ralsadex.hyt.unionpay.plugin.activity;

import android.app.Activity;

public class LoadingActivity extends Activity {
}
