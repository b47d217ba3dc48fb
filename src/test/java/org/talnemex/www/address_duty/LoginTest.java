/*
 * Drives the real login screen through Device against the replacement server. The tests check
 * where the app goes next and what it stores in the default preferences after right, wrong, empty
 * and offline attempts. They also check that the helper images open web pages in another app.
 */
package org.talnemex.www.address_duty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talnemex.www.address_duty.activities.LoginActivity;
import org.talnemex.www.address_duty.activities.MainActivity;
import org.talnemex.www.address_duty.utils.Utils;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {
    /**
     * A correct password leads through the splash screen to MainActivity. It stores the login
     * flag, the id and a login time.
     */
    @Test
    public void rightPasswordStoresLoginAndGoesOnThroughSplash() throws Exception {
        Device device = Host.loggedIn();
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(Utils.getBooleanPref(RuntimeEnvironment.getApplication(), "ksm_id_login", false));
        assertEquals("kimpastor", Host.pref("login_id"));
        // Only the first 10 characters, the yyyy-MM-dd date, are compared, since the minute may
        // change between the login and the check.
        assertEquals(Utils.CustomDate.getCurrentTime().substring(0, 10), Host.pref("login_time").substring(0, 10));
    }

    @Test
    public void wrongPasswordEmptyFieldOrNoNetworkStays() throws Exception {
        Device device = Host.atLogin("wrong");
        assertTrue(device.command("tap 로그인").contains("toast: 아이디와 비번을 정확히 입력해주세요!"));
        // "type password" with no text empties the field. The IME action then runs the same check
        // as the button.
        device.command("type password");
        assertTrue(device.command("ime password").contains("toast: 아이디와 비번을 정확히 입력해주세요!"));
        // Offline, the login gives its own toast instead of the credentials toast.
        device.network("off");
        assertTrue(device.command("tap 로그인").contains("toast: 인터넷이 꺼져 있습니다!"));
        assertEquals(LoginActivity.class, device.top().getClass());
        // None of the three attempts sets the stored login flag, and the login screen stays on
        // top.
        assertFalse(Utils.getBooleanPref(RuntimeEnvironment.getApplication(), "ksm_id_login", false));
    }

    /**
     * Each of the three images opens its page through a VIEW intent handed to another app; only
     * the action and the URL are checked.
     */
    @Test
    public void imagesOpenFindAndJoinPagesInBrowser() throws Exception {
        Device device = new Device();
        device.launch();
        device.command("grant");
        assertTrue(device.command("tap log_1").contains("to another app: android.intent.action.VIEW https://community.site.example/join/kor/findId.php"));
        assertTrue(device.command("tap log_2").contains("to another app: android.intent.action.VIEW https://community.site.example/join/kor/findPw.php"));
        assertTrue(device.command("tap log_3").contains("to another app: android.intent.action.VIEW https://community.site.example/join/kor/step1.php"));
    }
}
