/*
 * Hosts the app's search screen inside a navigation drawer, shows the stored data counts in the
 * drawer header, and keeps a local SQLite record of profile images in step with two image folders
 * on storage. A launch intent with type "2" or "3" is forwarded to SubDetailActivity before the
 * normal screen is built. onCreateOptionsMenu opens the database and sets the first action icon,
 * so every method that queries `db` or changes `menu` depends on it having run. The refresh menu
 * item starts RefreshLoad22, which may download and unpack a zip of images, then marks rows whose
 * file exists and fetches the rest one by one. After that it sets the icon from the count of rows
 * still without an image and swaps in a fresh SearchFragment.
 */
package org.talnemex.www.address_duty.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.fragments.SearchFragment;
import org.talnemex.www.address_duty.utils.CustomProgressDialog;
import org.talnemex.www.address_duty.utils.RequestHttpURLConnection;
import org.talnemex.www.address_duty.utils.Utils;
import org.json.JSONArray;

/**
 * Implements the drawer listener so taps on drawer items arrive in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Menu menu;
    MenuItem item;
    AsyncTask asyncTask;
    private MenuItem mProfileMenuItem;
    boolean isRoading2 = true;
    /**
     * Shared by every refresh; downSingleImgAndUpdate uses it to fetch a single bitmap.
     */
    RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
    /**
     * Built in onCreate with grouping, so infoUpdate shows 12345 as "12,345".
     */
    DecimalFormat format;
    TextView preachCNT, dutyCNT, ymd;
    ImageView reinstall;
    String ad_delete;

    DBHandler dbHandler;
    /**
     * Null until onCreateOptionsMenu opens it; query_results2 and every query in RefreshLoad22
     * read this handle.
     */
    SQLiteDatabase db;

    /**
     * A new dialog is created for each refresh in onPreExecute and dismissed in onPostExecute.
     */
    CustomProgressDialog customProgressDialog;

    int r1, r2, r3, r4, r5;
    Animation fab_open, fab_close;

    FloatingActionButton fab;
    /**
     * The fab, the drawer-open handler and replaceListView all go through this field, so after a
     * refresh they reach the new fragment.
     */
    SearchFragment sf;
    FragmentManager manager;

    int hab;

    int address_preacher_length, address_duty_length, address_duty_delete_length, address_preacher_if_count, address_duty_if_count, address_duty_delete_if_count, phone_church_length, address_church_length;
    JSONArray address_preacher_array, address_duty_delete_array, address_duty_array, phone_church_array, address_church_array;
    SpannableString s;

    /**
     * Builds the screen, and when the launch intent asks for a detail view it first starts
     * SubDetailActivity while still finishing its own setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // The launching intent must carry a "type" string; getStringExtra returns null without it
        // and equals would then throw. Any value other than "2" or "3" skips the forward.
        if (type.equals("2") || type.equals("3") ) {
            String idmid= intent.getStringExtra("gubun_id");
            Utils.setStringPref(this, "searchText", intent.getStringExtra("searchText"));

            Intent intents = new Intent(this, SubDetailActivity.class);
            // The detail screen receives type as an int, and "3" passes the value under "id" while
            // "2" passes it under "mid".
            intents.putExtra("type", Integer.parseInt(type));
            if (type.equals("3")) {
                intents.putExtra("id", idmid);
            }
            if (type.equals("2")) {
                intents.putExtra("mid", idmid);
            }
            // NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses an existing SubDetailActivity on top
            // of the task instead of stacking another copy.
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intents);
        }

        // The same replace into content_main is repeated by RefreshLoad22.replaceListView to
        // reload the list after a refresh.
        sf = new SearchFragment();
        manager = getFragmentManager();
        FragmentTransaction fragTrans = manager.beginTransaction().replace(R.id.content_main, sf);
        fragTrans.commit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);
        // Tapping the fab scrolls the current fragment's list back to its top.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sf.resetListViewTop();
            }
        });

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Hides the fragment's soft keyboard each time the drawer opens, so it does not stay over
        // the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                sf.hideKeyboard();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //drawerbar UI
        preachCNT = navigationView.findViewById(R.id.preachCNT);
        dutyCNT = navigationView.findViewById(R.id.dutyCNT);
        ymd = navigationView.findViewById(R.id.ymd);
        reinstall = navigationView.findViewById(R.id.reinstall_button);

        // Must be set before infoUpdate, which formats the counts with it.
        format = new DecimalFormat("###,###");
        infoUpdate();

        //IconTint
        Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_black_24dp);
        drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black)); //Title 컬러

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        // The reinstall button only opens the confirmation popup when the network state is not
        // "lose". The popup result comes back to onActivityResult with request code 1.
        reinstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.internet.netWorkConnectState(MainActivity.this).equals("lose")) {
                    Toast.makeText(MainActivity.this, "인터넷이 꺼져 있습니다.", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MainActivity.this, ReInstallPopupActivity.class);
                    intent.putExtra("data", "임원수첩 정보를 갱신합니다.\n'확인' 클릭시 데이터가 다운되며\n요금제에 따라 금액이 발생합니다.");
                    startActivityForResult(intent, 1);
                    // The button stays hidden while the popup is open; only request 1 returning
                    // RESULT_OK shows it again.
                    reinstall.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the drawer header from preferences. A missing "data_time" falls back to "00", which
     * selects the no-update message instead of the date text.
     */
    private void infoUpdate() {
        String data_time = Utils.getStringPref(getApplicationContext(), "data_time", "00");
        ymd.setText(data_time.equals("00") ? " 업데이트 내용입 없습니다!" : data_time + " 기준");

        // The counts are stored as strings and parsed to Long, so a missing preference shows as
        // "0". A non-numeric value would throw NumberFormatException here.
        Long cntPreach = Long.parseLong(Utils.getStringPref(getApplicationContext(), "count_preacher", "0"));
        preachCNT.setText(format.format(cntPreach));

        Long cntDuty = Long.parseLong(Utils.getStringPref(getApplicationContext(), "count_duty", "0"));
        dutyCNT.setText(format.format(cntDuty));
    }

    /**
     * Handles the reinstall popup: when it reports "SUCCESS", the drawer counts are refreshed and
     * the first action icon is chosen from the folders and the database.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String back_data = data.getStringExtra("result"); //result 데이터
            Log.e("MainActivity ## onActivityResult", "result -> " + back_data);
            if("SUCCESS".equals(back_data)) {
                infoUpdate();
                // With 0 files in both folders the icon is set to replace_icon_23. With files
                // present, any pending row gives the same icon, and none gives the boolloon icon.
                // For example, 500 files and 3 pending rows give replace_icon_23.
                int cnt = returnDirImgVerification();
                if(cnt == 0) {
                    updateMenuTitles();//이미지 DB 업데이트
                } else if (query_results2() > 0) { //DB와 DirImg 카운트가 일치하지 않으면...
                    updateMenuTitles();//이미지 DB 업데이트
                } else {
                    no_updateMenuTitles();//흰색
                }
            }
            // Restored whenever the popup returns RESULT_OK, whether or not the result was
            // "SUCCESS".
            reinstall.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 인터넷 연결과 앱아이템 새로고침에서 카운트 쿼리
     * */
    public int query_results2() {
        // Counts rows that still have no local image: empty path, img_in_d not yet 'o', and
        // enabled (duty rows also count when gCode is '0'). The same filters are used by
        // RefreshLoad22.query_results, so both agree on what is pending.
        Cursor results_preacher = db.rawQuery("select img, mid  from addresspreacher where path = '' and img_in_d  = '' and enable = '1'", null);
        Cursor results_duty = db.rawQuery("select img, id  from addressduty where path = '' and img_in_d  = '' and (gCode = '0'  or enable = '1')", null);
        int imgcnt_preacher = results_preacher.getCount();
        int imgcnt_duty = results_duty.getCount();
        results_preacher.close();
        results_duty.close();
        Log.e("splash-last", "imgcnt_preacher-->" + imgcnt_preacher + ", imgcnt_duty-> " + imgcnt_duty);

        return (imgcnt_preacher + imgcnt_duty);
    }
    
    /*
    * 인터넷 연결과 앱아이템 새로고침에서 디렉토리 내부 이미지 파일 개수 확인
    * */
    public int returnDirImgVerification() {
        // Returns the total number of entries in the duty and preacher image folders; a folder
        // that does not exist adds 0.
        int duty_cnt = 0, preacher_cnt = 0;
        File dutyDir = new File(Utils.getRootDirPath(getApplicationContext()) +
                "/Android2/data/officershandbook" + "/zipFile/duty");
        if (dutyDir.isDirectory()) {
            File[] duty_files = dutyDir.listFiles();
            duty_cnt = duty_files.length;
        }

        File preacherDir = new File(Utils.getRootDirPath(getApplicationContext()) +
                "/Android2/data/officershandbook" + "/zipFile/preacher");
        if (preacherDir.isDirectory()) {
            File[] preacher_files = preacherDir.listFiles();
            preacher_cnt = preacher_files.length;
        }
        Log.e("splash-last", "duty_cnt-->" + duty_cnt + ", preacher_cnt-> " + preacher_cnt);

        return duty_cnt+preacher_cnt;
    }

    /**
     * Runs the image refresh off the UI thread. Each helper posts its stage text through
     * runOnUiThread, and percent values go through publishProgress into onProgressUpdate.
     */
    class RefreshLoad22 extends AsyncTask<Void, Integer, Void> {
        /**
         * Opened by query_results, read to the end by db_update, and closed in onPostExecute, so
         * they live across the whole task.
         */
        Cursor results_preacher, results_duty;

        int imgcnt_preacher, imgcnt_duty;
        TextView textView1, textView2, textView3;

        /**
         * These stay 0 when a folder is missing, and 0 is what sends doInBackground into the full
         * reload.
         */
        int duty_cnt = 0;
        int preacher_cnt = 0;

        File[] duty_files, preacher_files;
        File dutyDir, preacherDir;

        /**
         * The zip is stored beside the zipFile folder it unpacks into, as
         * ".../officershandbook/zipFile.zip".
         */
        String pc_updated, destinationFilePath = Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile.zip";
        File zipFile = new File(destinationFilePath);

        MainActivity ma;
        public RefreshLoad22 (MainActivity ma) {
            this.ma = ma;
        }

        @Override
        protected void onPreExecute() {
            // Builds the non-cancelable dialog and grabs its three text views. These views are
            // later updated from runOnUiThread blocks and onProgressUpdate.
            customProgressDialog = new CustomProgressDialog(ma);
            customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            customProgressDialog.setCancelable(false);//백버튼 DIASBLE!!!

            textView1 = customProgressDialog.findViewById(R.id.textView1);
            textView2 = customProgressDialog.findViewById(R.id.textView2);
            textView3 = customProgressDialog.findViewById(R.id.textView3);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Counts the files in the folders and the pending rows before choosing a path. The
            // file arrays filled here are what downloadImgs later deletes.
            dirImgVerification();
            query_results();
            Log.e("MainActivity", "imgcnt_preacher -> " + imgcnt_preacher + ", imgcnt_duty -> " + imgcnt_duty);
            // hab is the number of rows db_update will visit; it also serves as the denominator of
            // its progress.
            int hab = imgcnt_preacher + imgcnt_duty;
            Log.e("MainActivity", "디렉토리 내부이미지 개수 확인 duty_cnt->" + duty_cnt + ", preacher_cnt->" + preacher_cnt + ", hab->" + hab);
            // No pending rows while both folders hold files means nothing needs downloading, so
            // the task goes straight to onPostExecute.
            if (hab == 0 && duty_cnt != 0 && preacher_cnt != 0) { //이미지 카운트가 0이고 폴더내부에 이미지가 존재할 때,
            } else {
                // Full reload when more than 1500 rows are pending or either folder is empty. For
                // example, hab 0 with duty_cnt 0 fails the check above and lands here. hab 20 with
                // 300 duty and 200 preacher files takes the else branch instead.
                if(hab > 1500 || duty_cnt == 0 || preacher_cnt == 0) { //최초 또는 폴더 없음 또는 재설치 했을 경우 Reload AllData From Zip File
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customProgressDialog.show();
                            textView3.setVisibility(View.VISIBLE);
                            textView3.setText("단계확인");

                            textView1.setText("연결확인");
                        }
                    });
                    // The order matters. The unpacked zip replaces the files, clearing the 'o'
                    // marks lets the re-query pick those rows up again, and db_update then marks
                    // each row whose file now exists.
                    downloadImgs("step");
                    update_img_in_d();
                    query_results();
                    db_update("step");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread because it changes the action bar icon, and it
                            // reads the counts that db_update has just committed.
                            photoMenuTitles();
                        }
                    });
                    replaceListView();
                } else {
                    // Incremental path: keeps the existing files and only syncs and downloads the
                    // rows counted as pending.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customProgressDialog.show();
                            textView1.setText("연결확인");
                        }
                    });
                    db_update("");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoMenuTitles();
                        }
                    });
                    replaceListView();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A single percent label is shared by the download, unzip and sync stages; textView3
            // and textView2 name the current stage.
            textView1.setText(values[0]+"%");
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Closes the cursors opened by the last query_results call. They are always set,
            // because doInBackground calls query_results on every path.
            customProgressDialog.dismiss();
            results_preacher.close();
            results_duty.close();
            super.onPostExecute(unused);
        }

        /**
         * Replaces the fragment with a new SearchFragment so the list is rebuilt from the updated
         * database, and repoints sf and manager at it.
         */
        public void replaceListView() { //서치프래그 to 서치프래그
            sf = new SearchFragment();
            manager = getFragmentManager();
            FragmentTransaction fragTrans = manager.beginTransaction().replace(R.id.content_main, sf);
            fragTrans.commit();
        }

        /**
         * Stores the listed file arrays in fields as well as their counts, because downloadImgs
         * deletes exactly these files by index up to duty_cnt and preacher_cnt.
         */
        public void dirImgVerification() {
            dutyDir = new File(Utils.getRootDirPath(getApplicationContext()) +
                    "/Android2/data/officershandbook" + "/zipFile/duty");
            if (dutyDir.isDirectory()) {
                duty_files = dutyDir.listFiles();
                duty_cnt = duty_files.length;
                Log.e("MainActivity", "1111duty_cnt-->" + duty_cnt);
            }

            preacherDir = new File(Utils.getRootDirPath(getApplicationContext()) +
                    "/Android2/data/officershandbook" + "/zipFile/preacher");
            if (preacherDir.isDirectory()) {
                preacher_files = preacherDir.listFiles();
                preacher_cnt = preacher_files.length;
                Log.e("MainActivity", "1111preacher_cnt-->" + preacher_cnt);
            }
        }

        /*
         * 인터넷 상태 체크와 앱아이템 새로고침에서 카운트 쿼리
         * */
        public void query_results() {
            Log.e("MainActivity 순서","22222query_results()");
            // a second call, after the full reload, replaces the first pair
            if (results_preacher != null) {
                results_preacher.close();
                results_duty.close();
            }
            // Same filters as query_results2; the counts are kept in fields for hab and the
            // cursors are left open for db_update to walk.
            results_preacher = db.rawQuery("select img, mid  from addresspreacher where path = '' and img_in_d  = '' and enable = '1'", null);
            imgcnt_preacher = results_preacher.getCount();

            results_duty = db.rawQuery("select img, id  from addressduty where path = '' and img_in_d  = '' and (gCode = '0'  or enable = '1')", null);
            imgcnt_duty = results_duty.getCount();
        }

        /*
         * 경로가 없는 활성 항목의 img_in_d = 'o' 표시를 초기화
         * */
        public void update_img_in_d() {
            // Clears the 'o' mark from enabled rows with no path after a full reload has replaced
            // the files. Those rows then match query_results again and are re-checked against the
            // new files.
            Log.e("MainActivity 순서","22222update_img_in_d()");
            db.beginTransaction();
            db.execSQL("update addressduty set img_in_d = '' where img_in_d = 'o' and path = '' and enable ='1'");
            db.execSQL("update addresspreacher set img_in_d = '' where img_in_d = 'o' and path = '' and enable ='1'");

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        /*
         * 인터넷 연결과 앱아이템 새로고침에서 DB 업데이트 + 이미지(없는 항목) 다운로드
         * */
        public void db_update(String step) {
            // The stage label appears only on the full-reload path, which passes "step"; the
            // incremental path passes "" and shows no stage number.
            String step3 = ("step"==step?"3/3단계 ":"");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView3.setText(step3);
                    textView2.setText("싱크");
                }
            });
            // hab equals the number of rows both cursors yield, so when it is 0 neither loop runs
            // and the division below never happens.
            int hab = imgcnt_preacher + imgcnt_duty;
            int progPercent = 0, dProgress = 0;
            String id, mid, img, pathStr, path;
            // One transaction covers every mark and single download in both loops; the marks
            // become visible only after setTransactionSuccessful and endTransaction.
            db.beginTransaction();
            while (results_preacher.moveToNext()) { //이미지가 있는 항목은 skipped
                mid = results_preacher.getString(results_preacher.getColumnIndex("mid"));
                img = results_preacher.getString(results_preacher.getColumnIndex("img"));
                // Keeps the text from the last "/" onward, slash included, so it can be appended
                // directly to the folder path. For example, ".../p/123.jpg" becomes "/123.jpg".
                int idx = img.lastIndexOf("/"); // "/"의 위치
                pathStr = img.substring(idx);
                path = Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook" + "/zipFile/preacher" + pathStr;

                File file = new File(path);
                // A row whose file is already on disk is marked 'o' without a download, which
                // removes it from the pending counts.
                if (file.exists()) { //파일이 있을 때,
                    String update1 = "update addresspreacher" + " set img_in_d = 'o' where mid = ?";
                    db.execSQL(update1, new Object[]{mid});
                } else { //없을 때,
                    downSingleImgAndUpdate(img, "preacher");
                }

                dProgress++;
                // Progress runs over both loops together. For example, the 3rd of 12 rows gives
                // (3/12)*100 = 25.
                progPercent = (int) (((float) dProgress/hab)*100);
                publishProgress(progPercent);
            }
            // Duty rows are keyed by id rather than mid, and their files are looked for in the
            // duty folder.
            while(results_duty.moveToNext()) {
                id = results_duty.getString(results_duty.getColumnIndex("id"));
                img = results_duty.getString(results_duty.getColumnIndex("img"));
                int idx = img.lastIndexOf("/"); // "/"의 위치
                pathStr = img.substring(idx);
                path = Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook" + "/zipFile/duty" + pathStr;

                File file = new File(path);
                if (file.exists()) { //파일이 있을 때,
                    String update1 = "update addressduty" + " set img_in_d = 'o' where id = ?";
                    db.execSQL(update1, new Object[]{id});
                } else { //없을 때,
                    downSingleImgAndUpdate(img, "duty");
                }

                dProgress++;
                progPercent = (int) (((float) dProgress/hab)*100);
                publishProgress(progPercent);
            }

            // Committing here lets photoMenuTitles, which runs next on the UI thread, see the new
            // marks.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        public void downSingleImgAndUpdate(String img, String dir) {
            // Fetches the image over https, saves it under zipFile/<dir> with the name after the
            // last "/", and marks rows only once the saved file exists.
            Bitmap bitmap = requestHttpURLConnection.requestBitmap(img.replace("http:","https:"));
            // When the fetch returns null the row is left unmarked. It still counts in
            // query_results2, so the action icon stays on replace_icon_23.
            if (bitmap != null) {
                int lastIndex = img.lastIndexOf("/"); // 해당 문자열에서 "/"의 위치
                String folderToSave = "/zipFile/" + dir;
                String fileName = img.substring(lastIndex + 1); //이름
                Utils.SaveImage(getApplicationContext(), bitmap, folderToSave, fileName);
                File file = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook" + folderToSave, fileName);
                if(file.exists()) {
                    // The table name is built as "address" + dir, so dir must be "preacher" or
                    // "duty". Every row sharing this img URL gets marked, not just the current
                    // one.
                    String update1 = "update address" + dir + " set img_in_d = 'o' where img = ?";
                    db.execSQL(update1, new Object[]{img});
                }
            }
        }

        public void downloadImgs(String step) {
            Log.e("MainActivity", "### downloadImgs() start");
            int pc_countduhagi;

            // Downloads the bundled image zip, unpacks it over the zipFile folder, and deletes the
            // zip afterwards. The stage texts 1/3 and 2/3 are shown along the way.
            if (zipFile.exists()) {
                zipFile.delete();
            }

            //기존 이미지 파일 강제 삭제
            for (int i=0; i<duty_cnt; i++) {
                // Indexes the arrays captured by dirImgVerification; the counts bound the loops,
                // so a folder that was missing (count 0) is never touched.
                duty_files[i].delete();
            }
            for (int i=0; i<preacher_cnt; i++) {
                preacher_files[i].delete();
            }

            // Creates the base folder so the zip file can be created in it.
            File folder = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook");
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }

            HttpURLConnection pc_con = null;
            OutputStream pc_output = null;
            InputStream pc_input = null;
            int pc_size;
            Log.e("MainActivity", "API 29 업데이트 후 ... 안드로이드 10 이상에서만 mWindow.mActivityCurrentConfig is null 에러 발생 ");

            try {
                URL url = new URL("https://static.mission-notes.example/upload/address/list_profile.zip");
                pc_con = (HttpURLConnection) url.openConnection();
                pc_con.connect();
                // The content length is the denominator for the download percent.
                pc_size = pc_con.getContentLength();
                Log.e("MainActivity", "### download img size-->" + pc_size);
                // A non-OK response is only logged; reading then goes ahead, and any exception
                // from it lands in the catch below.
                if (pc_con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("downloadZipFile", "Server ResponseCode=" + pc_con.getResponseCode() + " ResponseMessage=" + pc_con.getResponseMessage());
                }

                // input stream to read file - with 4kb buffer
                pc_input = pc_con.getInputStream();

                Log.e("MainActivity", "#### File 1 #### destinationFilePath --> " + destinationFilePath);
                File zip = new File(destinationFilePath);
                zip.createNewFile();
                Log.e("MainActivity", "#### File 2 ####");

                // output stream to write file
                pc_output = new FileOutputStream(destinationFilePath);
                Log.e("MainActivity", "#### File 3 ####");

                // Copies the stream in 4 KB chunks and publishes progress after each chunk.
                byte[] data = new byte[1024 * 4];
                pc_countduhagi = 0;
                int count;
                int progress;
                String step1 = ("step"==step?"1/3단계 ":"");
                Log.e("MainActivity downloadZipFile", "step1->" + step1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView3.setText(step1);
                        textView2.setText("다운");
                    }
                });

                while ((count = pc_input.read(data)) != -1) {
                    pc_output.write(data, 0, count);
                    pc_countduhagi += count;
                    // For example, 8192 of 32768 bytes read gives (8192/32768)*100 = 25.
                    progress = (int) (((float) pc_countduhagi/pc_size)*100);
                    publishProgress(progress);
                }
                Log.e("MainActivity downloadZipFile", "countduhagi->" +pc_countduhagi+", size->"   +  pc_size);
                pc_output.close();
                if (pc_input != null) {
                    pc_input.close();
                }
            } catch (Exception e) {
                // A failed download is only printed. The unzip below still runs, and its
                // IOException is caught in turn.
                e.printStackTrace();
            } finally {
                try {
                    if (pc_output != null) {
                        pc_output.close();
                    }
                    if (pc_input != null) {
                        pc_input.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (pc_con != null) {
                    pc_con.disconnect();
                }
            }

            // Unpacks each entry and publishes progress per entry; a directory entry only has its
            // parent folders created.
            File file = new File(destinationFilePath);
            try {
                ZipFile pc_zipFile = new ZipFile(file); // ziped 된 파일을 읽어들이는 ZipFile 객체입니다. 예외처리 필요
                int pc_zipSize = pc_zipFile.size();
                Log.e("MainActivity", "### upZip img zipSize-->" + pc_zipSize);

                // Drops the 4-character ".zip" suffix, so the entries unpack into
                // ".../officershandbook/zipFile". An entry "duty/1.jpg" therefore lands in the
                // duty folder that the counts read.
                String un_newLocation = destinationFilePath.substring(0, destinationFilePath.length() - 4);
                String un_basePath = new File(un_newLocation).getCanonicalPath();

                ZipEntry pc_zipEntry = null; // ZipEntry : zip 파일에 있는 하나의 파일을 나타내는 클래스
                Enumeration<? extends ZipEntry> pc_enum = pc_zipFile.entries(); // 모든 엔트리(파일과 폴더)를 가져옴
                int vary = 0;
                int progress;

                String step2 = ("step"==step?"2/3단계 ":"");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView3.setText(step2);
                        textView2.setText("셋팅");
                    }
                });

                while (pc_enum.hasMoreElements()) { // 현재 참조하고 있는 엔트리가 마지막 엔트리인지 아닌지 판단
                    pc_zipEntry = pc_enum.nextElement(); // 현재 참조한 엔트리를 반환 또한 다음 엔트리로 참조를 옮김

                    String pc_name = pc_zipEntry.getName();
                    File pc_file = new File(un_newLocation, pc_name); // 해당 경로에 파일을 생성함
                    String pc_filePath = pc_file.getCanonicalPath();
                    // Only entries whose canonical path is the base folder itself or lies inside
                    // it are written; any other entry is logged and skipped.
                    if (!pc_filePath.equals(un_basePath) && !pc_filePath.startsWith(un_basePath + File.separator)) {
                        Log.e("MainActivity", "### upZip skipped entry-->" + pc_name);
                        continue;
                    }

                    // 상위 디렉토리가 없으면 생성하여 준다.
                    File parent = pc_file.getParentFile();
                    // Creates the parent folders first, because FileOutputStream cannot create
                    // missing folders.
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    vary++;
                    // Progress counts every entry that gets past the check, folders included. For
                    // example, entry 50 of 200 gives 25.
                    progress = (int) (((float) vary/pc_zipSize)*100);
                    publishProgress(progress);

                    // Only file entries are copied, through a 2 KB buffer.
                    if (!pc_zipEntry.isDirectory()) { // 버퍼 크기는 2kb
                        BufferedInputStream pc_bi = new BufferedInputStream(pc_zipFile.getInputStream(pc_zipEntry));
                        byte[] buffer = new byte[2048];
                        FileOutputStream fos = new FileOutputStream(pc_file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

                        int size;
                        while ( (size = pc_bi.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, size);
                        }

                        bos.flush();
                        bos.close();
                        pc_bi.close();
                    }
                }
                pc_zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The zip is removed once unpacking ends, whether or not the download or the unzip
            // succeeded.
            if(zipFile.exists()){
                zipFile.delete();
            }
            Log.e("MainActivity", "### downloadImgs() end");
        }
    }

    /**
     * Plays the animation loaded in onCreate; fab_open and fab_close are only set once onCreate
     * has run.
     */
    public void fabAnimOpen() {
        fab.startAnimation(fab_open); //애니메이션 효과적용
    }

    public void fabAnimClose() {
        fab.startAnimation(fab_close); //애니메이션 효과적용
    }

    /**
     * show and hide let the floating action button's own behavior handle its visibility change.
     */
    public void fabShow() {
        fab.show();
    }

    public void fabHide() {
        fab.hide();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so the icon methods can change item 0 later; those methods need this to
        // have run first.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The database handle is opened here rather than in onCreate, so nothing may query db
        // before the options menu exists.
        dbHandler = DBHandler.openDB(getApplicationContext());
        db = dbHandler.getWritableDB();

        //초기 액션바 아이콘 갱신처리 //Initialization Process -> menu update
        Log.e("MainActivity", "PICTURE_VALUE-> "+Utils.PICTURE_VALUE);

        // PICTURE_VALUE "1" and "2" both give the replace_icon_23 icon; any other value gives
        // boolloon.
        if (Utils.PICTURE_VALUE == "1") {
            updateMenuTitles();
        } else if (Utils.PICTURE_VALUE == "2") {
            updatedMenuTitles();
        } else { //NONE
            no_updateMenuTitles();
        }
        return true;
    }
    //액션바 클릭
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The refresh item starts a new RefreshLoad22 only when the network state is not "lose";
        // otherwise it shows a toast.
        if (id == R.id.action_settings2) {
            if(Utils.internet.netWorkConnectState(MainActivity.this).equals("lose")) {
                Toast.makeText(MainActivity.this, "인터넷이 꺼져 있습니다.", Toast.LENGTH_LONG).show();
            } else {
                RefreshLoad22 rl = new RefreshLoad22(MainActivity.this);
                rl.execute();
            }

            return true;
        } else if (id == R.id.action_settings3) {
            // The share item sends a KakaoLink feed with a title, image, description and one
            // button. Failures are only logged, and success needs no action because KakaoTalk
            // takes over.
            String net = Utils.internet.netWorkConnectState(getApplicationContext());
            if(net.equals("lose")) {
                Toast.makeText(getApplicationContext(), "인터넷이 꺼져 있습니다!", Toast.LENGTH_LONG).show();
            } else { //카카오톡 ...
                Toast.makeText(this, "임원수첩앱(App) 카톡 공유", Toast.LENGTH_LONG).show();

                FeedTemplate params = FeedTemplate.newBuilder(ContentObject.newBuilder("임원수첩", "http://static.mission-notes.example/upload/board/attach/2019/04/20/94ed5816befb6bf308e0b299b00d3872fd87855a.png",
                        LinkObject.newBuilder().setWebUrl("https://developers.kakao.com")
                                .setMobileWebUrl("https://developers.kakao.com").build())
                        .setDescrption("한빛모임").build())
                        .addButton(new ButtonObject("앱에서 보기", LinkObject.newBuilder()
                                .setWebUrl("https://developers.kakao.com")
                                .setMobileWebUrl("https://developers.kakao.com")
                                .setAndroidExecutionParams("key1=value1")
                                .build()))
                        .build();

                Map<String, String> serverCallbackArgs = new HashMap<String, String>();
                // These placeholder strings are passed through unchanged as server callback
                // arguments.
                serverCallbackArgs.put("user_id", "${current_user_id}");
                serverCallbackArgs.put("product_id", "${shared_product_id}");

                KakaoLinkService.getInstance().sendDefault(this, params, serverCallbackArgs, new ResponseCallback<KakaoLinkResponse>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        Logger.e(errorResult.toString());
                    }
                    @Override
                    public void onSuccess(KakaoLinkResponse result) {
                        // 템플릿 밸리데이션과 쿼터 체크가 성공적으로 끝남. 서버에서 토큰을 발급하여 카카오톡 서버로 보냄. 카카오톡으로 이동함.
                    }
                });
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every drawer item only closes the drawer and reports the selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Renders text into a bitmap just big enough to hold it. The width comes from measureText and
     * the height from ascent plus descent.
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // For example, an ascent of -30 and a descent of 8 give a baseline of 30 and a height of
        // 38, so the text is drawn at y = 30.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) paint.measureText(text);
        int height = (int) (baseline + paint.descent());
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }


    /**
     * Sets the same replace_icon_23 icon as updateMenuTitles; both require the menu stored by
     * onCreateOptionsMenu.
     */
    public void updatedMenuTitles() {
        MenuItem item = menu.getItem(0);
        item.setIcon(getResources().getDrawable(R.drawable.replace_icon_23));
    }

    public void updateMenuTitles() {
        MenuItem item = menu.getItem(0);
        item.setIcon(getResources().getDrawable(R.drawable.replace_icon_23));
    }

    /**
     * Shows whether rows still wait for their photo: after a refresh whose downloads failed, they
     * do.
     */
    public void photoMenuTitles() {
        // Called on the UI thread after db_update has committed. It uses the same pending-row
        // count as onActivityResult to choose between the two icons.
        if (query_results2() > 0) {
            updateMenuTitles();
        } else {
            no_updateMenuTitles();
        }
    }

    /**
     * The boolloon icon marks the state with no row left waiting for an image.
     */
    public void no_updateMenuTitles() {
        MenuItem item = menu.getItem(0);
        item.setIcon(getResources().getDrawable(R.drawable.boolloon));
    }
}
