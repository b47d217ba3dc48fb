package org.talnemex.www.address_duty;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import device.Device;
import server.ReplacementServer;

/**
 * The tests' base: each test gets a fresh copy of the server's data; helpers for a device logged in
 * through the UI, and for queries.
 */
abstract class Host {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File data;

    /** Points the replacement server at a copy of stubs/data, so a test may change it. */
    @Before
    public void freshData() throws IOException {
        Path from = new File("stubs/data").toPath(), to = folder.newFolder("data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        data = to.toFile();
        ReplacementServer.data = data;
    }

    static void addRow(File data, String table, String... cells) throws IOException {
        Files.write(new File(data, table + ".tsv").toPath(), (String.join("\t", cells) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
    }

    /** Launches the app, grants the permission and types kimpastor and the password. */
    static Device atLogin(String password) throws Exception {
        Device device = new Device();
        device.launch();
        device.command("grant");
        device.command("type ksm_id kimpastor");
        device.command("type password " + password);
        return device;
    }

    /** Logs in as kimpastor; the first sync runs. */
    static Device loggedIn() throws Exception {
        Device device = atLogin("pass1234");
        device.command("tap 로그인");
        return device;
    }

    static SQLiteDatabase db() {
        return DBHandler.openDB(RuntimeEnvironment.getApplication()).getReadableDB();
    }

    /** The first column of the query's rows, joined with ",". */
    static String column(String sql, String... args) {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                out.append(out.length() == 0 ? "" : ",").append(cursor.getString(0));
            }
        }
        return out.toString();
    }

    static String pref(String key) {
        return Utils.getStringPref(RuntimeEnvironment.getApplication(), key, null);
    }
}
