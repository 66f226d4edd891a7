/*
 * Drives LoginActivity under Robolectric against ShopServer: each test builds a fresh activity,
 * fills the username and password fields, clicks the login button, then waits for background
 * threads and drains the main looper before checking. Results are read from the latest toast, from
 * the next started activity together with whether the login screen is finishing, and from the
 * userInfo shared preferences. Saved-user auto-login, the options menu and the MD5 helper are
 * covered too.
 */
package com.example.administrator.domainweb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The test expects makeMD5 to turn "123456" into this value, and a successful login stores it
     * as the password.
     */
    private static final String HASH = "e10adc3949ba59abbe56e057f20f883e";

    @BeforeClass
    public static void startShopServer() throws Exception {
        // Runs once before all tests; every login here depends on the server's answers.
        ShopServer.start();
    }

    // Waits for the network threads, then runs what they posted.
    private static <T> T settle(T activity) {
        // Java names threads created without a name Thread-N, so this waits on those; one that
        // never ends hangs the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (thread.getName().startsWith("Thread-") && thread.isAlive()) {
                Thread.yield();
            }
        }
        // Runs what those threads posted to the main thread, so their results reach the activity
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static LoginActivity start() {
        return settle(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    private static LoginActivity login(String name, String password) {
        LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.button1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity()); // not blocked by the server
        return settle(activity);
    }

    private static SharedPreferences userInfo() {
        // Mode 0 is MODE_PRIVATE; LoginActivity must read and write this same file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
    }

    private static void assertStarted(Class<?> expected, Activity activity) {
        // Throws NullPointerException if nothing was started, and reading removes the intent from
        // the queue, so each activity is checked only once.
        assertEquals(expected.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void assertStays(Activity activity, String toast) {
        // Passing null requires that no toast at all appeared in this test.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        assertStays(login("", "123456"), "请输入用户名");
        // A password of only a space counts as empty.
        assertStays(login("demo", " "), "请输入密码");
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingSaved() {
        assertStays(login("demo", "wrong"), "用户名或密码不正确");
        // A refused login must leave the preferences untouched.
        assertFalse(userInfo().contains("username"));
    }

    @Test
    public void rightPasswordSavesUserAndOpensGoods() {
        LoginActivity activity = login("demo", "123456");
        assertEquals("demo", userInfo().getString("username", ""));
        // The password is stored as its hash, not as typed.
        assertEquals(HASH, userInfo().getString("password", ""));
        assertStarted(GoodsMain.class, activity);
    }

    @Test
    public void savedUserLogsInAgainAtStart() {
        userInfo().edit().putString("username", "demo").putString("password", HASH).commit();
        assertStarted(GoodsMain.class, start());
        // A saved hash that the server rejects must keep the login screen open and show no toast.
        userInfo().edit().putString("password", "0" + HASH).commit();
        assertStays(start(), null);
    }

    @Test
    public void menuOpensItsScreens() {
        Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        assertTrue(start().onCreateOptionsMenu(menu));
        // There are three items, and each one below gets its own fresh activity, because an
        // activity that started another is finishing.
        assertEquals(3, menu.size());
        LoginActivity activity = start();
        // This item is handled, yet it opens nothing and shows no toast.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.yjct));
        assertStays(activity, null);
        activity = start();
        shadowOf(activity).clickMenuItem(R.id.about);
        assertStarted(AboutActivity.class, activity);
        activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertStarted(MainActivity.class, activity);
    }

    @Test
    public void makeMD5DropsLeadingZeros() {
        assertEquals(HASH, new LoginActivity().makeMD5("123456"));
        // Only 31 hex digits: the expected form drops a leading zero instead of padding to 32.
        assertEquals("cc175b9c0f1b6a831c399e269772661", new LoginActivity().makeMD5("a"));
    }
}
