// Stand-in for the 360 game SDK (sign-in and billing): the activity its login and payment
// screens run in, here a plain Activity.
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
