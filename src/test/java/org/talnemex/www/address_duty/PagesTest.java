/*
 * Tests the church page, the officer and preacher pages, the map and the message screen. Most
 * tests reach them as a user would, by logging in, searching and tapping a result row. The adapter
 * test drives OfficersHandbookAdapter directly with hand-made items. Checks read the screen text,
 * the intents handed to other apps, the extras of the opened activities and the replacement
 * server's received messages.
 */
package org.talnemex.www.address_duty;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.talnemex.www.address_duty.activities.MapViewActivity;
import org.talnemex.www.address_duty.activities.MessageActivity;
import org.talnemex.www.address_duty.activities.SubDetailActivity;
import org.talnemex.www.address_duty.activities.SubListActivity;
import org.talnemex.www.address_duty.adapters.OfficersHandbookAdapter;
import org.talnemex.www.address_duty.models.OfficersHandbookItem;
import org.talnemex.www.address_duty.utils.Icon_Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import device.Device;
import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Church page, person page, map, message. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends Host {
    /**
     * Logs in, searches for the query and taps the row labelled row, leaving the device on the
     * page that tap opens.
     */
    Device open(String query, String row) throws Exception {
        Device device = Host.loggedIn();
        device.command("type searchText " + query);
        device.command("tap searchButton");
        device.command("tap " + row);
        return device;
    }

    /**
     * The church page header shows name, address, homepage and phone rows. Tapping the address,
     * the homepage or a number hands a VIEW or DIAL intent to another app.
     */
    @Test
    public void churchPageListsAndHandsOn() throws Exception {
        Device device = open("서울", "서울");
        String screen = device.settle();
        assertEquals(SubListActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[mytext] 서울교회"));
        assertTrue(screen, screen.contains("[address] 04524 서울시 중구 세종대로 1"));
        assertTrue(screen, screen.contains("[homepage] seoul.church.example"));
        assertTrue(screen, screen.contains("[partname] 목양실\n  [phone1img] 전화\n  [tel1] 02-222-3333\nrow"));
        assertTrue(device.command("tap address").contains("to another app: android.intent.action.VIEW http://map.church.example/?chId=101"));
        assertTrue(device.command("tap homepage").contains("to another app: android.intent.action.VIEW http://seoul.church.example"));
        // The dial URI drops the dashes: 02-123-4568 becomes tel:021234568.
        assertTrue(device.command("tap 02-123-4568").contains("to another app: android.intent.action.DIAL tel:021234568"));

        // Scrolling brings up the people sections, preachers and then officers, each row with a
        // photo and a name.
        screen = device.command("scroll subListView 4");
        assertTrue(screen, screen.contains("[category] 전도인\n  [cnt] 1\nrow 5:\n  [img] (image) 사진\n  [name] 김목사"));
        assertTrue(screen, screen.contains("[category] 임원\n  [cnt] 2\nrow 7:\n  [img] (image) 사진\n  [name] 최장로"));
        assertFalse(screen, screen.contains("박은퇴"));
        device.command("tap 최장로");
        // Tapping an officer row opens its page with the row id as "id".
        assertEquals("2001", device.top().getIntent().getStringExtra("id"));
        device.command("back");
        device.command("scroll subListView 4");
        // fab2 brings the list back to the top, so row 0 shows again.
        assertTrue(device.command("tap fab2").contains("row 0:"));

        // map_name opens MapViewActivity with the church name and the latitude as string extras.
        device.command("tap map_name");
        assertEquals(MapViewActivity.class, device.top().getClass());
        assertEquals("서울", device.top().getIntent().getStringExtra("name"));
        assertEquals("37.5665", device.top().getIntent().getStringExtra("lat"));
        device.command("back");
        // The back icon closes the church page.
        device.command("tap back_icon");
        assertFalse(device.top() instanceof SubListActivity);
    }

    /**
     * A reused row view keeps the visibility an earlier row left on it, so getView must set each
     * part both ways. A row that hid its second phone and fax must show them again when it is
     * reused for a row that has them.
     */
    @Test
    public void reusedRowsShowWhatAnEarlierRowHid() {
        // Type 5 items are phone rows and type 4 are address rows. In these items both "" and
        // "null" count as absent, so item 0 hides the second phone and fax, and item 2 hides the
        // address block.
        ArrayList<OfficersHandbookItem> items = new ArrayList<>(Arrays.asList(
                new OfficersHandbookItem(5, "사무실", "02-1", "", "null"),
                new OfficersHandbookItem(5, "교육관", "02-2", "02-3", "02-4"),
                new OfficersHandbookItem(4, "082", "부산", "null", "", "", "1", "2", "102"),
                new OfficersHandbookItem(4, "082", "서울", "04524", "서울시", "http://a.example", "1", "2", "101")));
        // an empty font cache: the adapter's own context loads the icon font
        ReflectionHelpers.setStaticField(Icon_Manager.class, "cached_icons", new Hashtable<String, Typeface>());
        OfficersHandbookAdapter adapter = new OfficersHandbookAdapter(RuntimeEnvironment.getApplication(), items);
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
        View phone = adapter.getView(0, null, parent);
        assertEquals(View.GONE, phone.findViewById(R.id.phone2LL).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.faxLL).getVisibility());
        // Passing the earlier view as convertView makes the adapter reuse it.
        adapter.getView(1, phone, parent);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.phone2LL).getVisibility());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.faxLL).getVisibility());
        View address = adapter.getView(2, null, parent);
        assertEquals(View.GONE, address.findViewById(R.id.addressLL).getVisibility());
        adapter.getView(3, address, parent);
        assertEquals(View.VISIBLE, address.findViewById(R.id.addressLL).getVisibility());
        assertEquals(View.VISIBLE, address.findViewById(R.id.homepageLL).getVisibility());
    }

    @Test
    public void officerPageHandsOnAndShowsTheLargePhoto() throws Exception {
        Device device = open("최장로", "최장로");
        device.command("back");
        // Refreshing photos first gives the officer a local photo to fall back on.
        device.command("menu action_settings2");
        device.command("tap 최장로");
        String screen = device.settle();
        assertEquals(SubDetailActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[name_kr] 최장로\n[duty_title] 시무장로\n[chname] 서울\n[duty_level] 당회\n[dtitle] 장로"));
        assertFalse(screen, screen.contains("[home]"));
        assertTrue(device.command("tap mobile").contains("to another app: android.intent.action.DIAL tel:01022223333"));
        assertTrue(device.command("tap email").contains("to another app: android.intent.action.SENDTO mailto:choi@church-mail.example"));
        screen = device.command("tap kakao_linearLayout");
        // The share link carries the row id with type 3 for an officer, and type 2 for a preacher
        // below.
        assertTrue(screen, screen.contains("uid=2001&type=3") && screen.contains("최장로 시무장로  010-2222-3333"));

        // On wifi the icon shows the large server photo, 96 pixels wide. On mobile a data warning
        // dialog comes first, and confirming loads the same photo.
        device.command("tap icon");
        assertEquals(96, photoWidth(device));
        device.command("back");
        device.network("mobile");
        assertTrue(device.command("tap icon").contains("3G/LTE 상태입니다."));
        device.command("dialog 확인");
        assertEquals(96, photoWidth(device));
        device.command("back");
        // no large photo on the server: the local one
        device.network("wifi");
        // With the large photo gone from the server, the local 32-pixel photo is shown instead.
        new File(data, "photos/large/500_d2001.png").delete();
        device.command("tap icon");
        assertEquals(32, photoWidth(device));
        device.command("back");

        device.command("tap chname2");
        assertEquals(SubListActivity.class, device.top().getClass());
        assertEquals("101", device.top().getIntent().getStringExtra("chId"));
    }

    /**
     * The bitmap width tells the large server photo from the local one.
     */
    int photoWidth(Device device) {
        return ((BitmapDrawable) ((ImageView) device.find("image", false)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void preacherPageHidesEmptyFields() throws Exception {
        Device device = open("이전도", "이전도");
        String screen = device.settle();
        assertEquals(SubDetailActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[name_kr] 이전도\n[duty_title] 전도사\n[chname] 부산\n[dtitle] 전도사"));
        assertTrue(screen, screen.contains("[home] 051-234-5678"));
        // Fields this preacher lacks are hidden entirely, so no labelled view for them appears on
        // screen.
        assertFalse(screen, screen.contains("[mobile]") || screen.contains("[email]") || screen.contains("[ksm_id]") || screen.contains("[duty_level]"));
        assertTrue(device.command("tap kakao_linearLayout").contains("uid=1002&type=2"));
    }

    @Test
    public void mapMarksThePickedChurchesAndSelectsTheNamedOne() throws Exception {
        Device device = Host.loggedIn();
        // Starting with a name and coordinates centres the map there at level 3. Marked churches
        // are listed with "*" on the selected one, and the title and description show it.
        String screen = device.command("start MapViewActivity name=부산 lat=35.1796 lng=129.0756");
        assertTrue(screen, screen.contains("level 3 @ 35.1796,129.0756\n- 서울교회\n* 부산교회\n- 대전교회\n[title] 부산교회\n[desc] 부산시 중구 중앙대로 2"));
        assertFalse(screen, screen.contains("광주"));
        // button1 zooms to level 2 and button2 back to 3.
        assertTrue(device.command("tap button1").contains("[level] 2"));
        assertTrue(device.command("tap button2").contains("[level] 3"));
        // button3 redraws the markers, and the named church stays selected.
        screen = device.command("tap button3");
        assertTrue(screen, screen.contains("- 부산교회\n- 대전교회\n* 부산교회\n[title] 부산교회"));
    }

    @Test
    public void messageReachesTheServer() throws Exception {
        // Tapping the officer's ksm_id opens MessageActivity for that member.
        Device device = open("최장로", "최장로");
        device.command("tap ksm_id");
        assertEquals(MessageActivity.class, device.top().getClass());
        assertTrue(device.command("tap 보내기").contains("toast: 메시지를 입력해 주세요!"));
        device.command("type message 안녕하세요 장로님");
        String screen = device.command("tap 보내기");
        assertTrue(screen, screen.contains("toast: 메시지를 보냈습니다."));
        assertEquals(SubDetailActivity.class, device.top().getClass());
        // The server records sender, recipient and text, separated by tabs. The recipient is the
        // officer's ksm id, not the row id.
        assertTrue(ReplacementServer.messages.contains("kimpastor\tchoi\t안녕하세요 장로님"));
    }
}
