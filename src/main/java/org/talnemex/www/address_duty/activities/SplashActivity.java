/*
 * Runs the splash screen: once location permission is granted and the stored login is still valid,
 * it syncs the local SQLite directory tables with the server and then opens the main screen.
 * RequestJsonData reads the newest stored updated value of each table, empties the cached image
 * folders and fetches five JSON lists in order on a background thread. Its onPostExecute then
 * either ends the sync at once, asks for confirmation on a mobile connection, or starts
 * DownLoadTask. DownLoadTask writes the lists into the tables, one transaction per table, and
 * reports the outcome through the shared _state field. A one-shot timer task polls _state once a
 * second and, on success, sets Utils.PICTURE_VALUE from the image state and starts MainActivity
 * with any deep-link values.
 */
package org.talnemex.www.address_duty.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.utils.Icon_Manager;
import org.talnemex.www.address_duty.utils.RequestHttpURLConnection;
import org.talnemex.www.address_duty.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by the two AsyncTasks, the confirmation dialog, the progress handler and
 * the timer task: the fetched arrays and their lengths, the per-request done flags and the _state
 * string that ends the splash.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Keeps moveTask's polling loop running; it is set to false only just before MainActivity is
     * started.
     */
    private boolean isRoading = true;
    /**
     * Used both as the timer period in ready and as the sleep between _state checks in moveTask,
     * so the splash lasts at least about 1.1 seconds (the 100 ms timer delay plus one 1000 ms
     * sleep).
     */
    private static int SPLASH_INTERVAL_TIME = 1000;

    /**
     * Deep-link values forwarded to MainActivity: type stays "1" unless an ACTION_VIEW intent
     * supplies one, and _SUCCESS fills searchText by looking up a name for type "2"
     * (addresspreacher by mid) or "3" (addressduty by id).
     */
    String type = "1";
    String gubun_id = "";
    String searchText = "";

    /**
     * Hand-off signal read by moveTask: "" means keep waiting, "success" lets it open
     * MainActivity, and "error" shows a toast and is then turned into "success". It is written
     * from the UI thread (dialog buttons, onPostExecute, _SUCCESS) and read from the timer thread.
     */
    String _state = "";

    static int counter;

    /**
     * One helper instance serves every JSON, count and bitmap request in this class; request2 is
     * the variant that also receives handler and progressBar.
     */
    RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();


    /**
     * Filled by the outer requestJsonData and handed to DownLoadTask; each stays null when its
     * response is null, empty, rejected by the "not_certification" check or not parseable as a
     * JSON array.
     */
    JSONArray phone_church_array;
    JSONArray address_church_array;
    JSONArray address_preacher_array;
    JSONArray address_duty_array;
    JSONArray address_duty_delete_array;


    /**
     * Row counts of the arrays above, left at 0 when an array was not set;
     * RequestJsonData.onPostExecute sums the first four into hab.
     */
    int phone_church_length;
    int address_church_length;
    int address_preacher_length;
    int address_duty_length;
    int address_duty_delete_length;
    int address_duty_delete_if_count;

    /**
     * Timer that starts moveTask; moveTask cancels it on its first run.
     */
    private Timer mMoveTimer;

    /**
     * Holds the DownLoadTask started either from the dialog in show or directly from
     * RequestJsonData.onPostExecute.
     */
    AsyncTask asyncTask;

    DBHandler dbHandler;
    SQLiteDatabase db;

    Icon_Manager im;
    /**
     * Sum of the four table lengths, computed in RequestJsonData.onPostExecute; zero together with
     * no deletion records means there is nothing to write.
     */
    int hab;
    /**
     * Newest stored updated value per table, read by RequestJsonData and sent as com_date;
     * ad_delete is the deletion watermark from addressdutydelete, or the current time when that
     * table has no row.
     */
    String ac_updated;
    String ap_updated;
    String ad_updated;
    String ad_delete;
    String pc_updated;

    /**
     * Guards the wait loop in RequestJsonData.onPostExecute; cleared after the first pass that
     * finds all five done flags set.
     */
    boolean isRoading2 = true;

    int num = 0;

    LinearLayout progressState;
    ProgressBar progressBar;
    TextView center_text1, center_text2, center_text3, center_text4;
    TextView textView, textView3, textView4, textView2;

    ImageView IV;
    ImageView bgImage;
    ImageView imageView3;

    /**
     * Numbers of preacher and duty rows with a usable photo URL, counted in requestJsonData and
     * used only for the size estimate in show.
     */
    int address_preacher_if_count;
    int address_duty_if_count;

    /**
     * Each becomes 1 once its request in requestJsonData has been handled, whether the body
     * parsed, failed to parse or was empty; RequestJsonData.onPostExecute waits for all five.
     */
    int phoneChurchDone, addressChurchDone, preacherDone, dutyDone, deleteDone;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sets up the window, opens the database and binds the views before checkPermissions, because
     * _SUCCESS and everything it starts use db and these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend under the system bars and makes the navigation bar translucent,
        // only on API 19 and later where these flags exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.splash_layout);


        // db is the single writable connection used by the deep-link lookups, both AsyncTasks and
        // the timer task's query_results.
        dbHandler = DBHandler.openDB(this);
        db = dbHandler.getWritableDB();


        progressState = findViewById(R.id.progressState);
        progressBar = findViewById(R.id.progressBar);

        // Every value later passed to the bar is a percentage, so the maximum is 100.
        progressBar.setMax(100);



        center_text1 = findViewById(R.id.center_text1);
        center_text2 = findViewById(R.id.center_text2);
        center_text3 = findViewById(R.id.center_text3);
        center_text4 = findViewById(R.id.center_text4);
        imageView3 = findViewById(R.id.imageView3);
        bgImage = findViewById(R.id.bgImage);
        textView4 = findViewById(R.id.textView4);

        textView3 = findViewById(R.id.textView3);
        textView = findViewById(R.id.textView);


        checkPermissions();

    }





    /**
     * Starts RequestJsonData, the fetch phase; DownLoadTask is started later, either from its
     * onPostExecute or from the dialog in show.
     */
    public void executeDownLoadTask() {
        new RequestJsonData(this).execute();
    }


    /**
     * Asks before writing when the device is on mobile data. Confirm resets the progress text and
     * starts DownLoadTask with the five fetched arrays; cancel sets _state to "success", so
     * moveTask opens MainActivity without anything being written.
     */
    public void show(final Context context, int p_length, int a_length, int address_duty_if_count, int address_preacher_if_count) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String imgDown = "";
        // The size line is added only when some rows have photo URLs; otherwise the message
        // carries no estimate.
        if (address_duty_if_count > 0 || address_preacher_if_count > 0) {
            int totalCnt = address_duty_if_count + address_preacher_if_count;
            double d=totalCnt*34.65498693714461;
            int dt=(int)d;
            // floor(log10(dt)) picks the unit. Example: 100 images give d ≈ 3465.5, dt = 3465,
            // log10 = 3, so "3465KB"; 500 images give d ≈ 17327.5, log10 ≈ 4.24, so 17327.5 / 1000
            // truncated to "17MB". totalCnt is at least 1 here, so dt is never 0.
            int a=(int)Math.log10(dt);
            String unit = "";

            if (a<4){
                unit = dt+"KB";
            }else if (a>=4 && a<7){
                unit = (int)(d/1000)+"MB";
            }else if (a>=7){
                unit = (int)(d/1000000)+"GB";
            }
            imgDown = "임원 이미지" +totalCnt +"건에 대하여\n데이터 용량 약"+ unit +" 가\n";
        }

        builder.setTitle("3G/LTE 상태입니다.");
        builder.setMessage( "데이터를 불러오기 전\n3G/LTE 상태일때만 데이터를 불러올지 확인합니다.\n요금제 환경에 따라 사용자에게 요금이 부과 될 수 있습니다.\n\n"+imgDown+"다운됩니다.\n\n실행 하시겠습니까?");

        builder.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {


                        // Clears the percent labels and the bar so DownLoadTask's progress starts
                        // from zero.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView4.setText("수신진행중...");
                                textView3.setText("");
                                textView.setText("");
                                progressBar.setProgress(0);


                            }
                        });


                        // The click runs on the UI thread, where AsyncTask.execute must be called;
                        // the task gets the arrays in the order its doInBackground expects: phone,
                        // church, preacher, duty, deletions.
                        asyncTask = new DownLoadTask(context).execute(phone_church_array, address_church_array, address_preacher_array, address_duty_array, address_duty_delete_array);

                    }
                });

        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling counts as a finished sync, which is what lets moveTask leave
                        // the splash.
                        _state = "success";
                    }
                });

        builder.show();

    }


    /**
     * finish removes the splash so Back from the login screen does not return here.
     */
    public void goLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Runs on RequestJsonData's background thread and makes five blocking requests in a fixed
     * order: phone, church, preacher, duty, deletions. Every branch of each step sets its Done
     * flag to 1, which RequestJsonData.onPostExecute checks; only arrays and counts are stored
     * here, nothing is written to the database.
     */
    public void requestJsonData(String pc_updated, String ac_updated, String ap_updated, String ad_updated, String ad_delete) {
        // Labels go through runOnUiThread because this method runs off the main thread; there is
        // no 5/5 label, so the deletion request runs while 4/5 is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView4.setText("데이터통신중 1/5");
                textView.setText("% ");
            }
        });
        String phone_church_address = "https://api.directory.example/ex/phone_church.php?dev_name=mobile_lifeword" + "&com_date=" + pc_updated + "&tokenId=" + "YOUR_API_TOKEN";
        String phone_church_json = requestHttpURLConnection.request2(phone_church_address, handler, progressBar);



        // A null, empty or "not_certification" body leaves phone_church_array null and its length
        // 0; a body that is not a JSON array is logged and leaves them unset as well.
        if (phone_church_json != null && !phone_church_json.isEmpty() && !phone_church_json.equals("not_certification")) {
            try {
                phone_church_array = new JSONArray(phone_church_json);
                phone_church_length = phone_church_array.length();
                phoneChurchDone = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                phoneChurchDone = 1;
            }

        } else {
            phoneChurchDone = 1;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                textView4.setText("데이터통신중 2/5");
                textView.setText("% ");
            }
        });


        String address_church_address = "https://api.directory.example/ex/address_church.php?dev_name=mobile_lifeword" + "&&com_date=" + ac_updated + "&tokenId=" + "YOUR_API_TOKEN" + "&security" + "=" + "0,1";

        String ch_json = requestHttpURLConnection.request2(address_church_address, handler, progressBar);

        if (ch_json != null && !ch_json.isEmpty() && !ch_json.equals("not_certification")) {
            try {
                address_church_array = new JSONArray(ch_json);
                address_church_length = address_church_array.length();
                addressChurchDone = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                addressChurchDone = 1;
            }
        } else {
            addressChurchDone = 1;
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView4.setText("데이터통신중 3/5");
                textView.setText("% ");
            }
        });

        // The preacher and duty requests also send Utils.LOGIN_ID, which _SUCCESS sets before this
        // method can run.
        String address_preacher_address = "https://api.directory.example/in/address_preacher.php?dev_name=mobile_lifeword" + "&tokenId=" + "YOUR_API_TOKEN" + "&com_date=" + ap_updated + "&Userid=" + Utils.LOGIN_ID;
        String ap_json = requestHttpURLConnection.request2(address_preacher_address, handler, progressBar);

        // There is no "not_certification" check here: such a body fails JSONArray parsing and ends
        // in the catch, which still sets preacherDone.
        if (ap_json != null && !ap_json.isEmpty()) {
            try {
                address_preacher_array = new JSONArray(ap_json);
                address_preacher_length = address_preacher_array.length();
                // Counts enabled ("1") rows whose img is longer than 53 characters and starts with
                // the preacher photo prefix. The local counter is copied to the field only after
                // the loop, so a JSONException midway leaves the field at 0.
                int address_preacher_if_count = 0;
                for (int i = 0; i < address_preacher_length; i++) {
                    JSONObject object = address_preacher_array.getJSONObject(i);
                    String isEnable = object.getString("enable");
                    String imgUrl = object.getString("img");

                    if (isEnable.equals("1")) {
                        if (imgUrl.length() > 53) {
                            if (imgUrl.startsWith("http://static1.example/upload/member/preacher/person/")) {
                                address_preacher_if_count++;
                            }
                        }
                    }
                }
                this.address_preacher_if_count = address_preacher_if_count;
                preacherDone = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                preacherDone = 1;
            }
        } else {
            preacherDone = 1;
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView4.setText("데이터통신중 4/5");
                textView.setText("% ");
            }
        });


        String address_duty_address = "https://api.directory.example/in/address_duty.php?dev_name=mobile_lifeword" + "&tokenId=" + "YOUR_API_TOKEN" + "&com_date=" + ad_updated + "&Userid=" + Utils.LOGIN_ID;
        String ad_json = requestHttpURLConnection.request2(address_duty_address, handler, progressBar);

        if (ad_json != null && !ad_json.isEmpty()) {
            try {
                address_duty_array = new JSONArray(ad_json);
                address_duty_length = address_duty_array.length();
                int address_duty_if_count = 0;
                for (int i = 0; i < address_duty_length; i++) {
                    JSONObject object = address_duty_array.getJSONObject(i);
                    String gcode = object.getString("gCode");
                    String isEnable = object.getString("enable");
                    String imgUrl = object.getString("img");

                    // A duty row counts when gCode is "0" or enable is "1", and its img starts
                    // with the https image prefix; unlike the preacher count there is no length
                    // test.
                    if ((gcode.equals("0") || isEnable.equals("1"))) {
                        if (imgUrl.startsWith("https://static1.example/")) {
                            address_duty_if_count++;
                        }
                    }
                }
                this.address_duty_if_count = address_duty_if_count;
                dutyDone = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                dutyDone = 1;
            }

        } else {
            dutyDone = 1;
        }


        // This request uses plain request with no progress reporting and passes ad_delete as
        // com_date; downloadDataToDB reads uid and deleted from each object of the result.
        String address_duty_delete_address = "https://api.directory.example/in/remove_duty.php?dev_name=duty_addressbook" + "&tokenId=" + "YOUR_API_TOKEN_2" + "&Userid=" + Utils.LOGIN_ID + "&com_date=" + ad_delete;

        String ad_json_data = requestHttpURLConnection.request(address_duty_delete_address);
        if (ad_json_data != null && !ad_json_data.isEmpty()) {
            try {

                address_duty_delete_array = new JSONArray(ad_json_data);

                // Both fields get the same value; downloadDataToDB loops over
                // address_duty_delete_length.
                address_duty_delete_if_count = address_duty_delete_array.length();
                address_duty_delete_length = address_duty_delete_array.length();

                deleteDone = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                deleteDone = 1;
            }
        } else {
            deleteDone = 1;
        }

    }


    /**
     * Bound to the main looper, so messages posted from request2's calling thread are handled on
     * the UI thread. msg.what is shown as tenths of a percent: 457 shows "45.7", and anything
     * above 1000 shows "100.0".
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {


            float percent = (float) (msg.what / 10.0);

            if (percent > 100) {
                percent = 100;
            }

            textView3.setText("" + percent);


        }
    };


    /**
     * Only fine location is requested, with request code 1, which onRequestPermissionsResult
     * matches. When it is already granted _SUCCESS runs at once; otherwise it runs only after the
     * user grants it.
     */
    public void checkPermissions() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };


        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
            Log.e("#SplashActivity####", "### permissions 1111 권한없음 onRequestPermissionsResult 실행 ###");
        } else {
            //권한이 있음..동작수행
            _SUCCESS();
        }

    }

    /**
     * 로그인 상태와 네트워크 상태를 확인한 뒤 데이터 수신을 시작한다.
     */
    void _SUCCESS() {

        // The network state is read before the login checks but used only after them: "lose" skips
        // the sync here, and "mobile" is tested again later in RequestJsonData.onPostExecute.
        String nwcs = Utils.internet.netWorkConnectState(this);
        Log.e("#SplashActivity####", "### internet satate nwcs -->" + nwcs);

        // Without the login flag the user is sent to LoginActivity, and neither the sync nor the
        // timer starts.
        boolean isLogin = Utils.getBooleanPref(getApplicationContext(), "ksm_id_login", false);

        if (!isLogin) {
            goLoginActivity();
            return;
        }

        Utils.LOGIN_ID = Utils.getStringPref(getApplicationContext(), "login_id", "");
        // day_cnt is the number of days between the stored login_time and now. Over 180 sends the
        // user back to LoginActivity; otherwise login_time is reset to now, so every start within
        // the window restarts the 180-day count.
        Long day_cnt = Utils.CustomDate.getLoginAndCurrentTimeCompare(Utils.getStringPref(this, "login_time", "2018-05-04 05:30"));

        if (day_cnt > 180) {
            Toast.makeText(this, "마지막으로 로그인 한 날은 " + day_cnt + " 일 지나서 자동로그아웃 되었습니다. 180 이 지나면 로그아웃됩니다.", Toast.LENGTH_LONG).show();
            goLoginActivity();
            return;
        }
        Utils.setStringPref(getApplicationContext(), "login_time", Utils.CustomDate.getCurrentTime());




        // With no connection the sync is skipped: _state is set to "success" straight away and
        // only the timer is started, so MainActivity opens after the first poll.
        if (nwcs.equals("lose")) {
            Toast.makeText(this, "인터넷에 연결되어 있지 않습니다.", Toast.LENGTH_LONG).show();
            _state = "success";
        } else {


            // 딥링크로 실행된 경우 검색어를 찾는다
            Intent intent = getIntent();
            Log.e("fristgetIntent()", "intent->" + intent);
            Log.e("fristgetIntent()", "intent.getAction()->" + intent.getAction());

            String action = intent.getAction();

            // A VIEW intent carries type and uid as query parameters of its data URI. If several
            // rows match the uid, the last row read sets searchText; a type other than "2" or "3"
            // leaves searchText empty.
            if (Intent.ACTION_VIEW.equals(action)) {

                String newType = intent.getData().getQueryParameter("type");
                String newUid = intent.getData().getQueryParameter("uid");
                Log.e("fristgetIntent()", "newType->" + newType + ", uid->" + newUid);

                type = newType == null ? "1" : newType;


                // gubun_id is null when the URI has no uid; String.valueOf then binds the text
                // "null" in the lookups below.
                gubun_id = intent.getData().getQueryParameter("uid");

                if (type.equals("3")) {

                    String SQL = "select * from addressduty" + " where id = ?";
                    Cursor res = db.rawQuery(SQL, new String[]{String.valueOf(gubun_id)});
                    while (res.moveToNext()) {
                        String duty_name = res.getString(res.getColumnIndex("name"));
                        searchText = duty_name;
                    }
                    res.close();
                }

                if (type.equals("2")) {

                    String SQL = "select * from addresspreacher" + " where mid = ?";
                    Cursor res = db.rawQuery(SQL, new String[]{String.valueOf(gubun_id)});
                    while (res.moveToNext()) {
                        String preacher_name_kr = res.getString(res.getColumnIndex("name_kr"));
                        searchText = preacher_name_kr;
                    }
                    res.close();
                }

                intent.putExtra("searchText", searchText);

            }


            executeDownLoadTask();
        }


        // The timer starts in both branches; it leaves the splash only once _state becomes
        // "success" or "error".
        ready(SPLASH_INTERVAL_TIME);


        Log.e("#SplashActivity####", "### permissions 2222 권환있음 ###");
    }


    /**
     * On grant it goes back through checkPermissions, which now sees the permission and calls
     * _SUCCESS; on denial, or an empty result when the request is cancelled, the activity closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //사용자가 요청한 권한이 있다면 동작을 수행함
                    checkPermissions();
                } else {
                    //권한이 없다면 접근 불가 메시지 출력
                    Toast.makeText(getApplicationContext(), "기능 사용을 위해 권한이 필요합니다.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }


    /**
     * Only an INVISIBLE panel is shown; called from onProgressUpdate and, on a first sync, from
     * RequestJsonData.
     */
    public void progressVisibility() {
        if (progressState.getVisibility() == View.INVISIBLE) {
            progressState.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Schedules moveTask after 100 ms with period time; moveTask cancels the timer on its first
     * run and then loops by itself, so it runs only once.
     */
    private void ready(int time) {
        mMoveTimer = new Timer();

        mMoveTimer.schedule(new moveTask(), 100L, time);
    }


    private class moveTask extends TimerTask {
        @Override
        public void run() {
            mMoveTimer.cancel();
            this.cancel();

            // Polls on the timer thread instead of being rescheduled: each pass sleeps
            // SPLASH_INTERVAL_TIME and then checks _state.
            while (isRoading) {
                try {
                    Thread.sleep(SPLASH_INTERVAL_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (_state.equals("success")) {

                    // Utils.PICTURE_VALUE is "1" when the duty and preacher folders hold no
                    // entries, "2" when entries exist but some eligible rows still lack both a
                    // path flag and an img_in_d mark, and "NO_UPDATE" when none are missing.
                    int res0 = dirImgVerification();
                    if (res0 == 0) {
                        Utils.PICTURE_VALUE = "1";
                        Log.e("splash-last", "dirImgVerification - 0");
                    } else {

                        int res1 = query_results();
                        if (res1 > 0) {
                            Utils.PICTURE_VALUE = "2";
                            Log.e("splash-last", "dirImgVerification - 2");
                        } else {
                            Utils.PICTURE_VALUE = "NO_UPDATE";
                            Log.e("splash-last", "NO_UPDATE - 3");
                        }
                    }

                    isRoading = false;
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task, so
                    // the splash cannot be returned to; isRoading is already false, so the loop
                    // ends after this pass.
                    int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                    intent.addFlags(flags);
                    intent.putExtra("type", type);
                    intent.putExtra("gubun_id", gubun_id);
                    intent.putExtra("searchText", searchText);
                    startActivity(intent);
                    finish();
                }
                if (_state.equals("error")) {
                    // what was read is kept; the rest comes again at the next start
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SplashActivity.this, "데이터를 모두 받지 못했습니다. 다음 실행 때 다시 받습니다.", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Setting "success" makes the next pass, one interval later, take the normal
                    // route to MainActivity.
                    _state = "success";
                }
            }
        }

    }


    /**
     * Counts the entries listed in the duty and preacher folders under getRootDirPath, subfolders
     * included; a missing folder counts 0. Example: 12 duty files and no preacher folder return
     * 12.
     */
    public int dirImgVerification() {
        //디렉토리안에 이미지확인
        Log.e("SplashActivity", "Utils.getRootDirPath(getApplicationContext())->" + Utils.getRootDirPath(getApplicationContext()));
        File dutyDirectory = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/duty");
        int duty_img_cnt = 0;
        if (dutyDirectory.isDirectory()) {
            File[] duty_files = dutyDirectory.listFiles();
            duty_img_cnt = duty_files.length;
        }


        File preacherDirectory = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/preacher");
        int preacher_img_cnt = 0;
        if (preacherDirectory.isDirectory()) {
            File[] preacher_files = preacherDirectory.listFiles();
            preacher_img_cnt = preacher_files.length;
        }

        Log.e("splash-last", "duty_cnt-->" + duty_img_cnt + ", preacher_cnt-> " + preacher_img_cnt);
        return (duty_img_cnt + preacher_img_cnt);
    }


    /**
     * Counts rows still waiting for an image: path '' means the img URL passed the checks in
     * downloadDataToDB, and img_in_d '' means no file was found for it. Preacher rows must be
     * enabled; duty rows qualify with gCode '0' or enable '1', the same filters used in
     * downSingleImg.
     */
    public int query_results() {
        //이미지가 아직 디렉토리에 저장되지 않은 항목 수
        String preacher = "select img, mid " + " from addresspreacher where path = '' and img_in_d  = '' and enable = '1'";
        String duty = "select img, id " + " from addressduty where path = '' and img_in_d  = '' and (gCode = '0'  or enable = '1')";
        Cursor res_preacher = db.rawQuery(preacher, null);
        int imgcnt_preacher = res_preacher.getCount();
        Cursor res_duty = db.rawQuery(duty, null);
        int imgcnt_duty = res_duty.getCount();
        res_preacher.close();
        res_duty.close();
        Log.e("splash-last", "imgcnt_preacher-->" + imgcnt_preacher + ", imgcnt_duty-> " + imgcnt_duty);
        return imgcnt_preacher + imgcnt_duty;
    }

    /**
     * Writes the fetched lists into SQLite on a background thread and returns "success" or
     * "error", which onPostExecute copies into _state. Its length fields and hab shadow the
     * activity's, so it works with counts from its own requestJsonData, while the arrays it reads
     * are the activity's fields.
     */
    class DownLoadTask extends AsyncTask<JSONArray, Integer, String> {
        Context c;

        int phone_church_length = 0;
        int address_church_length = 0;
        int address_preacher_length = 0;
        int address_duty_length = 0;
        int address_duty_delete_length = 0;

        /**
         * File counts of the image folders taken in requestJsonData; downloadImgs deletes exactly
         * this many entries from duty_files and preacher_files.
         */
        int duty_cnt = 0;
        int preacher_cnt = 0;

        int phoneIndex, addressChurchIndex, preacherIndex, dutyIndex, deleteIndex;
        String state = "success";
        /**
         * Download target for the image archive; the path minus ".zip" is the folder the entries
         * are unpacked into, which is the parent of the duty and preacher folders.
         */
        String destinationFilePath = Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile.zip";
        File zipFile = new File(destinationFilePath);

        /**
         * Rows whose img matched the photo prefix in downloadDataToDB; these are only logged.
         */
        int c_unBrokenImgCNT = 0;
        int d_unBrokenImgCNT = 0;
        int hab;
        /**
         * progress is the running count of rows written across the four table sections;
         * progressBase is the count reached before the current section.
         */
        int progress, progressBase;
        File dutyDir;
        File preacherDir;
        File[] duty_files;
        File[] preacher_files;

        public DownLoadTask(Context c) {
            this.c = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Order matters: requestJsonData sets the lengths, hab and the folder fields that
         * downloadDataToDB and the image methods rely on. The returned state is "error" if any
         * table section failed while parsing.
         */
        @Override
        protected String doInBackground(JSONArray... params) {


            requestJsonData(params[0], params[1], params[2], params[3], params[4]);


            downloadDataToDB();//DB에저장


            Log.e("SplashActivity", "### 디렉토리 경로에 있는 이미지 ###");
            Log.e("SplashActivity", "### preacher url_unBrokenImgCNT-->" + c_unBrokenImgCNT);
            Log.e("SplashActivity", "### duty url_unBrokenImgCNT-->" + d_unBrokenImgCNT);

            return state;
        }


        /**
         * Runs on the UI thread; values[0] is a percentage, shown both as text and on the bar.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            progressVisibility();

            textView3.setText("" + values[0]);
            textView.setText("%");
            progressBar.setProgress(values[0]);
        }

        /**
         * Storing result in _state is what lets moveTask leave the splash; the labels show 100%
         * whatever the result.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("onPostExecute", "  onPostExecute->" + result);
            textView3.setText("" + 100);
            textView.setText("%");

            textView4.setText("모든 데이터 최신화 완료");
            _state = result;
        }

        /**
         * Empties the four data tables; addressdutydelete and its watermark are left as they are.
         */
        public void deleteTables() {
            String delPhone = "delete from phonechurch";
            db.execSQL(delPhone);

            String delAddressChurch = "delete from addresschurch";
            db.execSQL(delAddressChurch);

            String delAddressPreacher = "delete from addresspreacher";
            db.execSQL(delAddressPreacher);

            String delDuty = "delete from addressduty";
            db.execSQL(delDuty);
        }


        /**
         * Takes the activity's arrays, writes them back into the same fields and derives this
         * task's own lengths, treating a null array as 0 rows. When duty or preacher rows arrived
         * it also fetches the matching server count and saves it, with today's date in yyyy.MM.dd
         * under data_time. It then records the image folders and their listings.
         */
        public void requestJsonData(JSONArray phone_church, JSONArray address_church, JSONArray address_preacher, JSONArray address_duty, JSONArray address_duty_delete) {

            phone_church_array = phone_church;
            if (phone_church_array == null) {
                phone_church_length = 0;
            } else {
                phone_church_length = phone_church_array.length();

            }


            address_church_array = address_church;
            if (address_church_array == null) {
                address_church_length = 0;
            } else {
                address_church_length = address_church_array.length();
            }

            address_preacher_array = address_preacher;
            if (address_preacher_array == null) {
                address_preacher_length = 0;
            } else {
                address_preacher_length = address_preacher_array.length();
            }
            address_duty_array = address_duty;
            if (address_duty_array == null) {
                address_duty_length = 0;
            } else {
                address_duty_length = address_duty_array.length();
            }
            address_duty_delete_array = address_duty_delete;

            if (address_duty_delete_array == null) {
                address_duty_delete_length = 0;
            } else {
                address_duty_delete_length = address_duty_delete_array.length();
            }


            // The raw response is stored in count_duty as it is; nothing here parses it.
            if (address_duty_length > 0) {
                String dutyCounter = requestHttpURLConnection.request("https://api.directory.example/in/count_duty.php?dev_name=mobile_lifeword&tokenId=YOUR_API_TOKEN&Userid=" + Utils.LOGIN_ID);
                Utils.setStringPref(SplashActivity.this, "data_time", Utils.CustomDate.customFormat(Utils.CustomDate.getCurrentTime(), "yyyy.MM.dd"));
                Utils.setStringPref(SplashActivity.this, "count_duty", dutyCounter);
                Log.e("SplashActivity", "### count_duty --> " + dutyCounter);
            }

            if (address_preacher_length > 0) {
                String preacherCounter = requestHttpURLConnection.request("https://api.directory.example/in/count_preacher.php?dev_name=mobile_lifeword&tokenId=YOUR_API_TOKEN&Userid=" + Utils.LOGIN_ID);
                Utils.setStringPref(SplashActivity.this, "data_time", Utils.CustomDate.customFormat(Utils.CustomDate.getCurrentTime(), "yyyy.MM.dd"));
                Utils.setStringPref(SplashActivity.this, "count_preacher", preacherCounter);
                Log.e("SplashActivity", "### count_preacher --> " + preacherCounter);
            }


            // duty_files stays null and duty_cnt 0 when the folder does not exist. downSingleImg
            // needs dutyDir and preacherDir to be set, so this method (or requestJsonData2) must
            // run before it.
            dutyDir = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/duty");
            Log.e("SplashActivity", "### dutyDir --> " + dutyDir);

            if (dutyDir.isDirectory()) {
                duty_files = dutyDir.listFiles();
                Log.e("SplashActivity", "### duty_files --> " + duty_files);
                duty_cnt = duty_files.length;
            }

            preacherDir = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/preacher");
            if (preacherDir.isDirectory()) {
                preacher_files = preacherDir.listFiles();
                preacher_cnt = preacher_files.length;
            }


            Log.e("SplashActivity", "### phone_church_length --> " + phone_church_length);
            Log.e("SplashActivity", "### address_church_length --> " + address_church_length);
            Log.e("SplashActivity", "### address_preacher_length --> " + address_preacher_length);
            Log.e("SplashActivity", "### address_duty_length --> " + address_duty_length);
            Log.e("SplashActivity", "### address_duty_delete_length --> " + address_duty_delete_length);
            Log.e("SplashActivity", "### duty_img_cnt in dutyDirectory-->" + duty_cnt);
            Log.e("SplashActivity", "### preacher_img_cnt in preacherDirectory-->" + preacher_cnt);
            // Deletions are left out of hab, so the deletion section reports no progress and the
            // percentage is based on data rows only.
            hab = phone_church_length + address_church_length + address_preacher_length + address_duty_length;

        }

        /**
         * Fetches the four data lists itself through plain request, with no Done flags, labels or
         * deletion list, then does the same count, folder and hab work as requestJsonData. A null
         * response sets a length to 0, but a parse failure leaves the array and length as they
         * were before the call.
         */
        public void requestJsonData2(String pc_updated, String ac_updated, String ap_updated, String ad_updated) {
            String phone_church_address = "https://api.directory.example/ex/phone_church.php?dev_name=mobile_lifeword" + "&com_date=" + pc_updated + "&tokenId=" + "YOUR_API_TOKEN";

            String ps_json = requestHttpURLConnection.request(phone_church_address);

            try {
                if (ps_json != null) {
                    phone_church_array = new JSONArray(ps_json);
                    phone_church_length = phone_church_array.length();
                } else {
                    phone_church_length = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            String address_church_address = "https://api.directory.example/ex/address_church.php?dev_name=mobile_lifeword" + "&com_date=" + ac_updated + "&tokenId=" + "YOUR_API_TOKEN" + "&security" + "=" + "0,1";

            String ch_json = requestHttpURLConnection.request(address_church_address);

            try {
                if (ch_json != null) {
                    address_church_array = new JSONArray(ch_json);
                    address_church_length = address_church_array.length();
                } else {
                    address_church_length = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            String address_preacher_address = "https://api.directory.example/in/address_preacher.php?dev_name=mobile_lifeword" + "&tokenId=" + "YOUR_API_TOKEN" + "&com_date=" + ap_updated + "&Userid=" + Utils.LOGIN_ID;
            String ap_json = requestHttpURLConnection.request(address_preacher_address);
            try {
                if (ap_json != null) {
                    address_preacher_array = new JSONArray(ap_json);
                    address_preacher_length = address_preacher_array.length();
                } else {
                    address_preacher_length = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            String address_duty_address = "https://api.directory.example/in/address_duty.php?dev_name=mobile_lifeword" + "&tokenId=" + "YOUR_API_TOKEN" + "&com_date=" + ad_updated + "&Userid=" + Utils.LOGIN_ID;
            String ad_json = requestHttpURLConnection.request(address_duty_address);

            try {
                if (ad_json != null) {
                    address_duty_array = new JSONArray(ad_json);
                    address_duty_length = address_duty_array.length();
                } else {
                    address_duty_length = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (address_duty_length > 0) {
                String counter = requestHttpURLConnection.request("https://api.directory.example/in/count_duty.php?dev_name=mobile_lifeword&tokenId=YOUR_API_TOKEN&Userid=" + Utils.LOGIN_ID);
                Utils.setStringPref(SplashActivity.this, "data_time", Utils.CustomDate.customFormat(Utils.CustomDate.getCurrentTime(), "yyyy.MM.dd"));
                Utils.setStringPref(SplashActivity.this, "count_duty", counter);
                Log.e("SplashActivity", "### count_duty --> " + counter);
            }

            if (address_preacher_length > 0) {
                String counter = requestHttpURLConnection.request("https://api.directory.example/in/count_preacher.php?dev_name=mobile_lifeword&tokenId=YOUR_API_TOKEN&Userid=" + Utils.LOGIN_ID);
                Utils.setStringPref(SplashActivity.this, "data_time", Utils.CustomDate.customFormat(Utils.CustomDate.getCurrentTime(), "yyyy.MM.dd"));
                Utils.setStringPref(SplashActivity.this, "count_preacher", counter);
                Log.e("SplashActivity", "### count_preacher --> " + counter);
            }


            dutyDir = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/duty");
            if (dutyDir.isDirectory()) {
                duty_files = dutyDir.listFiles();
                duty_cnt = duty_files.length;
            }

            preacherDir = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/preacher");
            if (preacherDir.isDirectory()) {
                preacher_files = preacherDir.listFiles();
                preacher_cnt = preacher_files.length;
            }


            Log.e("SplashActivity", "### phone_church_length2 --> " + phone_church_length);
            Log.e("SplashActivity", "### address_church_length2 --> " + address_church_length);
            Log.e("SplashActivity", "### address_preacher_length2 --> " + address_preacher_length);
            Log.e("SplashActivity", "### address_duty_length2 --> " + address_duty_length);
            Log.e("SplashActivity", "### duty_img_cnt in dutyDirectory2 -->" + duty_cnt);
            Log.e("SplashActivity", "### preacher_img_cnt in preacherDirectory2 -->" + preacher_cnt);
            hab = phone_church_length + address_church_length + address_preacher_length + address_duty_length;

        }

        /**
         * Replaces the image folders with the contents of one server archive: delete the old
         * archive and the listed files, download the archive with percentage progress, unpack it
         * next to itself, then delete it. It relies on duty_cnt, duty_files, preacher_cnt and
         * preacher_files from an earlier requestJsonData or requestJsonData2 call.
         */
        public void downloadImgs() {

            Log.e("SplashActivity", "### downloadImgs()");

            if (zipFile.exists()) {
                zipFile.delete();
            }
            for (int i = 0; i < duty_cnt; i++) {
                duty_files[i].delete();
            }
            for (int i = 0; i < preacher_cnt; i++) {
                preacher_files[i].delete();
            }

            File downDirectory = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook");
            if (!downDirectory.isDirectory()) {
                downDirectory.mkdirs();
            }


            URL url = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                url = new URL("https://static1.example/upload/address/list_profile.zip");
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int fileLength = conn.getContentLength();
                Log.e("SplashActivity", "### download img size-->" + fileLength);

                // A non-OK code is only logged and reading goes on; any exception from opening or
                // reading the stream lands in the catch below, after which unpacking is still
                // attempted on whatever file exists.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("downloadZipFile", "Server ResponseCode=" + conn.getResponseCode() + " " + "ResponseMessage=" + conn.getResponseMessage());
                }

                is = conn.getInputStream();

                // 데이터를 저장할 파일 생성
                zipFile.createNewFile();
                os = new FileOutputStream(destinationFilePath);

                byte[] buf = new byte[4096];
                int len;


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView4.setText("이미지 다운중");
                    }
                });

                int total = 0;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    total += len;
                    // Percent of getContentLength received so far: 1,000 of 4,000 bytes gives 25.
                    int a = (int) ((total / (float) fileLength) * 100);
                    publishProgress(a);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }


            File file = new File(destinationFilePath);
            try {
                int i = 0;

                // This local ZipFile named zipFile hides the File field of the same name until the
                // try block ends.
                ZipFile zipFile = new ZipFile(file);
                int entryNum = zipFile.size();

                Log.e("SplashActivity", "### upZip img zipSize-->" + entryNum);

                // Dropping the last four characters removes ".zip", so
                // ".../officershandbook/zipFile.zip" becomes ".../officershandbook/zipFile".
                String zipDirectoryPath = destinationFilePath.substring(0, destinationFilePath.length() - 4);

                Enumeration entries = zipFile.entries();


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView4.setText("이미지 압축 푸는 중");
                    }
                });


                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();

                    String fileName = entry.getName();

                    String destFileName = null;
                    File destFile = null;
                    File destination = null;

                    // An entry named "duty/a.jpg" is written to zipDirectoryPath + "/duty/a.jpg",
                    // after its parent folder has been created.
                    String path = File.separator + fileName;
                    destFileName = zipDirectoryPath + path;

                    destFile = new File(destFileName);
                    destination = destFile.getParentFile();
                    if (!destination.exists()) {
                        destination.mkdirs();
                    }

                    // Counts every entry, folders included: the 10th of 50 entries reports 20.
                    int a = (int) ((++i / (float) entryNum) * 100);
                    publishProgress(a);

                    if (!entry.isDirectory()) {

                        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));

                        int size;
                        byte[] buffer = new byte[2048];

                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

                        while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, size);
                        }

                        bos.flush();
                        bos.close();
                        bis.close();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Here zipFile is the File field again, so the downloaded archive is removed after
            // unpacking.
            if (zipFile.exists()) {
                zipFile.delete();
            }


        }

        /**
         * Writes the four data lists in a fixed order, each in its own transaction, then applies
         * deletions in a fifth. A JSONException (and, for preacher and duty, a bad number) ends
         * only its own section: setTransactionSuccessful is skipped, so endTransaction rolls back
         * that section's rows and state becomes "error", while later sections still run.
         */
        public void downloadDataToDB() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView4.setText("교회정보 셋팅중");
                }
            });


            try {
                db.beginTransaction();

                for (phoneIndex = 0; phoneIndex < phone_church_length; phoneIndex++) {
                    JSONObject object = phone_church_array.getJSONObject(phoneIndex);

                    String id = object.getString("id");
                    String churchid = object.getString("churchid");
                    String partname = object.getString("partname");
                    String tel1 = object.getString("tel1");
                    String tel2 = object.getString("tel2");
                    String fax = object.getString("fax");
                    String updated = object.getString("updated");

                    // INSERT OR REPLACE replaces any existing row it conflicts with on a unique or
                    // primary key, so repeated syncs update rows in place; remove is always
                    // written as ''.
                    String INSERT_UPDATE_phonechurch_SQL = "INSERT OR REPLACE INTO phonechurch (  id, churchid, partname, tel1, tel2, fax, updated, remove) values (  ?, ?, ?, ?, ?, ?, ?, '')";

                    db.execSQL(INSERT_UPDATE_phonechurch_SQL, new Object[]{id, churchid, partname, tel1, tel2, fax, updated});


                    // Percent is progress over hab: with hab 200 and 50 phone rows, the first
                    // church row gives (50 + 1) / 200 * 100 = 25.5, published as 25.
                    progress = progressBase + phoneIndex + 1;
                    float a = (progress / (float) hab) * 100;
                    publishProgress((int) a);

                }

                db.setTransactionSuccessful();

            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            } finally {
                db.endTransaction();

            }


            // When a section is empty progress does not change, so the next section continues from
            // the same base.
            progressBase = progress;

            try {
                db.beginTransaction();

                for (addressChurchIndex = 0; addressChurchIndex < address_church_length; addressChurchIndex++) {


                    JSONObject object = address_church_array.getJSONObject(addressChurchIndex);


                    String chId = object.getString("chId");
                    String center_ch = object.getString("center_ch");
                    String nationId = object.getString("nationId");
                    String nacode = object.getString("nacode");
                    String nation_name = object.getString("nation_name");
                    String nation_ini_2 = object.getString("nation_ini_2");
                    String nation_ini_3 = object.getString("nation_ini_3");
                    String local_code = object.getString("local_code");
                    String local_name = object.getString("local_name");


                    String name = object.getString("name");
                    String name_kor = object.getString("name_kor");
                    String name_eng = object.getString("name_eng");
                    String name_local = object.getString("name_local");
                    String use_home = object.getString("use_home");
                    String homepage = object.getString("homepage");
                    String continent = object.getString("continent");
                    String userid = object.getString("userid");

                    String enable = object.getString("enable");
                    String security = object.getString("security");
                    String updated = object.getString("updated");
                    String zone_code = object.getString("zone_code");
                    String zone_name = object.getString("zone_name");
                    String lat = object.getString("lat");
                    String lng = object.getString("lng");
                    String address = object.getString("address");
                    String zipcode = object.getString("zipcode");

                    String INSERT_UPDATE_addresschurch_SQL = "INSERT OR REPLACE INTO addresschurch (  chId, center_ch, nationId, nacode, nation_name, nation_ini_2, nation_ini_3, local_code, local_name, name, name_kor, name_eng, name_local, use_home, homepage, continent, userid, enable, security, updated, zone_code, zone_name, lat, lng, address, zipcode, remove) values (  " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, '')";


                    db.execSQL(INSERT_UPDATE_addresschurch_SQL, new Object[]{chId, center_ch, nationId, nacode, nation_name, nation_ini_2, nation_ini_3, local_code, local_name, name, name_kor, name_eng, name_local, use_home, homepage, continent, userid, enable, security, updated, zone_code, zone_name, lat, lng, address, zipcode});


                    progress = progressBase + addressChurchIndex + 1;
                    float a = (progress / (float) hab) * 100;
                    publishProgress((int) a);


                }

                db.setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";

            } finally {
                db.endTransaction();
            }


            progressBase = progress;


            try {
                db.beginTransaction();

                for (preacherIndex = 0; preacherIndex < address_preacher_length; preacherIndex++) {


                    JSONObject object = address_preacher_array.getJSONObject(preacherIndex);

                    String img_newName = "";
                    String img_InDirectory = "";

                    String mid = object.getString("mid");
                    String ksm_id = object.getString("ksm_id");
                    String img = object.getString("img");
                    String duty = object.getString("duty");
                    String name_kr = object.getString("name_kr");
                    String mobile = object.getString("mobile");
                    String home = object.getString("home");
                    String office = object.getString("office");
                    String email = object.getString("email");

                    String chid = object.getString("chid");
                    String chname = object.getString("chname");
                    String chname_kor = object.getString("chname_kor");
                    String updated = object.getString("updated");

                    String enable = object.getString("enable");
                    String duty_title = object.getString("duty_title");
                    String duty_level = object.getString("duty_level");
                    // sort_num must be an integer string; anything else throws
                    // NumberFormatException and rolls back the whole preacher section.
                    int sort_num = Integer.parseInt(object.getString("sort_num"));
                    String appointday = object.getString("appointday");


                    // Sets the two flags that query_results and downSingleImg read: path is "x"
                    // when img is too short or lacks the preacher photo prefix, and img_in_d is
                    // "o" when the file named by the URL's last segment already exists in the
                    // preacher folder. Example: ".../person/abc.jpg" gives imgName "/abc.jpg",
                    // leading slash included, appended to the folder path.
                    int len = img.length();

                    if (len > 53) {


                        if (img.startsWith("http://static1.example/upload/member/preacher/person/")) {

                            c_unBrokenImgCNT++;
                            int index = img.lastIndexOf("/");
                            String imgName = img.substring(index);

                            File file = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/preacher" + imgName);
                            boolean isFile = file.exists();
                            if (isFile) {
                                img_InDirectory = "o";
                                img_newName = "";
                            } else {
                                img_InDirectory = "";
                                img_newName = "";
                            }


                        } else {
                            img_InDirectory = "";
                            img_newName = "x";
                        }
                    } else {
                        img_InDirectory = "";
                        img_newName = "x";
                    }


                    String INSERT_UPDATE_addresspreacher_SQL = "INSERT OR REPLACE INTO addresspreacher (  mid, ksm_id, img, duty, name_kr, mobile, home, office, email, chid, chname, chname_kor, updated, enable, duty_title, duty_level, path, img_in_d, sort_num, appointday) values (  " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


                    db.execSQL(INSERT_UPDATE_addresspreacher_SQL, new Object[]{mid, ksm_id, img, duty, name_kr, mobile, home, office, email, chid, chname, chname_kor, updated, enable, duty_title, duty_level, img_newName, img_InDirectory, sort_num, appointday});


                    progress = progressBase + preacherIndex + 1;
                    float a = (progress / (float) hab) * 100;
                    publishProgress((int) a);


                }
                db.setTransactionSuccessful();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                state = "error";

            } finally {
                db.endTransaction();
            }


            progressBase = progress;

            try {
                db.beginTransaction();


                for (dutyIndex = 0; dutyIndex < address_duty_length; dutyIndex++) {


                    JSONObject object = address_duty_array.getJSONObject(dutyIndex);

                    String img_InDirectory = "";
                    String img_newName = "";

                    String id = object.getString("id");
                    String chid = object.getString("chid");
                    String img = object.getString("img");
                    String img50 = object.getString("img50");
                    String img60 = object.getString("img60");
                    String img100 = object.getString("img100");
                    String img500 = object.getString("img500");
                    String dtitle = object.getString("dtitle");
                    String duty = object.getString("duty");

                    String sex = object.getString("sex");
                    String name = object.getString("name");
                    String chname = object.getString("chname");

                    String gCode = object.getString("gCode");
                    String groupname = object.getString("groupname");
                    String mobile = object.getString("mobile");
                    String home = object.getString("home");
                    String office = object.getString("office");
                    String userid = object.getString("userid");
                    String email = object.getString("email");

                    String updated = object.getString("updated");
                    String enable = object.getString("enable");
                    String status = object.getString("status");
                    String group_kind = object.getString("group_kind");

                    // getString returns the text "null" for a JSON null, which becomes 0 for
                    // insort and group_sort_num; sort_num has no such fallback and must parse.
                    String insortTemp = object.getString("insort");
                    if ("null".equals(insortTemp)) {
                        insortTemp = "0";
                    }
                    int insort = Integer.parseInt(insortTemp);

                    String GST = object.getString("group_sort_num");
                    if ("null".equals(GST)) {
                        GST = "0";
                    }

                    int group_sort_num = Integer.parseInt(GST);

                    int sort_num = Integer.parseInt(object.getString("sort_num"));


                    // Same flag rules as the preacher section, except that only the https image
                    // prefix is checked, with no length test, and the file is looked up in the
                    // duty folder.
                    if (img.startsWith("https://static1.example/")) {
                        d_unBrokenImgCNT++;
                        int index = img.lastIndexOf("/");
                        String imgName = img.substring(index);
                        File file = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/duty" + imgName);


                        boolean isFile = file.exists();
                        if (isFile) {
                            img_InDirectory = "o";
                            img_newName = "";
                        } else {

                            img_InDirectory = "";
                            img_newName = "";
                        }


                    } else {
                        img_InDirectory = "";
                        img_newName = "x";
                    }

                    String INSERT_UPDATE_addressduty_SQL = "INSERT OR REPLACE INTO addressduty (  id, chid, img, img50, img60, img100, img500, dtitle, duty, sex, name, chname, gCode, groupname, mobile, home, office, userid, email, updated, enable, status, group_kind, path, img_in_d, sort_num, insort, group_sort_num) values (  " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?)";


                    // The three sort values were parsed as integers for validation but are bound
                    // as strings.
                    db.execSQL(INSERT_UPDATE_addressduty_SQL, new Object[]{id, chid, img, img50, img60, img100, img500, dtitle, duty, sex, name, chname, gCode, groupname, mobile, home, office, userid, email, updated, enable, status, group_kind, img_newName, img_InDirectory, String.valueOf(sort_num), String.valueOf(insort), String.valueOf(group_sort_num)});


                    progress = progressBase + dutyIndex + 1;
                    float a = (progress / (float) hab) * 100;
                    publishProgress((int) a);


                }

                db.setTransactionSuccessful();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                state = "error";
            } finally {
                db.endTransaction();
            }


            // Deletes duty rows named by the removal list and advances the deletion watermark.
            // new_updated starts at ad_delete and ends at the latest deleted time seen: with
            // watermark T0 and records at T1 < T0 and T2 > T0, it ends at T2.
            try {

                db.beginTransaction();


                String new_updated = ad_delete;


                // Both ad_delete and every deleted value must match this pattern; a ParseException
                // is logged without setting state to "error", yet the section is still rolled back
                // because setTransactionSuccessful is not reached.
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                for (deleteIndex = 0; deleteIndex < address_duty_delete_length; deleteIndex++) {


                    JSONObject object = address_duty_delete_array.getJSONObject(deleteIndex);

                    String uid = object.getString("uid");

                    String deleted = object.getString("deleted");


                    Date new_updated_date = dt.parse(new_updated);
                    Date new_deleted = dt.parse(deleted);

                    Log.e("SplashActivity", "### e -->" + deleteIndex + ", ### new_deleted -->" + new_deleted.getTime() + ", ### new_deleted_update -->" + new_updated_date.getTime() + ",### deleted_update-->" + new_updated + ",### uid-->" + uid + ", ### deleted-->" + deleted);
                    if (new_updated_date.getTime() < new_deleted.getTime()) {
                        Log.e("SplashActivity", "### e 22222 -->" + deleteIndex + ", ### new_deleted -->" + new_deleted.getTime() + ", ### new_deleted_update -->" + new_updated_date.getTime() + ",### deleted_update-->" + new_updated + ",### uid-->" + uid + ", ### deleted-->" + deleted);
                        new_updated = deleted;

                    }


                    // Every listed uid is deleted whether or not its time moved the watermark;
                    // addresspreacher rows are not touched here.
                    String del_dutyAndPreacher_SQL = "DELETE from addressduty" + " where id = ?";
                    db.execSQL(del_dutyAndPreacher_SQL, new Object[]{uid});
                }

                // The watermark is stored under the fixed id "999", so addressdutydelete keeps a
                // single row, which RequestJsonData reads on the next start.
                if (address_duty_delete_length > 0) {
                    String id = "999";
                    String new_updated_update_addressduty_SQL = "INSERT OR REPLACE INTO addressdutydelete (  id, updated" + ") values (  ?, ?)";
                    Log.e("SplashActivity", "### aaa INSERT_UPDATE_addressduty_SQL -->" + new_updated_update_addressduty_SQL + ", id-->" + id + ", updated-->" + new_updated);

                    db.execSQL(new_updated_update_addressduty_SQL, new Object[]{id, new_updated});
                }
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
                state = "error";
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Fetches missing images one at a time instead of from the archive: it selects eligible
         * rows with empty path and img_in_d, downloads each img as a bitmap, saves it in the
         * matching folder and marks img_in_d 'o' once the file exists. It needs dutyDir and
         * preacherDir from requestJsonData and does nothing unless both folders exist.
         */
        public void downSingleImg() {


            if (dutyDir.exists() && preacherDir.exists()) {


                String stringduty = "";
                String stringpreacher = "";

                String duty = "select img from addressduty" + " where path = '" + "" + "' and img_in_d  = '" + "" + "' and (gCode = '0'  or enable = '1')";
                String preacher = "select img from addresspreacher" + " where path = '" + "" + "' and img_in_d  = '" + "" + "' and enable = '1'";
                Cursor res_preacher = db.rawQuery(preacher, null);
                // Both counts are taken before the loops and serve as denominators for each loop's
                // percentage.
                int preacher_cnt = res_preacher.getCount();

                Cursor res_duty = db.rawQuery(duty, null);
                int duty_cnt = res_duty.getCount();

                Log.e("SplashActivity", "### url경로 이상 없고, 이미지가 디렉토리에 없고, 사용가능한것들 다운로드 ###");
                Log.e("SplashActivity", "### preacher_cnt-->" + duty_cnt);
                Log.e("SplashActivity", "### duty_cnt-->" + preacher_cnt);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView4.setText(" 임원 이미지 다운 업데이트");
                    }
                });


                db.beginTransaction();
                int j = 0;

                while (res_duty.moveToNext()) {
                    j++;

                    stringduty = res_duty.getString(0);
                    Log.e("SplashActivity", "### stringduty-->" + stringduty);
                    String imgStr = stringduty.replace("http:", "https:");
                    Bitmap bit = requestHttpURLConnection.requestBitmap(imgStr);
                    if (bit != null) {
                        int index = stringduty.lastIndexOf("/");
                        // index + 1 drops the slash, so ".../d/77.jpg" gives "77.jpg"; SaveImage
                        // and the existence check both take the folder and the name separately.
                        String imgId = stringduty.substring((index + 1));
                        String dname2 = "/zipFile/duty";
                        Utils.SaveImage(getApplicationContext(), bit, dname2, imgId);


                        File file = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook" + dname2, imgId);
                        boolean isFile = file.exists();
                        Log.e("SplashActivity", "### file-->" + isFile + ", dname2-->" + dname2 + ", imgid-->" + imgId);
                        if (isFile) {
                            // The update matches on img, so every duty row with that same URL is
                            // marked as having its file.
                            String UPDATE_IMGINDIRECTORY_PATH_duty = "update addressduty set img_in_d = 'o' where img = ?";
                            db.execSQL(UPDATE_IMGINDIRECTORY_PATH_duty, new Object[]{stringduty});
                        }
                    }

                    // Example: the 3rd of 12 duty rows reports 25.
                    publishProgress((int) ((j / (float) (duty_cnt)) * 100));

                }
                // Duty and preacher marks are committed in separate transactions, so the duty
                // marks stay even if the preacher pass stops early.
                db.setTransactionSuccessful();
                db.endTransaction();


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView4.setText("전도인 이미지 다운 업데이트");
                    }
                });

                db.beginTransaction();
                int i = 0;
                while (res_preacher.moveToNext()) {
                    i++;

                    stringpreacher = res_preacher.getString(0);
                    Log.e("SplashActivity", "### stringpreacher-->" + stringpreacher);
                    String imgStr = stringpreacher.replace("http:", "https:");
                    Bitmap bit = requestHttpURLConnection.requestBitmap(imgStr);
                    if (bit != null) {
                        int index = stringpreacher.lastIndexOf("/");
                        String imgName = stringpreacher.substring((index + 1));
                        String dname2 = "/zipFile/preacher";
                        Utils.SaveImage(getApplicationContext(), bit, dname2, imgName);

                        File file = new File(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook" + dname2, imgName);
                        boolean isFile = file.exists();
                        Log.e("SplashActivity", "### file-->" + isFile + ", dname2-->" + dname2 + ", imgid-->" + imgName);
                        if (isFile) {
                            String UPDATE_IMGINDIRECTORY_PATH_preacher = "update addresspreacher set img_in_d = 'o' where img = ?";
                            db.execSQL(UPDATE_IMGINDIRECTORY_PATH_preacher, new Object[]{stringpreacher});
                        }
                    }


                    publishProgress((int) ((i / (float) (preacher_cnt)) * 100));

                }
                db.setTransactionSuccessful();
                db.endTransaction();


            }

        }
    }


    /**
     * First background phase: collect watermarks, empty the image folders and fetch the lists; its
     * onPostExecute decides whether and how DownLoadTask runs. ma is the activity, used for the
     * dialog, the network check and the photo counts.
     */
    class RequestJsonData extends AsyncTask<Void, Void, Void> {

        SplashActivity ma;

        RequestJsonData(SplashActivity ma) {
            this.ma = ma;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.e("#SplashActivity RequestJsonData doInBackground####", "doInBackground  시작 ###");

            // Each watermark is the updated value of the newest row, falling back to a fixed early
            // string when the table is empty; limit 1 means the loop sets it at most once.
            pc_updated = "1999-12-12";
            Cursor res_phoneChurch = db.rawQuery("select * from phonechurch order by updated desc limit 1", null);
            while (res_phoneChurch.moveToNext()) {
                pc_updated = res_phoneChurch.getString(res_phoneChurch.getColumnIndex("updated"));
            }
            res_phoneChurch.close();


            ac_updated = "1999-12-12";
            // Rows whose updated holds the text 'null' are skipped, so they cannot become the
            // church watermark.
            Cursor res_addressChurch = db.rawQuery("select * from addresschurch " + " where updated IS NOT 'null' order by updated desc limit 1", null);
            while (res_addressChurch.moveToNext()) {
                ac_updated = res_addressChurch.getString(res_addressChurch.getColumnIndex("updated"));
            }
            res_addressChurch.close();


            ap_updated = "1999-12-12";
            Cursor res_preacher = db.rawQuery("select * from addresspreacher order by updated desc limit 1", null);
            while (res_preacher.moveToNext()) {
                ap_updated = res_preacher.getString(res_preacher.getColumnIndex("updated"));
            }
            res_preacher.close();


            ad_updated = "1999-12-12";
            Cursor res_duty = db.rawQuery("select * from addressduty order by updated desc limit 1", null);
            while (res_duty.moveToNext()) {
                ad_updated = res_duty.getString(res_duty.getColumnIndex("updated"));
            }
            res_duty.close();

            ad_delete = "";
            Cursor res_addressdutydelete = db.rawQuery("select * from addressdutydelete order by updated desc limit 1", null);
            while (res_addressdutydelete.moveToNext()) {
                ad_delete = res_addressdutydelete.getString(res_addressdutydelete.getColumnIndex("updated"));
            }
            res_addressdutydelete.close();

            // When addressdutydelete had no row, ad_delete still holds the empty literal and
            // becomes the current time in the same yyyy-MM-dd HH:mm:ss pattern that
            // downloadDataToDB parses.
            if (ad_delete == "") {

                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                long current = System.currentTimeMillis();
                Date date = new Date(current);
                ad_delete = dt.format(date);
            }


            // A duty watermark still at its fallback means no duty rows are stored yet, so the
            // progress panel is shown from the start.
            if (ad_updated.equals("1999-12-12")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressVisibility();
                    }
                });
            }


            Log.e("SplashActivity", "###  pc_updated-->" + pc_updated
                    + ", ac_updated-->" + ac_updated
                    + ", ad_updated-->" + ad_updated
                    + ", ap_updated-->" + ap_updated
                    + ", ad_delete-->" + ad_delete);


            // Every file in both image folders under Utils.root is deleted before fetching; a null
            // listing is treated as no files.
            File duty_dir = new File(Utils.root + "/Android2/data/officershandbook/zipFile/duty");
            if (duty_dir.isDirectory()) {

                File[] duty_files = duty_dir.listFiles();
                Log.e("SplashActivity", "duty_files -> " + duty_files);
                int length = 0;
                if (duty_files != null) {
                    length = duty_files.length;
                }
                for (int i = 0; i < length; i++) {
                    duty_files[i].delete();
                }
            }

            File preacher_dir = new File(Utils.root + "/Android2/data/officershandbook/zipFile/preacher");
            if (preacher_dir.isDirectory()) {

                File[] preacher_files = preacher_dir.listFiles();
                Log.e("SplashActivity", "preacher_files -> " + preacher_files);
                int length = 0;
                if (preacher_files != null) {
                    length = preacher_files.length;
                }
                for (int i = 0; i < length; i++) {
                    preacher_files[i].delete();
                }
            }


            // Resolves to the activity's String version of requestJsonData, because this class
            // declares no method of that name.
            requestJsonData(pc_updated, ac_updated, ap_updated, ad_updated, ad_delete);


            return null;
        }

        /**
         * Runs on the UI thread. requestJsonData ran to the end inside doInBackground and sets
         * every Done flag in each branch, so all five are 1 by now and the loop body runs once.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            while (isRoading2) {

                if ((phoneChurchDone ==1&&addressChurchDone==1&&preacherDone==1&&dutyDone==1&&deleteDone==1)) {

                    Log.e("SplashActivity", "### a phone_church_length --> " + phone_church_length);
                    Log.e("SplashActivity", "### a address_church_length --> " + address_church_length);
                    Log.e("SplashActivity", "### a address_preacher_length --> " + address_preacher_length);
                    Log.e("SplashActivity", "### a address_duty_length --> " + address_duty_length);
                    Log.e("SplashActivity", "### a address_duty_delete_array --> " + address_duty_delete_array);
                    hab = phone_church_length + address_church_length + address_preacher_length + address_duty_length;

                    int address_preacher_if_count = ma.address_preacher_if_count;
                    int address_duty_if_count = ma.address_duty_if_count;

                    // With no rows and no deletions _state becomes "success" at once; otherwise a
                    // mobile connection goes through the dialog and any other connection starts
                    // DownLoadTask directly. Example: 0 data rows but 3 deletion records still
                    // start DownLoadTask, since 0 + 3 is not 0.
                    if (hab + address_duty_delete_length == 0) {
                        _state = "success";
                    } else if (Utils.internet.netWorkConnectState(ma).equals("mobile")) {
                        show(ma, phone_church_length, address_church_length, address_duty_if_count, address_preacher_if_count);
                    } else {
                        asyncTask = new DownLoadTask(ma).execute(phone_church_array, address_church_array, address_preacher_array, address_duty_array, address_duty_delete_array);
                    }
                    isRoading2 = false;
                }
            }
        }
    }


}
