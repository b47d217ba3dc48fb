/*
 * Robolectric tests of the app's start: the manifest's launcher entry must be SplashActivity,
 * which shows its center text and asks only for fine location. The other tests drive the app
 * through Device. They answer that request with the grant or deny command and read the screen text
 * it returns. On denial they expect a toast and an empty stack. Without a stored login, or with an
 * old stored login time, they expect LoginActivity. With no network they expect MainActivity and a
 * toast.
 */
package org.talnemex.www.address_duty;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talnemex.www.address_duty.activities.LoginActivity;
import org.talnemex.www.address_duty.activities.MainActivity;
import org.talnemex.www.address_duty.activities.SplashActivity;
import org.talnemex.www.address_duty.utils.Utils;

import device.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {
    @Test
    public void launcherStartsSplashWhichAsksForLocation() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first activity in the app's own package that answers the launcher
        // intent, and throws if there is none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.center_text2).getVisibility());
        // The splash's last permission request must hold exactly this one permission.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deniedPermissionToastsAndFinishes() throws Exception {
        Device device = new Device();
        device.launch();
        String screen = device.command("deny");
        assertTrue(screen, screen.contains("toast: 기능 사용을 위해 권한이 필요합니다."));
        // Device closes every activity that is finishing, so an empty stack means the splash
        // finished after the denial.
        assertTrue(device.stack.isEmpty());
    }

    @Test
    public void notLoggedInOpensLogin() throws Exception {
        Device device = new Device();
        device.launch();
        device.command("grant");
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void lastLoginOver180DaysAgoLogsOut() throws Exception {
        Utils.setBooleanPref(RuntimeEnvironment.getApplication(), "ksm_id_login", true);
        Utils.setStringPref(RuntimeEnvironment.getApplication(), "login_time", "2026-01-01 00:00");
        Device device = new Device();
        device.launch();
        String screen = device.command("grant");
        assertTrue(screen, screen.contains("자동로그아웃 되었습니다"));
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void offlineGoesStraightToMain() throws Exception {
        Device device = Host.loggedIn();
        // 'off' leaves the connectivity manager with no active network before the splash is
        // started again.
        device.network("off");
        String screen = device.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(screen, screen.contains("toast: 인터넷에 연결되어 있지 않습니다."));
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
