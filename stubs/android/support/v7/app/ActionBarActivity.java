// Stand-in for the support library's ActionBarActivity (appcompat-v7), which no registry here serves.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike appcompat's, adds no support action bar.
 */
public class ActionBarActivity extends Activity {
}
