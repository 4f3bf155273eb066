/*
 * Declares an empty activity that inherits all its behaviour unchanged from the platform Activity.
 */
package com.seldanix.grouponclone;

import android.app.Activity;

public class TestActivity extends Activity

{

}
