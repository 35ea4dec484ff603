/*
 * Empty Activity subclass that MyActivity extends, adding no behaviour of its own.
 */
package com.yzq.ikan;

import android.app.Activity;

public class BaseActivity extends Activity{
}
