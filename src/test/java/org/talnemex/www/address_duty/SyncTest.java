/*
 * Robolectric tests of the data sync run at start and of the deep link. They drive the app through
 * Device against the ReplacementServer's rows and, once MainActivity is on top, check the local
 * tables and preferences through Host. A first sync fills every table and stores counts and the
 * date, and a later start takes only new rows and deletions. A refused token or null sort values
 * still end at the main screen. On mobile data a dialog asks before anything is downloaded, and an
 * addressduty link opens SubDetailActivity over MainActivity.
 */
package org.talnemex.www.address_duty;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.talnemex.www.address_duty.activities.MainActivity;
import org.talnemex.www.address_duty.activities.SplashActivity;
import org.talnemex.www.address_duty.activities.SubDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import device.Device;
import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data sync and the deep link. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends Host {
    @Test
    public void firstSyncFillsTablesCountsAndMarks() throws Exception {
        Device device = Host.loggedIn();
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("1", device.top().getIntent().getStringExtra("type"));
        // Host.column joins a column's values with commas, so an empty string means no rows.
        assertEquals("1,2,3", Host.column("select id from phonechurch order by id"));
        assertEquals("101,102,103,104", Host.column("select chId from addresschurch order by chId"));
        assertEquals("1001,1002,1003", Host.column("select mid from addresspreacher order by mid"));
        assertEquals("2001,2002,2003,2004", Host.column("select id from addressduty order by id"));
        assertEquals("2", Host.pref("count_preacher"));
        assertEquals("4", Host.pref("count_duty"));
        // data_time holds the day the sync ran, in yyyy.MM.dd.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), Host.pref("data_time"));
        // a photo URL with the checked prefix waits for its file; one without is marked 'x'
        assertEquals("1001:|,1002:|,1003:x|", Host.column("select mid || ':' || path || '|' || img_in_d from addresspreacher order by mid"));
        assertEquals("2001:|,2003:x|", Host.column("select id || ':' || path || '|' || img_in_d from addressduty where id in ('2001', '2003') order by id"));
    }

    @Test
    public void laterStartTakesOnlyNewerRowsAndDeletions() throws Exception {
        Device device = Host.loggedIn();
        // A deletion time one day ahead of now is later than any time an earlier sync could have
        // stored.
        String deleted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86_400_000L));
        Host.addRow(data, "phone_church", "4", "102", "교육관", "051-777-8888", "", "", "2026-06-01 09:00:00");
        // the same updated time as the stored row: not asked for again
        Host.addRow(data, "address_preacher", "1002", "", "", "2", "바뀐이름", "", "", "", "", "102", "부산", "부산",
                "2026-02-02 10:00:00", "1", "전도사", "전도사", "2", "2015-03-01");
        // Removing duty 2004 leaves 2001 to 2003 after the next start.
        Host.addRow(data, "remove_duty", "2004", deleted);

        device.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("1,2,3,4", Host.column("select id from phonechurch order by id"));
        // The stored name 이전도, not 바뀐이름, shows the row was skipped.
        assertEquals("이전도", Host.column("select name_kr from addresspreacher where mid = '1002'"));
        assertEquals("2001,2002,2003", Host.column("select id from addressduty order by id"));
        // The deletion's time is kept in the addressdutydelete row with id '999'.
        assertEquals(deleted, Host.column("select updated from addressdutydelete where id = '999'"));
    }

    @Test
    public void serverFaultsDoNotStopTheStart() throws Exception {
        // the lists' token refused: the answers are no lists, and the start goes on to the main screen
        List<String> tokens = ReflectionHelpers.getStaticField(ReplacementServer.class, "TOKENS");
        // TOKENS is the server's static token list; swapping this entry makes the server refuse
        // the lists' requests during the login.
        tokens.set(tokens.indexOf("YOUR_API_TOKEN"), "revoked");
        Device device;
        try {
            device = Host.loggedIn();
        } finally {
            // The finally puts the token back even if the login throws, so the changed static list
            // is not left for later requests.
            tokens.set(tokens.indexOf("revoked"), "YOUR_API_TOKEN");
        }
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("", Host.column("select id from addressduty"));

        // null sort values: an officer's read as 0, a preacher's fails that list, which comes again later
        Host.addRow(data, "address_duty", "2005", "101", "", "", "", "", "", "집사", "서리집사", "F", "문집사", "서울", "1", "null",
                "", "", "", "", "", "2026-04-01 11:00:00", "1", "1", "2", "5", "null", "null");
        Host.addRow(data, "address_preacher", "1004", "", "", "3", "새전도", "", "", "", "", "101", "서울", "서울",
                "2026-04-01 10:00:00", "1", "전도사", "전도사", "null", "2020-03-01");
        String screen = device.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(screen, screen.contains("toast: 데이터를 모두 받지 못했습니다."));
        assertEquals(MainActivity.class, device.top().getClass());
        // Both sort columns of 2005 hold 0, so its null values were stored as 0 and the row was
        // kept.
        assertEquals("0:0", Host.column("select insort || ':' || group_sort_num from addressduty where id = '2005'"));
        // No preacher row is stored at all, since this device's first sync got no lists and the
        // preacher list fails again here.
        assertEquals("", Host.column("select mid from addresspreacher"));
    }

    @Test
    public void mobileDataAsksBeforeDownloading() throws Exception {
        Device device = Host.atLogin("pass1234");
        device.network("mobile");
        // On mobile data the login tap shows a 3G/LTE dialog before any download.
        assertTrue(device.command("tap 로그인").contains("3G/LTE 상태입니다."));
        device.command("dialog 취소");
        // Cancelling still reaches MainActivity, but the duty table stays empty.
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("", Host.column("select id from addressduty"));

        // The next start from the splash asks again, and confirming downloads all four duty rows.
        assertTrue(device.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).contains("3G/LTE 상태입니다."));
        device.command("dialog 확인");
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("2001,2002,2003,2004", Host.column("select id from addressduty order by id"));
    }

    @Test
    public void deepLinkOpensThePersonOverMain() throws Exception {
        Device device = Host.loggedIn();
        // type=3 carries a duty id (2001 is in addressduty); type=2 in the second link carries a
        // preacher mid (1001 is in addresspreacher).
        String screen = device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("addressduty://kakaolink?type=3&uid=2001")));
        assertEquals(SubDetailActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[name_kr] 최장로"));
        // The entry just below the top must be MainActivity, so the detail opens over the main
        // screen.
        assertEquals(MainActivity.class, device.stack.get(device.stack.size() - 2).get().getClass());
        // The opened person's name is also stored as searchText.
        assertEquals("최장로", Host.pref("searchText"));

        screen = device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("addressduty://kakaolink?type=2&uid=1001")));
        assertTrue(screen, screen.contains("[name_kr] 김목사"));
        assertEquals("김목사", Host.pref("searchText"));
    }
}
