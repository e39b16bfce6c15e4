// Stand-in for explorestack's VAST player activity (not served): a name only.
package com.explorestack.iab.vast.activity;

import android.app.Activity;

public class VastActivity extends Activity {
}
