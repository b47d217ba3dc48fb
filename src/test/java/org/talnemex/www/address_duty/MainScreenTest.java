/*
 * Tests the main screen after a real login: the search box and its rules, the drawer counts,
 * rebuilding the local tables from the server, refreshing profile photos, and sharing. Each test
 * starts from Host.loggedIn, so the first sync has already filled the database from the fresh
 * server data. Later steps change that data with Host.addRow or by deleting files, then check the
 * screen text, the database rows and the toolbar icon.
 */
package org.talnemex.www.address_duty;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talnemex.www.address_duty.activities.MainActivity;
import org.talnemex.www.address_duty.activities.ReInstallPopupActivity;
import org.talnemex.www.address_duty.activities.SubDetailActivity;
import org.talnemex.www.address_duty.activities.SubListActivity;
import org.talnemex.www.address_duty.utils.Utils;

import java.io.File;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, drawer, rebuild all data, refresh profile photos, share the app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {
    /**
     * Types the text into the search field and taps the button, returning the screen text the tap
     * produced.
     */
    String search(Device device, String text) throws Exception {
        device.command("type searchText " + text);
        return device.command("tap searchButton");
    }

    /**
     * Results come in sections, each with a category and a count. Tapping a church opens
     * SubListActivity with its "chId", a preacher passes "mid", and an officer opens
     * SubDetailActivity with "id".
     */
    @Test
    public void searchListsSectionsAndOpensPages() throws Exception {
        Device device = Host.loggedIn();
        String screen = search(device, "서울교회");
        assertTrue(screen, screen.contains("[category] 교회\n  [cnt] 1\nrow 2:\n  [churchname] 서울"));
        device.command("tap 서울");
        assertEquals(SubListActivity.class, device.top().getClass());
        assertEquals("101", device.top().getIntent().getStringExtra("chId"));
        device.command("back");

        search(device, "김목사");
        device.command("tap 김목사");
        assertEquals("1001", device.top().getIntent().getStringExtra("mid"));
        device.command("back");
        search(device, "최장로");
        device.command("tap 최장로");
        assertEquals(SubDetailActivity.class, device.top().getClass());
        assertEquals("2001", device.top().getIntent().getStringExtra("id"));
        device.command("back");

        // the last query comes back on the next start
        screen = device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "1"));
        // The restarted screen refills the field with the last query and runs it again.
        assertTrue(screen, screen.contains("[searchText] field: 최장로\n"));
        assertTrue(screen, screen.contains("[name] 최장로"));
    }

    @Test
    public void searchRules() throws Exception {
        Device device = Host.loggedIn();
        // one word: names in every section; a church with security '1' stays hidden
        String screen = search(device, "장로");
        // The one word matches two officer rows, so that section shows a count of 2.
        assertTrue(screen, screen.contains("[category] 임원\n  [cnt] 2"));
        // The only match for this word is the hidden church, so the search finds nothing.
        assertTrue(search(device, "대전").contains("toast: 검색 내용이 없습니다."));
        // two words: the church's people only, no church rows
        screen = search(device, "부산 이");
        // With two words, the first picks the church and the second filters the names of its
        // people, here one preacher.
        assertTrue(screen, screen.contains("[category] 전도인\n  [cnt] 1") && screen.contains("[name] 이전도"));
        assertFalse(screen, screen.contains("[category] 교회") || screen.contains("[name] 오장로"));
        // a first word under two characters changes nothing
        screen = search(device, "이");
        // The short-query toast appears while the earlier results stay on screen.
        assertTrue(screen, screen.contains("toast: 2글자 이상 검색 가능합니다!") && screen.contains("[name] 이전도"));
        // A two-word query whose church word is one character long is refused with the church-name
        // toast.
        assertTrue(search(device, "이 전도").contains("toast: 교회명을 정확히 입력해 주세요!"));
        ((EditText) device.find("searchText", false)).setText("   ");
        // A field of only spaces is refused like an empty church name.
        assertTrue(device.command("tap searchButton").contains("toast: 교회명을 정확히 입력해 주세요!"));
    }

    /**
     * The drawer shows the preacher and duty counts and the data time. Back closes the drawer
     * first, and a second Back leaves the app with no activity left.
     */
    @Test
    public void drawerShowsCountsAndBackClosesItFirst() throws Exception {
        Device device = Host.loggedIn();
        String screen = device.command("drawer");
        assertTrue(screen, screen.contains("[preachCNT] 2\n[dutyCNT] 4\n[ymd] " + Host.pref("data_time") + " 기준"));
        assertFalse(device.command("back").contains("[preachCNT]"));
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(device.command("back").startsWith("(no activity)"));

        // Counts come from preferences and are shown with thousands separators, so 1234567 shows
        // as 1,234,567. A data_time of "00" shows the no-update line instead of a date.
        Utils.setStringPref(RuntimeEnvironment.getApplication(), "count_duty", "1234567");
        Utils.setStringPref(RuntimeEnvironment.getApplication(), "data_time", "00");
        screen = device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "1"));
        device.command("drawer");
        assertTrue(screen, device.command("drawer").contains("[dutyCNT] 1,234,567\n[ymd]  업데이트 내용입 없습니다!"));
    }

    @Test
    public void rebuildRefillsTablesAndCancelChangesNothing() throws Exception {
        Device device = Host.loggedIn();
        // Appends row 2005 of church 101 as one tab-separated line of address_duty.tsv, with the
        // cells in the server table's column order.
        Host.addRow(data, "address_duty", "2005", "101", "", "", "", "", "", "집사", "서리집사", "F", "문집사", "서울", "1", "null",
                "", "", "", "", "", "2026-04-01 11:00:00", "1", "1", "2", "5", "5", "5");
        device.command("drawer");
        device.command("tap reinstall_button");
        Activity popup = device.top();
        device.command("tap 취소");
        // The popup's "result" extra tells how it closed; Cancel and Back give different texts.
        assertEquals("Close Popup # mOnCancle", shadowOf(popup).getResultIntent().getStringExtra("result"));
        // Cancel left the local table with the four rows from the first sync.
        assertEquals("2001,2002,2003,2004", Host.column("select id from addressduty order by id"));
        assertEquals(View.VISIBLE, device.find("reinstall_button", false).getVisibility());

        device.command("tap reinstall_button");
        popup = device.top();
        device.command("back");
        assertEquals("Close Popup # onBackPressed", shadowOf(popup).getResultIntent().getStringExtra("result"));

        device.command("tap reinstall_button");
        popup = device.top();
        assertEquals(ReInstallPopupActivity.class, popup.getClass());
        // Confirm reloads the list from the server and reports SUCCESS. The new row arrives, and
        // the drawer count follows to 5.
        String screen = device.command("tap 확인");
        assertEquals("SUCCESS", shadowOf(popup).getResultIntent().getStringExtra("result"));
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("2001,2002,2003,2004,2005", Host.column("select id from addressduty order by id"));
        assertTrue(screen, screen.contains("[dutyCNT] 5"));
        assertEquals(View.VISIBLE, device.find("reinstall_button", false).getVisibility());
        // After a rebuild the toolbar shows the same icon the photo test sees while photos are
        // still pending.
        assertIcon(device, R.drawable.replace_icon_23);

        // a list the server can't give: no success, the popup stays until Back
        new File(data, "address_duty.tsv").delete();
        device.command("tap reinstall_button");
        popup = device.top();
        device.command("tap 확인");
        // On failure the popup stays on top and sets no result until Back.
        assertEquals(ReInstallPopupActivity.class, device.top().getClass());
        device.command("back");
        assertEquals("Close Popup # onBackPressed", shadowOf(popup).getResultIntent().getStringExtra("result"));
    }

    /**
     * Compares ConstantState values, because each getDrawable call returns a new Drawable while
     * drawables from one resource share their ConstantState.
     */
    void assertIcon(Device device, int drawable) {
        MenuItem item = Device.first(device.top().getWindow().getDecorView(), Toolbar.class).getMenu().getItem(0);
        assertEquals(device.top().getResources().getDrawable(drawable).getConstantState(), item.getIcon().getConstantState());
    }

    /**
     * Refresh downloads the photo archive into zipFile, unpacks it, deletes the zip, and marks
     * img_in_d "o" on each row whose photo arrived. The icon then turns to boolloon.
     */
    @Test
    public void refreshLoadsAllPhotosThenSingleOnes() throws Exception {
        Device device = Host.loggedIn();
        assertIcon(device, R.drawable.replace_icon_23);
        device.command("menu action_settings2");
        String root = Utils.getRootDirPath(RuntimeEnvironment.getApplication()) + "/Android2/data/officershandbook";
        assertTrue(new File(root + "/zipFile/duty/100_d2001.png").isFile());
        assertTrue(new File(root + "/zipFile/preacher/p1001_100.png").isFile());
        assertFalse(new File(root + "/zipFile.zip").exists());
        // Rows with no photo in the archive, such as 1003 and 2003, stay unmarked.
        assertEquals("1001:o,1002:o,1003:", Host.column("select mid || ':' || img_in_d from addresspreacher order by mid"));
        assertEquals("2001:o,2002:o,2003:,2004:o", Host.column("select id || ':' || img_in_d from addressduty order by id"));
        assertIcon(device, R.drawable.boolloon);

        // one new row pending: fetched alone
        Host.addRow(data, "address_duty", "2006", "102", "https://static1.example/upload/member/duty/100_d2001.png", "", "", "", "",
                "집사", "서리집사", "M", "강집사", "부산", "1", "null", "", "", "", "", "", "2026-05-01 11:00:00", "1", "1", "2", "6", "6", "6");
        // The new row's URL names this file, so deleting it shows whether the single fetch brings
        // it back.
        new File(root + "/zipFile/duty/100_d2001.png").delete();
        // Starting through SplashActivity syncs row 2006 in with an empty img_in_d.
        device.start(new Intent(RuntimeEnvironment.getApplication(), org.talnemex.www.address_duty.activities.SplashActivity.class));
        assertEquals("2006:", Host.column("select id || ':' || img_in_d from addressduty where id = '2006'"));
        device.command("menu action_settings2");
        assertEquals("2006:o", Host.column("select id || ':' || img_in_d from addressduty where id = '2006'"));
        assertTrue(new File(root + "/zipFile/duty/100_d2001.png").isFile());
        assertTrue(new File(root + "/zipFile/duty/100_d2002.png").isFile());

        // the archive breaks off and a photo is gone: that row waits, and the icon says so
        for (File photo : new File(root + "/zipFile/preacher").listFiles()) {
            photo.delete();
        }
        // Removing the server photo leaves nothing to fetch for row 2001 or for row 2006, whose
        // URL names the same file.
        new File(data, "photos/duty/100_d2001.png").delete();
        new File(data, "photos/duty/broken").mkdir();
        device.command("menu action_settings2");
        // Rows whose photo could not be fetched lose their mark, 2001 and 2006, while the others
        // keep "o".
        assertEquals("2001:,2002:o,2003:,2004:o,2006:", Host.column("select id || ':' || img_in_d from addressduty order by id"));
        assertIcon(device, R.drawable.replace_icon_23);

        device.network("off");
        // The offline refresh toast ends with a period, unlike the share toast below, which ends
        // with "!".
        assertTrue(device.command("menu action_settings2").contains("toast: 인터넷이 꺼져 있습니다."));
    }

    @Test
    public void shareHandsTheFeedOn() throws Exception {
        Device device = Host.loggedIn();
        String screen = device.command("menu action_settings3");
        assertTrue(screen, screen.contains("to another app: android.intent.action.SEND android.intent.extra.TEXT=임원수첩 / 한빛모임"));
        assertTrue(screen, screen.contains("(android: key1=value1)"));
        device.network("off");
        assertTrue(device.command("menu action_settings3").contains("toast: 인터넷이 꺼져 있습니다!"));
    }
}
