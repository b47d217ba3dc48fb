/*
 * A confirmation popup that, once the user agrees, empties five local tables and refills four of
 * them from JSON lists fetched over HTTP, then closes with a "SUCCESS" result. onCreate opens the
 * writable database and shows the "data" intent extra, and mOnRun starts DownLoadTask3. The task
 * empties the tables on the main thread in onPreExecute, then in the background fetches the four
 * lists (requestJsonData2) and inserts them (downloadDataToDB), one transaction per table. The
 * task's state field starts as "success" and is downgraded to "error" by any fetch or insert
 * failure, and only "success" closes the popup. Two further task methods fetch profile images,
 * either one by one for rows without a local file or as one zip archive unpacked into the image
 * directories.
 */
package org.talnemex.www.address_duty.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.utils.RequestHttpURLConnection;
import org.talnemex.www.address_duty.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup takes no action until the user picks run or cancel; back and cancel both close it with
 * a RESULT_OK intent whose "result" names the path taken.
 */
public class ReInstallPopupActivity extends Activity {

    /**
     * Shared by every network call in the task, both JSON lists and image bitmaps.
     */
    RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();

    /**
     * The helper and the writable database are set once in onCreate; the task reads and writes db
     * from its background thread.
     */
    DBHandler dbHandler;
    SQLiteDatabase db;

    /**
     * txtPercent shows the percentage from both the task's progress updates and the handler's
     * messages, so whichever writes last wins.
     */
    TextView txtPercent;
    TextView txtText;
    ProgressBar processbar;


    final String TAG = "ReInstallPopupActivity";

    /**
     * Builds the popup without a title bar and hides the progress bar until a run starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reinstall_popup);


        // The database must be open before mOnRun can start a task, since onPreExecute deletes
        // from db at once.
        dbHandler =  DBHandler.openDB(this);
        db =  dbHandler.getWritableDB();

        txtPercent = findViewById(R.id.txtPercent);
        txtText = findViewById(R.id.txtText);

        // The "data" extra is shown as the popup's message; a missing extra gives null, which
        // setText accepts.
        Intent i = getIntent();
        String data = i.getStringExtra("data");

        txtText.setText(data);


        processbar = findViewById(R.id.progress);
        processbar.setVisibility(View.GONE);

    }


    /**
     * Takes a View so the layout can bind it as a click handler; it hides the title and button
     * rows first, so no second run can be started from this popup while one is in progress.
     */
    public void mOnRun(View v) {

        LinearLayout llTitle = findViewById(R.id.llTitle);
        llTitle.setVisibility(View.GONE);
        LinearLayout ll = findViewById(R.id.ll);
        ll.setVisibility(View.GONE);

        // 100 becomes the progress bar's maximum, which matches the percentages that every
        // publishProgress call sends.
        DownLoadTask3 downLoadTask = new DownLoadTask3(ReInstallPopupActivity.this, 100, txtPercent, txtText, processbar);
        downLoadTask.execute();

    }

    /**
     * Same result contract as onBackPressed, differing only in the "result" text.
     */
    public void mOnCancle(View v) {
        // 데이터 전달하기
        Intent intent = new Intent();
        intent.putExtra("result", "Close Popup # mOnCancle");
        setResult(RESULT_OK, intent);

        // 액티비티(팝업) 닫기
        finish();
    }



    // 바깥레이어 클릭시 안닫히게
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a touch outside the window leaves the event unhandled.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
            return false;
        }
        // Every other touch is reported as consumed.
        return true;
    }

    // 백버튼 누르면 결과 전달하고 팝업 닫기
    @Override
    public void onBackPressed() {
        // Back does not just finish: it sets RESULT_OK with a result text, so the caller cannot
        // tell back from cancel by result code.
        Intent intent = new Intent();
        intent.putExtra("result", "Close Popup # onBackPressed");
        setResult(RESULT_OK, intent);

        finish();
    }









    /**
     * Runs the reset as an AsyncTask: onPreExecute empties the tables, doInBackground fetches then
     * inserts, onProgressUpdate and the handler update the views, and onPostExecute closes the
     * popup on success.
     */
    class DownLoadTask3 extends AsyncTask<Void, Integer, String> {


        /**
         * Maximum given to the progress bar in onPreExecute.
         */
        int value;

        TextView textView_;
        TextView textPercent_;
        ProgressBar progressBar;

        /**
         * Loop indices are fields, so the last index reached stays readable after a loop ends or
         * fails.
         */
        int phoneChurchIdx;
        int addressChurchIdx;
        int addressPreacherIdx;
        int addressDutyIdx;
        int deleteIdx;



        /**
         * Filled by requestJsonData2 and read by downloadDataToDB; an array stays null when its
         * fetch or parse fails, and its length is then zero so the insert loop never touches it.
         */
        JSONArray phone_church_array, address_church_array, address_preacher_array, address_duty_array, address_duty_delete_array;

        /**
         * progressBase holds the rows done in earlier tables, progressCount the latest running
         * total, and totalCount the sum of the four list lengths used as the denominator.
         */
        int
                phone_church_length, // 교회 수
                address_church_length, // 교회 수
                address_preacher_length, // 목회자 수
                address_duty_length, // 임원 수
                address_duty_delete_length,
                progressBase,
                progressCount,
                totalCount;

        int duty_cnt = 0;
        int preacher_cnt = 0;
        File dutyDirectory;
        File preacherDirectory;

        File[] duty_files;
        File[] preacher_files;

        String pc_updated, ac_updated, ap_updated, ad_updated, ad_delete;
        /**
         * Only ever moved from "success" to "error"; doInBackground returns it and onPostExecute
         * acts on it.
         */
        String state = "success";
        /**
         * Copy of the final state, set in onPostExecute.
         */
        String _state = "";


        /**
         * Built when the task is created; the same path is used to write the archive and to reopen
         * it for unpacking.
         */
        String destinationFilePath = Utils.getRootDirPath(getApplicationContext())+"/Android2/data/officershandbook/zipFile.zip";
        File zipFile = new File(destinationFilePath);

        /**
         * Counts of rows whose image URL matched the expected prefix (c for preacher, d for duty);
         * they are only logged.
         */
        int c_unBrokenImgCNT = 0;
        int d_unBrokenImgCNT = 0;

        /**
         * Bound to the main looper, so messages posted from the background thread update
         * txtPercent safely on the UI thread.
         */
        Handler handler = new Handler(Looper.getMainLooper()) {

            //핸들러는 외부 쓰레드로 부터 메세지를 받을 수 있는 메소드
            @Override
            public void handleMessage(Message msg)
            {

                // msg.what is read as tenths of a percent: 455 becomes 45.5 and shows "45.5 %",
                // while 1234 becomes 123.4 and is capped to "100.0 %".
                float fdegree = (float) (msg.what / 10.0);

                //디그리 값이 소수니까 float를 사용
                txtPercent.setText((fdegree > 100.0f ? 100.0f : fdegree) + " %");
            }
        };


        /**
         * The activity is kept so the task can finish it and pass it as the Context for
         * preferences.
         */
        ReInstallPopupActivity rpa;

        /**
         * textPercent_ and textView are the activity's txtPercent and txtText; value sets the
         * progress bar maximum.
         */
        public DownLoadTask3(ReInstallPopupActivity rpa, int value, TextView textPercent_, TextView textView, ProgressBar progressBar) {
            this.rpa = rpa;
            this.textView_ = textView;
            this.textPercent_ = textPercent_;
            this.progressBar = progressBar;
            this.value = value;
        }


        // 작업전 준비
        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground starts, so the tables are already
            // empty when the background work reads addressdutydelete.
            deleteTables();

            textView_.setText("초기화 준비중");

            progressBar.setVisibility(View.VISIBLE);
            // Max and progress are reset on each run so percentages from 0 to 100 fill the bar.
            progressBar.setMax(value);
            progressBar.setProgress(0);


        }

        // 진행 상황 표시
        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Shows the raw integer, so the text alternates between "45" style values from here
            // and "45.5 %" style values from the handler.
            textPercent_.setText(progress[0].toString() );
            progressBar.setProgress(progress[0]);

        }

        // 작업끝나고
        @Override
        protected void onPostExecute(String state) {
            // Runs on the main thread with the value doInBackground returned.
            Log.e("onPostExecute", "  onPostExecute->"+state);
            _state = state;

            // On "error" nothing happens: the popup stays open with its title and buttons already
            // hidden by mOnRun.
            if(state == "success") {
                // 데이터 전달하기
                Intent intent = new Intent();
                intent.putExtra("result", "SUCCESS");
                setResult(RESULT_OK, intent);

                // setResult above is the outer activity's, so finishing rpa delivers "SUCCESS" to
                // the caller.
                rpa.finish();

            }




        }


        /**
         * Uses autocommit deletes outside any transaction, so the tables stay empty even if every
         * later fetch fails.
         */
        public void deleteTables() {
            String phonechurch_deleteSql = "delete from phonechurch";
            String addresspreacher_deleteSql = "delete from addresspreacher";
            String addressduty_deleteSql = "delete from addressduty";
            String addressdutydelete_deleteSql = "delete from addressdutydelete";
            String addresschurch_deleteSql = "delete from addresschurch";

            db.execSQL(phonechurch_deleteSql);
            db.execSQL(addresschurch_deleteSql);
            db.execSQL(addresspreacher_deleteSql);
            db.execSQL(addressduty_deleteSql);
            db.execSQL(addressdutydelete_deleteSql);
        }


        @Override
        protected String doInBackground(Void... params) {

            // The label is set through runOnUiThread because doInBackground runs off the main
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    textView_.setText("초기화 준비중");
                }
            });

            Log.e("#ReInstallPopupActivity RequestJsonData doInBackground####", "doInBackground  시작 ###");

            // 로그인된 사용자의 교회정보및 목회자, 임원들 데이터 가져오기

            pc_updated = "1999-12-12";
            // All four com_date values are the same fixed early date on every run, so the requests
            // do not depend on anything kept locally.
            ac_updated = "1999-12-12";
            ap_updated = "1999-12-12";
            ad_updated = "1999-12-12";
            ad_delete = "";

            Cursor cursor;

            // Reads the newest stored deletion time; because onPreExecute has just emptied
            // addressdutydelete, no row is found and ad_delete keeps its empty value.
            cursor = db.rawQuery("select * from addressdutydelete order by updated desc limit 1", null);
            while (cursor.moveToNext()) {
                ad_delete = cursor.getString(cursor.getColumnIndex("updated"));
            }
            cursor.close();

            // 테이블에 updated 값이 없으면 현재 시간값으로 설정.
            if (ad_delete == "") {
                // Fallback timestamp: the current time formatted as "yyyy-MM-dd HH:mm:ss".
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Example: the formatter turns the current millis into a value like "yyyy-MM-dd
                // HH:mm:ss" with the clock's fields, which downloadDataToDB later parses as the
                // starting point for the latest-deletion scan.
                long mNow = System.currentTimeMillis();
                Date mReDate = new Date(mNow);
                ad_delete = formatter.format(mReDate);
            }


            // progress를 발생시킬때 개별로 따로 넣지 않고 모든 테이블의 데이터 개수를 미리 구한다음 진행율을 계산해서 표현 한다.

            Log.e("MainActivity", " 초기화 ###"
                    + "  pc_updated-->" + pc_updated
                    + ", ac_updated-->" + ac_updated
                    + ", ad_updated-->" + ad_updated
                    + ", ap_updated-->" + ap_updated
                    + ", ad_delete-->" + ad_delete
            );


            // 데이터 서버에서 가져오기
            runOnUiThread(new Runnable() {
                public void run() {
                    textView_.setText("데이터 통신중");
                }
            });
            // Must run before downloadDataToDB, which reads the arrays, lengths and totalCount
            // that this call sets.
            requestJsonData2(pc_updated, ac_updated, ap_updated, ad_updated);

            // 데이터 db로 삽입
            downloadDataToDB();


            Log.e("MainActivity", "menu ### 디렉토리 경로에 있는 이미지 ###");


            Log.e("MainActivity", "menu ### preacher url_unBrokenImgCNT-->" + c_unBrokenImgCNT);
            Log.e("MainActivity", "menu ### duty url_unBrokenImgCNT-->" + d_unBrokenImgCNT);



            // "error" if a list could not be fetched or read, or a table failed during insertion,
            // otherwise "success".
            return state;
        }




        /**
         * Makes four list requests in fixed order (phone church, address church, preacher, duty),
         * each handled the same way, then refreshes the duty and preacher count preferences,
         * counts the local image files and sets totalCount.
         */
        public void requestJsonData2(String pc_updated, String ac_updated, String ap_updated, String ad_updated) {

            // 1/4
            runOnUiThread(new Runnable() {
                public void run() {
                    textView_.setText("데이터통신중 1/4");
                }
            });
            // The phone church list is filtered only by com_date; the handler and progress bar are
            // passed so request2 can report transfer progress.
            String url = "https://api.addressbook.example/ex/phone_church.php?dev_name=YOUR_DEV_NAME&com_date=" + pc_updated + "&tokenId=YOUR_TOKEN_ID";
            // result is reused for all four requests, so each block must read it before the next
            // request overwrites it.
            String result = requestHttpURLConnection.request2(url, handler, progressBar);
            try {
                Log.e("phone_church_json", "phone_church_json->"+ result);

                // A null response counts as zero rows, so the matching insert loop does nothing,
                // and makes the run an error.
                if (result != null) {
                    phone_church_array = new JSONArray(result);
                    phone_church_length = phone_church_array.length();
                } else {
                    phone_church_length = 0;
                    state = "error";
                }

            } catch (JSONException e) {
                // On a parse error the length keeps its previous value, zero for a new task, so no
                // rows are inserted for this table, and the tables just emptied stay short: an error.
                e.printStackTrace();
                state = "error";
            }






            // 2/4
            runOnUiThread(new Runnable() {
                public void run() {
                    textView_.setText("데이터통신중 2/4");
                }
            });
            // Same pattern as the first request, with an extra security parameter.
            url = "https://api.addressbook.example/ex/address_church.php?dev_name=YOUR_DEV_NAME&com_date=" + ac_updated + "&tokenId=YOUR_TOKEN_ID"+"&security=0,1";
            result = requestHttpURLConnection.request2(url, handler, progressBar);
            try {
                Log.e("address_church_json", "address_church_json->"+ result);


                if (result != null) {
                    address_church_array = new JSONArray(result);
                    address_church_length = address_church_array.length();
                } else {
                    address_church_length = 0;
                    state = "error";
                }



            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            }






            // 3/4
            runOnUiThread(new Runnable() {
                public void run() {
                    textView_.setText("데이터통신중 3/4");
                }
            });
            // The preacher and duty lists also carry Utils.LOGIN_ID, so their contents depend on
            // the logged-in user.
            url = "https://api.addressbook.example/in/address_preacher.php?dev_name=YOUR_DEV_NAME&tokenId=YOUR_TOKEN_ID&com_date=" + ap_updated + "&Userid=" + Utils.LOGIN_ID;
            result = requestHttpURLConnection.request2(url, handler, progressBar);
            try {
                Log.e("address_preacher_json", "address_preacher_json->"+ result);


                if (result != null) {
                    address_preacher_array = new JSONArray(result);
                    address_preacher_length = address_preacher_array.length();
                } else {
                    address_preacher_length = 0;
                    state = "error";
                }



            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            }






            // 4/4
            runOnUiThread(new Runnable() {
                public void run() {
                    textView_.setText("데이터통신중 4/4");
                }
            });
            url = "https://api.addressbook.example/in/address_duty.php?dev_name=YOUR_DEV_NAME&tokenId=YOUR_TOKEN_ID&com_date=" + ad_updated + "&Userid=" + Utils.LOGIN_ID;
            result = requestHttpURLConnection.request2(url, handler, progressBar);
            try {
                Log.e("address_duty_json", "address_duty_json->"+ result);


                if (result != null) {
                    address_duty_array = new JSONArray(result);
                    address_duty_length = address_duty_array.length();
                } else {
                    address_duty_length = 0;
                    state = "error";
                }


            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            }




            // 로그인한 사용자에 관련된 임원수 값 갱신하기
            if (address_duty_length > 0) {
                // Only refreshed when the duty list had rows, so a failed or empty fetch keeps the
                // previous count and date; data_time is stamped in "yyyy.MM.dd" form.
                String count_duty  = requestHttpURLConnection.request2("https://api.addressbook.example/in/count_duty.php?dev_name=YOUR_DEV_NAME&tokenId=YOUR_TOKEN_ID&Userid="+Utils.LOGIN_ID, handler, progressBar);
                Utils.setStringPref(rpa, "data_time", Utils.CustomDate.customFormat(Utils.CustomDate.getCurrentTime(), "yyyy.MM.dd"));
                Utils.setStringPref(rpa, "count_duty", count_duty);
                Log.e(TAG, "### count_duty --> " + count_duty);
            }



            // 로그인한 사용자에 관련된 목회자수 값 갱신하기
            if (address_preacher_length > 0) {
                // Same as the duty count; when both lists have rows, data_time is written twice
                // with the same day's value.
                String count_preacher  = requestHttpURLConnection.request2("https://api.addressbook.example/in/count_preacher.php?dev_name=YOUR_DEV_NAME&tokenId=YOUR_TOKEN_ID&Userid="+ Utils.LOGIN_ID, handler, progressBar);
                Utils.setStringPref(rpa, "data_time", Utils.CustomDate.customFormat(Utils.CustomDate.getCurrentTime(), "yyyy.MM.dd"));
                Utils.setStringPref(rpa, "count_preacher", count_preacher);
                Log.e(TAG, "### count_preacher --> " + count_preacher);
            }




            // 디렉토리 경로에 이미지 개수 체크하기
            dutyDirectory = new File(Utils.getRootDirPath(getApplicationContext())+"/Android2/data/officershandbook/zipFile"+"/duty");
            // A missing directory leaves duty_cnt at 0, so downloadImgs then deletes no duty
            // files.
            if (dutyDirectory.isDirectory()) {
                duty_files = dutyDirectory.listFiles();
                duty_cnt = duty_files.length;
            }

            // 디렉토리 경로에 이미지 개수 체크하기
            preacherDirectory = new File(Utils.getRootDirPath(getApplicationContext())+"/Android2/data/officershandbook/zipFile"+"/preacher");
            // Same rule for the preacher image directory.
            if (preacherDirectory.isDirectory()) {
                preacher_files = preacherDirectory.listFiles();
                preacher_cnt = preacher_files.length;
            }



            Log.e(TAG, "### phone_church_length2 --> " + phone_church_length);
            Log.e(TAG, "### address_church_length2 --> " + address_church_length);
            Log.e(TAG, "### address_preacher_length2 --> " + address_preacher_length);
            Log.e(TAG, "### address_duty_length2 --> " + address_duty_length);

            Log.e(TAG, "### duty_img_cnt in dutyDirectory2 -->" +duty_cnt);
            Log.e(TAG, "### preacher_img_cnt in preacherDirectory2 -->" + preacher_cnt);


            // Sum of the four list lengths; example 10 + 20 + 30 + 40 gives 100, the denominator
            // of every insert-progress percentage.
            totalCount = phone_church_length + address_church_length + address_preacher_length + address_duty_length;

            // Sets the bar full at the end of fetching; the insert loops then restart it from
            // small values.
            publishProgress(100);

        }





        // json 데이터 가져와서 db로 삽입
        public void downloadDataToDB() {

            runOnUiThread(new Runnable() {
                public void run() {
                    textView_.setText("교회정보 다운중");
                }
            });
            // Each table gets its own transaction, so a failure rolls back only that table while
            // the others keep their rows.
            try {
                db.beginTransaction();
                // Never runs when phone_church_length is 0, which also keeps the division by
                // totalCount from being reached with a zero denominator.
                for (phoneChurchIdx = 0; phoneChurchIdx < phone_church_length; phoneChurchIdx++) {
                    JSONObject ao = phone_church_array.getJSONObject(phoneChurchIdx);
                    String id = ao.getString("id");
                    String churchid = ao.getString("churchid");
                    String partname = ao.getString("partname");
                    String tel1 = ao.getString("tel1");
                    String tel2 = ao.getString("tel2");
                    String fax = ao.getString("fax");
                    String updated = ao.getString("updated");
                    String remove = "";

                    String INSERT_OR_REPLACE_phone_church_SQL = "INSERT OR REPLACE INTO phonechurch ("
                            + "  id, churchid, partname, tel1, tel2, fax, updated, remove"
                            + ") values ("
                            + "  ?, ?, ?, ?, ?, ?, ?, ?"
                            + ")";

                    db.execSQL(INSERT_OR_REPLACE_phone_church_SQL, new Object[]{id, churchid, partname, tel1, tel2, fax, updated, remove});
                    // progressBase is 0 here, so after row 4 of 100 in total progressCount is 5
                    // and the bar shows 5.
                    progressCount = progressBase + phoneChurchIdx + 1;
                    publishProgress((int) ((progressCount / (float) totalCount) * 100));
                }
                // Reached only if every row parsed; a JSONException skips it so endTransaction
                // rolls back all rows of this table.
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            } finally {
                db.endTransaction();
            }

            // Carries the running count to the next table; if this loop never ran, progressCount
            // keeps its old value and the base does not move.
            progressBase = progressCount;


            try {
                db.beginTransaction();
                for (addressChurchIdx = 0; addressChurchIdx < address_church_length; addressChurchIdx++) {
                    JSONObject ao = address_church_array.getJSONObject(addressChurchIdx);

                    String chId = ao.getString("chId");
                    String center_ch = ao.getString("center_ch");
                    String nationId = ao.getString("nationId");
                    String nacode = ao.getString("nacode");
                    String nation_name = ao.getString("nation_name");
                    String nation_ini_2 = ao.getString("nation_ini_2");
                    String nation_ini_3 = ao.getString("nation_ini_3");
                    String local_code = ao.getString("local_code");
                    String local_name = ao.getString("local_name");
                    String name = ao.getString("name");
                    String name_kor = ao.getString("name_kor");
                    String name_eng = ao.getString("name_eng");
                    String name_local = ao.getString("name_local");
                    String use_home = ao.getString("use_home");
                    String homepage = ao.getString("homepage");
                    String continent = ao.getString("continent");
                    String userid = ao.getString("userid");
                    String enable = ao.getString("enable");
                    String security = ao.getString("security");
                    String updated = ao.getString("updated");
                    String zone_code = ao.getString("zone_code");
                    String zone_name = ao.getString("zone_name");
                    String lat = ao.getString("lat");
                    String lng = ao.getString("lng");
                    String address = ao.getString("address");
                    String zipcode = ao.getString("zipcode");



                    // 27 columns but 26 placeholders (4 + 9 + 4 + 3 + 6): remove is written as the
                    // literal '' instead of a bound value.
                    String INSERT_OR_REPLACE_address_church_SQL = "INSERT OR REPLACE INTO addresschurch ("

                            + "  chId, center_ch, nationId, nacode, nation_name, nation_ini_2, nation_ini_3, local_code, local_name, name, name_kor, name_eng, name_local, use_home, homepage, continent, userid, enable, security, updated, zone_code, zone_name, lat, lng, address, zipcode, remove"

                            + ") values ("
                            + "  ?, ?, ?, ?,"
                            + " ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                            + " ?, ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?, ?, ?, ?,"

                            + " ''"


                            + ")";
                    // The 26 values must stay in the same order as the column list; adding a
                    // column means adding both a placeholder and an array item.
                    db.execSQL(INSERT_OR_REPLACE_address_church_SQL, new Object[]{
                            chId, center_ch, nationId, nacode,
                            nation_name, nation_ini_2, nation_ini_3, local_code, local_name, name, name_kor, name_eng, name_local,
                            use_home, homepage, continent, userid,
                            enable, security, updated,
                            zone_code, zone_name, lat, lng, address, zipcode});



                    // Example: with totalCount 100 and 10 phone rows done, row index 4 here gives
                    // 10 + 4 + 1 = 15, shown as 15.
                    progressCount = progressBase + addressChurchIdx + 1;
                    publishProgress((int) ((progressCount / (float) totalCount) * 100));
                }
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            } finally {
                db.endTransaction();
            }

            // Feeds the preacher loop's running count.
            progressBase = progressCount;





            try {
                db.beginTransaction();
                for (addressPreacherIdx = 0; addressPreacherIdx < address_preacher_length; addressPreacherIdx++) {
                    JSONObject ao = address_preacher_array.getJSONObject(addressPreacherIdx);

                    String mid = ao.getString("mid");
                    String ksm_id = ao.getString("ksm_id");
                    String img = ao.getString("img");
                    String duty = ao.getString("duty");
                    String name_kr = ao.getString("name_kr");
                    String mobile = ao.getString("mobile");
                    String home = ao.getString("home");
                    String office = ao.getString("office");
                    String email = ao.getString("email");

                    String chid = ao.getString("chid");
                    String chname = ao.getString("chname");
                    String chname_kor = ao.getString("chname_kor");
                    String updated = ao.getString("updated");
                    String enable = ao.getString("enable");
                    String duty_title = ao.getString("duty_title");
                    String duty_level = ao.getString("duty_level");
                    // sort_num must parse as an integer. Unlike insort below, a "null" value is
                    // not mapped to 0: such a row fails this table as an error.
                    int sort_num = Integer.parseInt(ao.getString("sort_num"));
                    String appointday = ao.getString("appointday");

                    // 이미지 url이 올바르지 않으면 path를 "x"로 표시
                    String path = "x";
                    String img_in_d = "";

                    // Only image strings longer than 53 characters and starting with the preacher
                    // person prefix are treated as valid URLs; any other row keeps path "x".
                    if (img.length() > 53) {
                        if (img.startsWith("http://files.addressbook.example/upload/member/preacher/person/")) {
                            // Keeps the leading slash, e.g. ".../person/a.jpg" gives "/a.jpg",
                            // which is appended directly to the directory path below.
                            String img_filename = img.substring(img.lastIndexOf("/"));

                            File fo = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile" + "/preacher" + img_filename);
                            // path is "" for every valid URL; img_in_d is "o" only when the file
                            // is already on disk, and rows with both empty are those downSingleImg
                            // later fetches.
                            if (fo.exists()) {
                                img_in_d = "o";
                                path = "";
                            } else {
                                img_in_d = "";
                                path = "";
                            }

                            c_unBrokenImgCNT++;
                        }
                    }




                    // 20 columns and 20 placeholders; sort_num is bound as an int, unlike the duty
                    // table which binds its numbers as strings.
                    String INSERT_OR_REPLACE_address_preachor_SQL = "INSERT OR REPLACE INTO addresspreacher ("

                            + "  mid, ksm_id, img, duty, name_kr, mobile, home, office, email, chid,"
                            + " chname, chname_kor, updated, enable, duty_title, duty_level, path, img_in_d, sort_num, appointday"

                            + ") values ("
                            + "  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                            + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"

                            + ")";
                    // Bound values follow the column list order exactly, ending with path,
                    // img_in_d, sort_num and appointday.
                    db.execSQL(INSERT_OR_REPLACE_address_preachor_SQL, new Object[]{
                            mid, ksm_id, img, duty, name_kr, mobile, home, office, email, chid,
                            chname, chname_kor, updated, enable, duty_title, duty_level, path, img_in_d, sort_num, appointday});




                    progressCount = progressBase + addressPreacherIdx + 1;
                    publishProgress((int) ((progressCount / (float) totalCount) * 100));
                }
                db.setTransactionSuccessful();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                state = "error";
            } finally {
                db.endTransaction();
            }

            // Feeds the duty loop's running count; no base is kept after the duty loop since
            // nothing follows it in the progress count.
            progressBase = progressCount;


            try {
                db.beginTransaction();
                for (addressDutyIdx = 0; addressDutyIdx < address_duty_length; addressDutyIdx++) {
                    JSONObject ao = address_duty_array.getJSONObject(addressDutyIdx);

                    String id = ao.getString("id");
                    String chid = ao.getString("chid");
                    String img = ao.getString("img");
                    String img50 = ao.getString("img50");
                    String img60 = ao.getString("img60");
                    String img100 = ao.getString("img100");
                    String img500 = ao.getString("img500");
                    String dtitle = ao.getString("dtitle");
                    String duty = ao.getString("duty");
                    String sex = ao.getString("sex");


                    String name = ao.getString("name");
                    String chname = ao.getString("chname");
                    String gCode = ao.getString("gCode");
                    String groupname = ao.getString("groupname");
                    String mobile = ao.getString("mobile");
                    String home = ao.getString("home");
                    String office = ao.getString("office");
                    String userid = ao.getString("userid");
                    String email = ao.getString("email");
                    String updated = ao.getString("updated");
                    String enable = ao.getString("enable");
                    String status = ao.getString("status");
                    String group_kind = ao.getString("group_kind");

                    // A JSON null comes back from getString as the text "null", which is replaced
                    // by "0" before parsing, so such a row stores insort 0.
                    String insort_string = ao.getString("insort");
                    if("null".equals(insort_string)) {
                        insort_string = "0";
                    }
                    int insort = Integer.parseInt(insort_string);
                    // group_sort_num gets the same "null" to 0 mapping.
                    String group_sort_num_ = ao.getString("group_sort_num");
                    if("null".equals(group_sort_num_)) {
                        group_sort_num_= "0";
                    }
                    int group_sort_num = Integer.parseInt(group_sort_num_);
                    // sort_num has no such mapping here, so a "null" or non-numeric value throws
                    // and rolls back the whole duty table as an error.
                    int sort_num = Integer.parseInt(ao.getString("sort_num"));

                    // 이미지 url이 올바르지 않으면 path를 "x"로 표시
                    String path = "x";
                    String img_in_d = "";

                    // Unlike the preacher check there is no length test, only the https host
                    // prefix; rows not matching keep path "x".
                    if (img.startsWith("https://files.addressbook.example/")) {
                        d_unBrokenImgCNT++;
                        // Same leading-slash filename as in the preacher loop, appended to the
                        // duty directory path.
                        String img_filename = img.substring(img.lastIndexOf("/"));

                        File fo = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile" + "/duty" + img_filename);
                        if (fo.exists()) {
                            img_in_d = "o";
                            path = "";
                        } else {
                            img_in_d = "";
                            path = "";
                        }
                    }

                    // 28 columns and 28 placeholders (5 + 5 + 2 + 4 + 4 + 3 + 3 + 1 + 1).
                    String INSERT_OR_REPLACE_address_duty_SQL2 = "INSERT OR REPLACE INTO addressduty ("

                            + "  id, chid, img, img50, img60, img100, img500, dtitle, duty, sex, name, chname, gCode, groupname, mobile,"
                            + " home, office, userid, email, updated, enable, status, group_kind, path, img_in_d, sort_num, insort, group_sort_num"

                            + ") values ("
                            + "  ?, ?, ?, ?, ?,"
                            + " ?, ?, ?, ?, ?,"

                            + " ?, ?,"
                            + " ?, ?, ?, ?,"
                            + " ?, ?, ?, ?,"
                            + " ?, ?, ?,"

                            + " ?, ?, ?,"
                            + " ?,"
                            + " ?"

                            + ")";
                    // The three integers are parsed to validate them but bound as strings through
                    // String.valueOf.
                    db.execSQL(INSERT_OR_REPLACE_address_duty_SQL2, new Object[]{
                            id, chid, img, img50, img60,
                            img100, img500, dtitle, duty, sex,
                            name, chname,
                            gCode, groupname, mobile, home,
                            office, userid, email, updated,
                            enable, status, group_kind,
                            path, img_in_d, String.valueOf(sort_num),
                            String.valueOf(insort),
                            String.valueOf(group_sort_num)});


                    progressCount = progressBase + addressDutyIdx + 1;
                    publishProgress((int) ((progressCount / (float) totalCount) * 100));

                }
                db.setTransactionSuccessful();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                state = "error";
            } finally {
                db.endTransaction();
            }


            try {

                db.beginTransaction();
                // Starts from the deletion time found or generated in doInBackground and moves
                // forward to the newest deleted value seen.
                String ad_delete_ = ad_delete;
                String INSERT_UPDATE_addressduty_SQL;

                // Both the stored time and every deleted value must match this pattern or parse
                // throws.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date oldDate;
                Date mReDate;

                // Runs address_duty_delete_length times; each entry removes one addressduty row by
                // uid and may advance the newest deletion time.
                for (deleteIdx = 0; deleteIdx < address_duty_delete_length; deleteIdx++) {
                    JSONObject ao = address_duty_delete_array.getJSONObject(deleteIdx);
                    String uid = ao.getString("uid");
                    String deleted = ao.getString("deleted");

                    // Parsed again on each pass because ad_delete_ can change inside the loop.
                    oldDate = formatter.parse(ad_delete_);
                    mReDate = formatter.parse(deleted);

                    Log.e("ReInstallPopupActivity", "### e -->" + deleteIdx
                            + ", ### new_deleted -->" + mReDate.getTime()
                            + ", ### new_deleted_update -->" + oldDate.getTime()
                            + ",### deleted_update-->" + ad_delete_
                            + ",### uid-->" + uid
                            + ", ### deleted-->" + deleted );

                    // Strictly later only: an equal deleted time keeps the current value.
                    if (oldDate.getTime() < mReDate.getTime()) {
                        Log.e("ReInstallPopupActivity", "### e 22222 -->" + deleteIdx + ", ### new_deleted -->" + mReDate.getTime()
                                + ", ### new_deleted_update -->" + oldDate.getTime()
                                + ",### deleted_update-->" + ad_delete_
                                + ",### uid-->" + uid
                                + ", ### deleted-->" + deleted
                        );

                        // 가져온 데이터중 가장 최신의 deleted 값을 얻어냄.
                        ad_delete_ = deleted;
                    }

                    // The delete runs for every entry, whether or not its time was newer.
                    String DELETEaddress_duty_SQL = "DELETE from addressduty where id = ?";
                    db.execSQL(DELETEaddress_duty_SQL, new Object[]{uid});
                }



                // addressduty의 deleted가 최신 데이터인걸로 업데이트
                if (address_duty_delete_length > 0) {
                    // Writes the newest deletion time under the fixed id '999', and only when at
                    // least one entry was processed.
                    INSERT_UPDATE_addressduty_SQL = "INSERT OR REPLACE INTO addressdutydelete ("
                            + "  id, updated"
                            + ") values ("
                            + "  '999', ?"
                            + ")";
                    Log.e("ReInstallPopupActivity", "### aaa INSERT_UPDATE_addressduty_SQL -->" + INSERT_UPDATE_addressduty_SQL + ", updated-->" + ad_delete_);
                    db.execSQL(INSERT_UPDATE_addressduty_SQL, new Object[]{ad_delete_});
                }

                db.setTransactionSuccessful();

            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            } catch (ParseException e) {
                // A ParseException rolls back the deletions and the stored time but leaves state
                // unchanged, so the run can still report success.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }


        }



        /**
         * Downloads single images for rows whose URL was valid but whose file was missing, then
         * marks them present; it needs dutyDirectory and preacherDirectory set by requestJsonData2
         * first.
         */
        public void downSingleImg() {

            // Does nothing unless both image directories already exist.
            if (dutyDirectory.exists() && preacherDirectory.exists()) {

                Cursor cursor;
                int preacher_cnt_for_single = 0;
                int duty_cnt_for_single = 0;

                // Selects duty rows with a valid URL and no local file (path '' and img_in_d '')
                // that have gCode '0' or enable '1'.
                cursor = db.rawQuery("select img from addressduty where path = '' and img_in_d  = '' and (gCode = '0'  or enable = '1')", null);
                duty_cnt_for_single = cursor.getCount();

                Cursor cursor2;
                // Preacher rows are limited to enable '1'.
                cursor2 = db.rawQuery("select img from addresspreacher where path = '' and img_in_d  = '' and enable = '1'", null);
                preacher_cnt_for_single = cursor2.getCount();

                Log.e(TAG, "### url경로 이상 없고, 이미지가 디렉토리에 없고, 사용가능한것들 다운로드 ###");
                Log.e(TAG, "### preacher_cnt-->" + duty_cnt_for_single);
                Log.e(TAG, "### duty_cnt-->" + preacher_cnt_for_single);



                int c_dcnt = 0;
                runOnUiThread(new Runnable() {
                    public void run() {
                        textView_.setText(" 임원 이미지 다운 업데이트");
                    }
                });
                // All duty updates share one transaction, committed only after the whole loop with
                // its network calls.
                db.beginTransaction();
                while (cursor.moveToNext()) {
                    c_dcnt++;

                    String stringduty = cursor.getString(0);
                    Log.e(TAG, "### stringduty-->" + stringduty);


                    // 이미지 url로부터 bitmap 생성
                    Bitmap bmImg = requestHttpURLConnection.requestBitmap(stringduty.replace("http:", "https:"));

                    // 디렉토리에 이미지저장
                    if (bmImg != null) {
                        // Relative directory handed to Utils.SaveImage; the existence check below
                        // builds the full path under officershandbook.
                        String dname2 = "/zipFile" + "/duty";
                        // Unlike the insert loops, the +1 drops the slash, because File(parent,
                        // child) adds its own separator.
                        String imgid = stringduty.substring(stringduty.lastIndexOf("/") + 1);
                        Utils.SaveImage(getApplicationContext(), bmImg, dname2, imgid);


                        File file = new File(Utils.getRootDirPath(getApplicationContext())+"/Android2/data/officershandbook"+"/zipFile"+"/duty", imgid);
                        boolean exists = file.exists();
                        Log.e(TAG, "### file-->" + exists + ", dname2-->" + dname2 + ", imgid-->" + imgid);
                        // img_in_d is set to "o" only after the file is confirmed on disk, so a
                        // failed save leaves the row to be fetched again later.
                        if (exists) {
                            String update = "update addressduty set img_in_d = 'o' where img = ?";
                            db.execSQL(update, new Object[]{stringduty});
                        }
                    }

                    // Example: the 3rd of 12 duty rows gives 25; the loop only runs when the count
                    // is at least 1.
                    publishProgress((int) ((c_dcnt / (float) duty_cnt_for_single) * 100));

                }
                // Commits the duty updates before the preacher pass begins its own transaction.
                db.setTransactionSuccessful();
                db.endTransaction();


                runOnUiThread(new Runnable() {
                    public void run() {
                        textView_.setText("전도인 이미지 다운 업데이트");
                    }
                });
                db.beginTransaction();
                int u_cnt = 0;
                while (cursor2.moveToNext()) {

                    u_cnt++;

                    String stringpreacher = cursor2.getString(0);
                    Log.e(TAG, "### stringpreacher-->" + stringpreacher);

                    // 이미지 url로부터 bitmap 생성
                    Bitmap bmImg = requestHttpURLConnection.requestBitmap(stringpreacher.replace("http:", "https:"));


                    // 디렉토리에 이미지저장
                    if (bmImg != null) {
                        String dname2 = "/zipFile" + "/preacher";
                        String imgid = stringpreacher.substring(stringpreacher.lastIndexOf("/") + 1);
                        Utils.SaveImage(getApplicationContext(), bmImg, dname2, imgid);


                        File file = new File(Utils.getRootDirPath(getApplicationContext())+"/Android2/data/officershandbook"+"/zipFile"+"/preacher", imgid);
                        boolean exists = file.exists();
                        Log.e(TAG, "### file-->" + exists + ", dname2-->" + dname2 + ", imgid-->" + imgid);
                        if (exists) {
                            String update = "update addresspreacher set img_in_d = 'o' where img = ?";
                            db.execSQL(update, new Object[]{stringpreacher});
                        }
                    }

                    // Same percentage, out of the preacher row count.
                    publishProgress((int) ((u_cnt / (float) preacher_cnt_for_single) * 100));
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            }

        }





        // 이미지 전체를 zip 파일로 받아서 디렉토리에 압축 해제
        public void downloadImgs() {

            // Clears the old archive and image files, downloads the whole zip, unpacks it next to
            // itself, then deletes it.
            Log.e(TAG, "### downloadImgs()");


            //zip 압축파일 다운로드
            if (zipFile.exists())  {
                // Removes any archive left from an earlier run before writing a new one.
                zipFile.delete();
            }

            // Deletes the files listed in requestJsonData2, so this method depends on that listing
            // having run first.
            for(int i=0;i<duty_cnt;i++) {
                duty_files[i].delete();
            }

            for(int i=0;i<preacher_cnt;i++) {
                preacher_files[i].delete();
            }


            // 디렉토리 만들고
            File avatarPath_ = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook");
            // Creates the parent of the archive path so FileOutputStream can open it.
            if (!avatarPath_.isDirectory()) {
                avatarPath_.mkdirs();
            }



            // 디렉토리에 zip파일 다운로드
            InputStream in = null;
            OutputStream output = null;
            HttpURLConnection conn = null;
            int totalFileLength = 0;
            int downloadedSize = 0;
            try {
                URL url = new URL("https://files.addressbook.example/upload/address/list_profile.zip");
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength is the denominator of the download percentage below.
                totalFileLength = conn.getContentLength();

                Log.e(TAG, "### download img size-->" + totalFileLength);


                // A non-OK response is only logged; reading still proceeds, and any exception it
                // raises ends the download in the catch below.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("downloadZipFile", "Server ResponseCode=" + conn.getResponseCode() + " ResponseMessage=" + conn.getResponseMessage()); }

                //InputStream을 이용해서 파일을 읽기
                in = conn.getInputStream();
                // The file is created empty before streaming so the FileOutputStream below writes
                // into a known path.
                zipFile.createNewFile();
                //파일에 저장하기 위해 OutputStream을 생성
                output = new FileOutputStream(destinationFilePath);
                byte data[] = new byte[4096];
                int count;



                //프로그래스에 다운로드 진행사항을 보여주기
                runOnUiThread(new Runnable() {
                    public void run() {
                        textView_.setText("이미지 다운중");
                    }
                });
                while ((count = in.read(data)) != -1) {
                    output.write(data, 0, count);
                    downloadedSize += count;

                    // Example: 4096 bytes of a 16384-byte archive gives 25.
                    publishProgress((int)((float)downloadedSize/totalFileLength * 100));
                }

            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Both streams are closed in the finally whether or not the download failed, and
                // the connection is released afterwards.
                try {
                    if(output!=null)
                        output.close();
                    if(in!=null)
                        in.close();
                }catch (IOException ioe){
                    ioe.printStackTrace();
                }
                if(conn!=null) conn.disconnect();
            }





            //zip 압축 해제
            File archive = new File(destinationFilePath);
            try {


                // This local ZipFile shadows the File field of the same name only inside the try;
                // the check after the try uses the File again.
                ZipFile zipFile = new ZipFile(archive);
                long entries = zipFile.size();
                Log.e(TAG, "### upZip img zipSize-->" + entries);

                int index = 0;


                // 파일의 경로
                String dir = destinationFilePath.substring(0, destinationFilePath.length()-4);
                // Dropping the four-character ".zip" suffix gives the ".../zipFile" directory, the
                // same root that holds the duty and preacher image folders.
                String dirCanonicalPath = new File(dir).getCanonicalPath() + File.separator;
                Enumeration<? extends ZipEntry> e = zipFile.entries();

                //프로그래스에 압축해제 진행사항을 보여주기

                runOnUiThread(new Runnable() {
                    public void run() {
                        textView_.setText("이미지 압축 푸는 중");
                    }
                });
                while (e.hasMoreElements()) {
                    ZipEntry entry = e.nextElement();
                    String zipEntryName = entry.getName();
                    // Entry names are resolved against that directory, so "duty/a.jpg" lands in
                    // the duty image folder.
                    File destFile = new File(dir, zipEntryName);
                    // Entries whose canonical path falls outside the target directory, such as
                    // names containing "../", are skipped instead of written.
                    if (!destFile.getCanonicalPath().startsWith(dirCanonicalPath)) {
                        Log.e(TAG, "### skip zip entry outside target dir-->" + zipEntryName);
                        continue;
                    }
                    File destinationParent = destFile.getParentFile();

                    // 상위 디렉토리가 없으면 만들기
                    if (!destinationParent.exists()) {
                        destinationParent.mkdirs();
                    }
                    index++;
                    // Counts every entry, including directory entries, against zipFile.size(); 3
                    // of 12 gives 25.
                    int progress = (int) ((float) index / entries * 100);
                    publishProgress(progress);

                    // 디렉토리가 아닌 항목만 파일로 풀기
                    if (!entry.isDirectory()) {
                        // Each file is copied in 2048-byte chunks; directory entries only had
                        // their parent created above.
                        BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                        int currentByte;
                        // 버퍼 설정
                        byte data[] = new byte[2048];

                        // Overwrites any existing file at the destination.
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                2048);
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }

                        // 디스크에 파일을 작성

                        dest.flush();
                        dest.close();
                        is.close();
                    }
                }

            } catch (IOException io) {
                io.printStackTrace();
            }

            // zip파일 삭제
            if (zipFile.exists())  {
                // Removes the archive once unpacking finishes or fails.
                zipFile.delete();
            }
        }

    }

}
