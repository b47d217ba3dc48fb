/*
 * Shows the details of one person read from the local SQLite database. The "type" extra picks the
 * source: 2 reads the addresspreacher table by "mid", and 3 reads the addressduty table by "id".
 * onCreate first sets up a custom action bar, binds the views and wires the click handlers for
 * dialing, email, messaging, the church list and sharing. It then runs the query, fills the views
 * and hides each contact row whose value is empty or the text "null". The handlers read values
 * that the query writes later into the views and the kakao_* fields, so they only hold person data
 * once onCreate has finished. Tapping the photo either shows the local file in a dialog or
 * downloads a large version through showLargeImage, asking first through nwcShowDialog when the
 * phone is on mobile data.
 */
package org.talnemex.www.address_duty.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.utils.Icon_Manager;
import org.talnemex.www.address_duty.utils.RequestHttpURLConnection;
import org.talnemex.www.address_duty.utils.Utils;

public class SubDetailActivity extends AppCompatActivity {

    /**
     * inflater, layout, image and text are written by outPutImg1 and read by outPutImg2 and
     * showLargeImage. Each outPutImg1 call replaces them, so the image set between the two calls
     * is the one that appears in the dialog.
     */
    LayoutInflater inflater;
    SubDetailActivity mSubDetailActivity;
    View layout;
    ImageView image;
    TextView text;

    /**
     * Each cursor belongs to one type branch and is closed once its row loop ends.
     */
    Cursor addressduty_results;
    Cursor addresspreacher_results;

    String addressduty_SQL;
    String addresspreacher_SQL;

    SQLiteDatabase db;
    DBHandler dbHandler;

    /**
     * Holds 0 when the intent has no "type" extra. Neither query branch runs then, and the views
     * keep their layout defaults.
     */
    int type;

    ImageView                     icon_view;
    TextView                      name_kr_view,duty_title_view,chname_view,duty_level_view,dtitle_view,chname2_view,chid_view,mobile_view,home_view,ksm_id_view,email_view;
    LinearLayout                  chid_linearLayout,mobile_linearLayout,home_linearLayout,ksm_id_linearLayout,email_linearLayout,kakao_linearLayout;
    Icon_Manager                  im;
    Intent                        intent;

    /**
     * Set to false when the user cancels the mobile-data dialog in nwcShowDialog.
     */
    Boolean nwcState = true;

    RequestHttpURLConnection      requestHttpURLConnection = new RequestHttpURLConnection();

    /**
     * Filled from the query row and read by the share click handler. If the query visits more than
     * one row, the last row's values remain.
     */
    String kakao_uid;
    String kakao_name;
    String kakao_duty;
    String kakao_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_detail);

        mSubDetailActivity = this;

        // The light status bar flag asks the system to draw dark status bar icons, which suit a
        // light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // The view is inflated with no parent, because setCustomView below attaches it to the
        // action bar.
        View actionView = getLayoutInflater().inflate(R.layout.abs_layout, null);


        actionView.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This looks up R.id.icon inside the action bar view only and gives it the close drawable.
        // It is a different view from icon_view, which is looked up in the activity content.
        actionView.findViewById(R.id.icon).setBackgroundResource(R.drawable.ic_close_black_24dp);

        actionBar.setCustomView(actionView);

        // The parent only exists after setCustomView has run. Zeroing its padding and content
        // insets lets the custom view span the full toolbar width.
        Toolbar parent =(Toolbar) actionView.getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);

        icon_view                = findViewById(R.id.icon);

        name_kr_view             = findViewById(R.id.name_kr);
        duty_title_view          = findViewById(R.id.duty_title);
        chname_view              = findViewById(R.id.chname);
        duty_level_view          = findViewById(R.id.duty_level);
        dtitle_view              = findViewById(R.id.dtitle);

        chname2_view             = findViewById(R.id.chname2);
        chid_view                = findViewById(R.id.chid);
        mobile_view              = findViewById(R.id.mobile);
        home_view                = findViewById(R.id.home);
        ksm_id_view              = findViewById(R.id.ksm_id);
        email_view               = findViewById(R.id.email);

        chid_linearLayout        = findViewById(R.id.chid_linearLayout);
        mobile_linearLayout      = findViewById(R.id.mobile_linearLayout);
        home_linearLayout        = findViewById(R.id.home_linearLayout);
        ksm_id_linearLayout      = findViewById(R.id.ksm_id_linearLayout);
        email_linearLayout       = findViewById(R.id.email_linearLayout);
        kakao_linearLayout       = findViewById(R.id.kakao_linearLayout);

        // im starts null on every new instance of the activity, so this block runs on each
        // onCreate and gives all six icon labels the same asset font.
        if (im == null) {
            im = new Icon_Manager();

            TextView fontsicon1 = findViewById(R.id.fontsicon1);
            TextView fontsicon2 = findViewById(R.id.fontsicon2);
            TextView fontsicon3 = findViewById(R.id.fontsicon3);
            TextView fontsicon4 = findViewById(R.id.fontsicon4);
            TextView fontsicon5 = findViewById(R.id.fontsicon5);
            TextView fontsicon6 = findViewById(R.id.fontsicon6);
            fontsicon1.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", this));
            fontsicon2.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", this));
            fontsicon3.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", this));
            fontsicon4.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", this));
            fontsicon5.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", this));
            fontsicon6.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", this));
        }
        // Passes the shown church name and chid text as CharSequence extras. If the chid row was
        // hidden, chid_view still holds its layout text. CLEAR_TOP together with SINGLE_TOP reuses
        // an existing SubListActivity in the task and removes the activities above it.
        chname2_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubDetailActivity.this, SubListActivity.class);
                intent.putExtra("churchname",chname2_view.getText());
                intent.putExtra("chId",chid_view.getText());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        mobile_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hyphens are stripped before the number is parsed, so "010-1234-5678" becomes
                // "tel:01012345678". ACTION_DIAL only opens the dialer with the number filled in
                // and does not place the call.
                String uri = "tel:" + (mobile_view.getText().toString()).replace("-","");
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(uri));
                startActivity(intent);
            }
        });
        home_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "tel:" + (home_view.getText().toString()).replace("-","");
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(uri));
                startActivity(intent);
            }
        });
        ksm_id_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recipient name is the displayed name and duty title joined by one space. The
                // id is the text of ksm_id_view, which type 3 fills from the userid column.
                Intent intent = new Intent(SubDetailActivity.this, MessageActivity.class);
                intent.putExtra("id",ksm_id_view.getText());
                intent.putExtra("name",name_kr_view.getText()+" "+duty_title_view.getText());
                startActivity(intent);
            }
        });
        email_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = email_view.getText().toString();
                // ACTION_SENDTO with a mailto URI lets mail apps handle the address taken from the
                // view.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));
                startActivity(emailIntent);
            }
        });
        kakao_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // netWorkConnectState returns a state string. "lose" stops the share with a toast,
                // and any other value goes on to build the message.
                String nw = Utils.internet.netWorkConnectState(getApplicationContext());
                if (nw.equals("lose")){
                    Toast.makeText(getApplicationContext(),"인터넷이 꺼져 있습니다!",Toast.LENGTH_LONG).show();
                } else {
                    // The feed title joins name, duty and number, for example "A B  010...". Both
                    // links carry uid and type, so the receiver can tell which table the id
                    // belongs to. For uid 42 and type 3 the button's execution params are
                    // "uid=42&type=3".
                    FeedTemplate params = FeedTemplate
                            .newBuilder(ContentObject.newBuilder(kakao_name + " " + kakao_duty + "  " + kakao_number,
                                    "http://static.example/upload/board/attach/2019/04/20/94ed5816befb6bf308e0b299b00d3872fd87855a.png",
                                    LinkObject.newBuilder().setWebUrl("http://share.example/address_duty.html?uid="+ kakao_uid +"&type="+ type)
                                            .setMobileWebUrl("http://share.example/address_duty.html?uid="+ kakao_uid +"&type="+ type)
                                            .build())
                                    .setDescrption("연락처를 공유하였습니다.")
                                    .build())
                            .addButton(new ButtonObject("앱에서 연락처 보기", LinkObject.newBuilder()
                                    .setWebUrl("http://share.example/address_duty.html")
                                    .setMobileWebUrl("http://share.example/address_duty.html")
                                    .setAndroidExecutionParams("uid=" + kakao_uid +"&type="+ type)
                                    .setIosExecutionParams("uid=" + kakao_uid +"&type="+ type)
                                    .build()))
                            .build();

                    Map<String, String> serverCallbackArgs = new HashMap<String, String>();
                    serverCallbackArgs.put("user_id", "${current_user_id}");
                    serverCallbackArgs.put("product_id", "${shared_product_id}");

                    // The KakaoLink SDK sends the template using the activity as context. A
                    // failure is only logged, and a success does nothing here.
                    KakaoLinkService.getInstance().sendDefault(mSubDetailActivity, params, serverCallbackArgs, new ResponseCallback<KakaoLinkResponse>() {
                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            Logger.e(errorResult.toString());
                        }

                        @Override
                        public void onSuccess(KakaoLinkResponse result) {
                        }
                    });
                }
            }
        });

        /////////////////////////////////  시작  ///////////////////////////////////////////////////
        intent = getIntent();
        if (intent !=null){

            // The value read here decides which table is queried below. Any value other than 2 or
            // 3 skips both branches.
            type = intent.getIntExtra("type",0);

            dbHandler = DBHandler.openDB(this);
            db = dbHandler.getWritableDB();
            ////////////////////////////////////////////////////////////////////////////////////////////////////////////
            if (type == 2) {
                // Only rows with enable '1' match, and mid is bound as a parameter. String.valueOf
                // turns a missing extra into the text "null" instead of throwing.
                addresspreacher_SQL = "select * from addresspreacher where enable = '1' and mid = ?";
                addresspreacher_results = db.rawQuery(addresspreacher_SQL, new String[]{String.valueOf(intent.getStringExtra("mid"))});

                // Each row overwrites the same views and handlers, so with several matches the
                // last row is what shows.
                while (addresspreacher_results.moveToNext()) {
                    final String img = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("img"));
                    // The file name keeps its leading slash: ".../p/abc_100.jpg" gives
                    // "/abc_100.jpg", which is appended to the preacher folder. A value with no
                    // slash after position 0 shows the white drawable instead. If the file is
                    // missing, decodeFile yields null and the image is cleared.
                    int idx = img.lastIndexOf("/");
                    if (idx > 0) {
                        String fileName = img.substring(idx);

                        Bitmap bm = BitmapFactory.decodeFile(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/preacher" + fileName);
                        icon_view.setImageBitmap(bm);
                    } else {
                        icon_view.setImageDrawable(getResources().getDrawable(R.drawable.white));
                    }
                    // img is final so this listener can still read this row's value after the
                    // loop.
                    icon_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A preacher thumbnail is marked by "_100."; swapping in "_500." names
                            // the large copy, so "abc_100.jpg" becomes "abc_500.jpg". On mobile
                            // data the user is asked first, and on wifi the download starts at
                            // once. Any other network state does nothing.
                            if (img.contains("_100.")) {
                                String img500 = img.replace("http:.", "https:").replace("_100.", "_500.");
                                String nw = Utils.internet.netWorkConnectState(getApplicationContext());
                                if (nw.equals("mobile")) {
                                    nwcShowDialog(mSubDetailActivity, img500, img);
                                } else if (nw.equals("wifi")) {
                                    showLargeImage(img500, img);
                                }
                            } else {
                                // Without the marker, the local thumbnail is shown in a dialog
                                // instead. outPutImg1 must run first because it creates the image
                                // view that is filled next.
                                outPutImg1();

                                int idx = img.lastIndexOf("/");
                                if (idx > 0) {
                                    String fileName = img.substring(idx);

                                    Bitmap bm = BitmapFactory.decodeFile(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/preacher" + fileName);
                                    image.setImageBitmap(bm);
                                } else {
                                    image.setImageDrawable(getResources().getDrawable(R.drawable.white));
                                }
                                outPutImg2();
                            }
                        }
                    });
                    // The share fields are stored here so the kakao_linearLayout handler can use
                    // them later.
                    kakao_uid = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("mid"));
                    kakao_name = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("name_kr"));
                    kakao_duty = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("duty_title"));
                    String chname = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("chname"));
                    String duty_level = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("duty_level"));
                    String chid = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("chid"));
                    String mobile = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("mobile"));
                    String home = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("home"));
                    kakao_number = mobile;
                    // The shared number falls back to the home number when mobile is shorter than
                    // 7 characters. "" and "null" (4 characters) both take the fallback.
                    if (kakao_number.length() < 7) kakao_number = home;
                    String ksm_id = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("ksm_id"));
                    String email = addresspreacher_results.getString(addresspreacher_results.getColumnIndex("email"));

                    name_kr_view.setText(kakao_name);
                    duty_title_view.setText(kakao_duty);
                    chname_view.setText(chname);
                    // For preachers the duty_level_view row is hidden, and the duty_level column
                    // is shown in dtitle_view.
                    duty_level_view.setVisibility(View.GONE);
                    dtitle_view.setText(duty_level);
                    chname2_view.setText(chname);


                    // A missing value may be stored as "" or as the text "null". Either one hides
                    // the whole row, icon and label included.
                    if (chid.equals("") || chid.equals("null")) {
                        chid_linearLayout.setVisibility(View.GONE);
                    } else {
                        chid_view.setText(chid);
                    }
                    if (mobile.equals("") || mobile.equals("null")) {
                        mobile_linearLayout.setVisibility(View.GONE);
                    } else {
                        mobile_view.setText(mobile);
                    }
                    if (home.equals("") || home.equals("null")) {
                        home_linearLayout.setVisibility(View.GONE);
                    } else {
                        home_view.setText(home);
                    }
                    if (ksm_id.equals("") || ksm_id.equals("null")) {
                        ksm_id_linearLayout.setVisibility(View.GONE);
                    } else {
                        ksm_id_view.setText(ksm_id);
                    }
                    if (email.equals("") || email.equals("null")) {
                        email_linearLayout.setVisibility(View.GONE);
                    } else {
                        email_view.setText(email);
                    }
                }
                // The cursor is closed after the loop; the db handle stays open.
                addresspreacher_results.close();
            } else if (type == 3) {
                // A duty row matches when gCode is '0' or enable is '1', with id bound as a
                // parameter.
                addressduty_SQL = "select * from addressduty where (gCode = '0' or enable = '1') and id = ?";
                addressduty_results = db.rawQuery(addressduty_SQL, new String[]{String.valueOf(intent.getStringExtra("id"))});

                while (addressduty_results.moveToNext()) {
                    final String img = addressduty_results.getString(addressduty_results.getColumnIndex("img"));
                    int idx = img.lastIndexOf("/");
                    if (idx > 0) {
                        String fileName = img.substring(idx);

                        // Same file-name rule as the preacher branch, but read from the duty
                        // folder.
                        Bitmap bm = BitmapFactory.decodeFile(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/duty" + fileName);
                        icon_view.setImageBitmap(bm);
                    } else {
                        icon_view.setImageDrawable(getResources().getDrawable(R.drawable.white));
                    }
                    icon_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A duty thumbnail is marked by a "/100_" prefix in its file name, so
                            // ".../100_abc.jpg" becomes ".../500_abc.jpg" for the large copy.
                            if (img.contains("/100_")) {
                                String img500 = img.replace("http:.", "https:").replace("/100_", "/500_");
                                String nw = Utils.internet.netWorkConnectState(getApplicationContext());
                                if (nw.equals("mobile")) {
                                    nwcShowDialog(mSubDetailActivity, img500, img);
                                } else if (nw.equals("wifi")) {
                                    showLargeImage(img500, img);
                                }
                            } else {
                                outPutImg1();

                                int idx = img.lastIndexOf("/");
                                if (idx > 0) {
                                    String fileName = img.substring(idx);

                                    Bitmap bm = BitmapFactory.decodeFile(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/duty" + fileName);
                                    image.setImageBitmap(bm);
                                } else {
                                    image.setImageDrawable(getResources().getDrawable(R.drawable.white));
                                }
                                outPutImg2();
                            }
                        }
                    });
                    // For duty rows the share uid comes from the id column, which is the same key
                    // used in the query.
                    kakao_uid = addressduty_results.getString(addressduty_results.getColumnIndex("id"));
                    kakao_name = addressduty_results.getString(addressduty_results.getColumnIndex("name"));
                    kakao_duty = addressduty_results.getString(addressduty_results.getColumnIndex("duty"));
                    String chname = addressduty_results.getString(addressduty_results.getColumnIndex("chname"));
                    String group_name = addressduty_results.getString(addressduty_results.getColumnIndex("groupname"));
                    String duty_level = addressduty_results.getString(addressduty_results.getColumnIndex("dtitle"));
                    String chid = addressduty_results.getString(addressduty_results.getColumnIndex("chid"));
                    String mobile = addressduty_results.getString(addressduty_results.getColumnIndex("mobile"));
                    String home = addressduty_results.getString(addressduty_results.getColumnIndex("home"));
                    kakao_number = mobile;
                    // Same fallback as the preacher branch: a mobile value under 7 characters is
                    // replaced by the home number.
                    if (kakao_number.length() < 7) kakao_number = home;
                    String user_id = addressduty_results.getString(addressduty_results.getColumnIndex("userid"));
                    String email = addressduty_results.getString(addressduty_results.getColumnIndex("email"));

                    name_kr_view.setText(kakao_name);
                    duty_title_view.setText(kakao_duty);
                    chname_view.setText(chname);
                    // Only the text "null" hides the group line; an empty groupname is set as
                    // empty text.
                    if (group_name.equals("null")) {
                        duty_level_view.setVisibility(View.GONE);
                    } else {
                        duty_level_view.setText(group_name);
                    }
                    dtitle_view.setText(duty_level);
                    chname2_view.setText(chname);


                    if (chid.equals("") || chid.equals("null")) {
                        chid_linearLayout.setVisibility(View.GONE);
                    } else {
                        chid_view.setText(chid);
                    }
                    if (mobile.equals("") || mobile.equals("null")) {
                        mobile_linearLayout.setVisibility(View.GONE);
                    } else {
                        mobile_view.setText(mobile);
                    }
                    if (home.equals("") || home.equals("null")) {
                        home_linearLayout.setVisibility(View.GONE);
                    } else {
                        home_view.setText(home);
                    }
                    // The userid column fills ksm_id_view, which the message click handler later
                    // passes on as "id".
                    if (user_id.equals("") || user_id.equals("null")) {
                        ksm_id_linearLayout.setVisibility(View.GONE);
                    } else {
                        ksm_id_view.setText(user_id);
                    }
                    if (email.equals("") || email.equals("null")) {
                        email_linearLayout.setVisibility(View.GONE);
                    } else {
                        email_view.setText(email);
                    }
                }
                addressduty_results.close();
            }
        }
    }
    /**
     * Inflates custom_dialog and keeps its text and image views in the fields. Callers set the
     * image after this call and before outPutImg2.
     */
    public void outPutImg1(){
        inflater = (LayoutInflater) mSubDetailActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.custom_dialog, findViewById(R.id.layout_root));

        text = layout.findViewById(R.id.text);
        image = layout.findViewById(R.id.image);
    }

    /**
     * Each call builds and shows a new dialog around the layout from the latest outPutImg1 call.
     */
    public void outPutImg2(){
        AlertDialog.Builder aDialog = new AlertDialog.Builder(mSubDetailActivity);

        aDialog.setView(layout);
        AlertDialog ad = aDialog.create();
        ad.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home closes the screen like the custom back icon does; other items go to
        // the superclass.
        switch(item.getItemId()){
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the large photo and shows it in the popup when the download ends; the screen does
     * not wait. When it can't be had, the local copy from the person's own folder is shown.
     */
    public void showLargeImage(String img500, final String img){
        // Runs before the download starts so the image view exists by the time onPostExecute
        // writes to it.
        outPutImg1();
        // onPostExecute runs on the main thread once doInBackground returns, so it can touch the
        // views.
        new ImageDownloader() {
            @Override
            protected void onPostExecute(Bitmap bm) {
                // A null bitmap means the download or decode failed.
                if (bm ==null) {
                    // The fallback uses the thumbnail's own file name. For type 3 and
                    // ".../100_abc.jpg" it reads ".../zipFile/duty/100_abc.jpg"; type 2 reads the
                    // preacher folder.
                    int idx = img.lastIndexOf("/");
                    if (idx > 0) {
                        String fileName = img.substring(idx);

                        bm = BitmapFactory.decodeFile(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/" + (type == 2 ? "preacher" : "duty") + fileName);
                        image.setImageBitmap(bm);
                    } else {
                        image.setImageDrawable(getResources().getDrawable(R.drawable.white));
                    }
                } else {
                    image.setImageBitmap(bm);
                }
                // The dialog is shown whether the downloaded or the local image was used.
                outPutImg2();
            }
        }.execute(img500);
    }

    /**
     * Confirming starts the same download path that wifi uses. Cancelling shows nothing and only
     * sets nwcState to false.
     */
    public void nwcShowDialog(Context mcontext, final String img500, final String img){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mcontext);

        alertDialogBuilder
            .setTitle("3G/LTE 상태입니다.")
            .setMessage("이미지 자세히 보기를 하기 전\n3G/LTE 상태일 때만 이미지를 불러올지 확인합니다.\n요금제 환경에 따라 사용자에게 요금이 부과 될 수 있습니다.\n\n이미지를 불러 오시겠습니까?")
            .setPositiveButton("확인",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    showLargeImage(img500, img);
                }
            })
            .setNegativeButton("취소",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    nwcState = false;
                }
            });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * It is static, so it holds no reference to the activity. Callers get the result by overriding
     * onPostExecute.
     */
    static class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the body is not an image it can decode; that null
                // goes to onPostExecute as a failure.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();

                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
