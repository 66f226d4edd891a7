/*
 * An activity with no members of its own; the login screen's settings menu item opens it.
 */
package com.example.administrator.domainweb;

import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity {
}
