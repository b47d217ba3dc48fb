/*
 * Tests the file picker, the info fragment, the circle progress dialog and the zip helpers on
 * their own under Robolectric, without a login. Host gives each test a fresh copy of the server
 * data. The zip test starts the replacement server, which serves the profile archive the helpers
 * download.
 */
package org.talnemex.www.address_duty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talnemex.www.address_duty.activities.FilePath;
import org.talnemex.www.address_duty.fragments.InfoFragment;
import org.talnemex.www.address_duty.utils.CustomCircleProgressDialog;
import org.talnemex.www.address_duty.utils.RequestHttpURLConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import device.Device;
import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file picker and the library pieces. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends Host {
    /**
     * Makes a file under FilePath.dir before the picker starts, then walks into docs, back up,
     * into docs again, and picks the file. The picker must finish with RESULT_OK and the file's
     * absolute path in the "path" extra.
     */
    @Test
    public void filePickerBrowsesFromRootAndReturnsAFile() throws Exception {
        File file = new File(FilePath.dir, "docs/a.txt");
        file.getParentFile().mkdirs();
        file.createNewFile();
        Device device = new Device();
        String screen = device.start(new Intent().setClassName("org.talnemex.www.address_duty", FilePath.class.getName()));
        assertTrue(screen, screen.contains("[showCurrentPath] 위치> " + FilePath.dir + "\n"));
        // At the root the picker shows no up row.
        assertFalse(screen, screen.contains("상위로"));
        // Inside a folder, row 0 is always the up entry and the folder's files follow it.
        assertTrue(device.command("tap docs").contains("row 0:\n  상위로\nrow 1:\n  a.txt"));
        // Going up returns to the root, where the up row is gone again.
        assertFalse(device.command("tap 상위로").contains("상위로"));
        device.command("tap docs");
        // The picker is captured before the tap, because finishing takes it off the top.
        Activity picker = device.top();
        device.command("tap a.txt");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    /**
     * Adds an InfoFragment to a bare activity and checks that its first child view shows the app
     * name. It then checks that the circle progress dialog can be shown.
     */
    @Test
    public void infoFragmentAndCircleProgressShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InfoFragment info = new InfoFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, info).commitNow();
        assertEquals(activity.getString(R.string.app_name), ((TextView) ((android.view.ViewGroup) info.getView()).getChildAt(0)).getText());
        Dialog progress = new CustomCircleProgressDialog(activity);
        progress.show();
        assertTrue(progress.isShowing());
    }

    /**
     * downloadZipFile saves the archive and unpacks it into a folder named after it without
     * ".zip", here list_profile with duty and preacher subfolders.
     */
    @Test
    public void zipHelpersDownloadAndUnpack() throws Exception {
        ReplacementServer.start();
        File dir = folder.newFolder("zips");
        String zip = dir + "/list_profile.zip";
        new RequestHttpURLConnection().downloadZipFile("https://static.mission-notes.example/upload/address/list_profile.zip", zip);
        assertTrue(new File(dir, "list_profile/duty/100_d2001.png").isFile());
        assertTrue(new File(dir, "list_profile/preacher/p1001_100.png").isFile());

        // extractZipFiles takes an explicit target folder and reports success as true.
        assertTrue(RequestHttpURLConnection.extractZipFiles(zip, dir + "/other"));
        assertTrue(new File(dir, "other/duty/100_d2004.png").isFile());
        // unpackZip takes no target and unpacks beside the archive, so its files land directly
        // under dir.
        assertTrue(new RequestHttpURLConnection().unpackZip(zip));
        assertTrue(new File(dir, "preacher/p1002_100.png").isFile());

        // an archive with no entries for its folders
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dir + "/flat.zip"))) {
            // There is only a file entry and no entry for the duty folder, so the extractor has to
            // create the parent folders itself.
            out.putNextEntry(new ZipEntry("duty/a.png"));
            out.write(1);
        }
        assertTrue(RequestHttpURLConnection.extractZipFiles(dir + "/flat.zip", dir + "/flat"));
        assertTrue(new File(dir, "flat/duty/a.png").isFile());
    }
}
