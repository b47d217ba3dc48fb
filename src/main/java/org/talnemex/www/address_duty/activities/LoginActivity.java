/*
 * Shows the login screen. Three images open sign-up and recovery web pages in the browser. A login
 * starts either from the sign-in button, which first checks connectivity, or from the keyboard's
 * Done action on the password field. actionLogin sends the id and password with Utils.LoginTask.
 * On "login_ok" it saves the login state to preferences, starts SplashActivity and closes itself.
 */
package org.talnemex.www.address_duty.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.models.LoginItem;
import org.talnemex.www.address_duty.utils.Utils;

public class LoginActivity extends AppCompatActivity {

    private InputMethodManager imm;

    LinearLayout ksm_id_sign_in_button;
    EditText login_id, login_pw;
    ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On KitKat and later the layout may draw past the screen limits, and the navigation bar
        // is made translucent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.login_layout);

        ksm_id_sign_in_button = findViewById(R.id.ksm_id_sign_in_button);
        login_id = findViewById(R.id.ksm_id);
        login_pw = findViewById(R.id.password);

        ImageView log_1 = findViewById(R.id.log_1);
        log_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three images opens a fixed web page through ACTION_VIEW and expects
                // no result back.
                Uri url = Uri.parse("https://community.site.example/join/kor/findId.php");
                Intent it = new Intent(Intent.ACTION_VIEW, url);
                startActivity(it);
            }
        });

        ImageView log_2 = findViewById(R.id.log_2);
        log_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri url = Uri.parse("https://community.site.example/join/kor/findPw.php");
                Intent it = new Intent(Intent.ACTION_VIEW, url);
                startActivity(it);
            }
        });

        ImageView log_3 = findViewById(R.id.log_3);
        log_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri url = Uri.parse("https://community.site.example/join/kor/step1.php");
                Intent it = new Intent(Intent.ACTION_VIEW, url);
                startActivity(it);
            }
        });

        // Soft key 내리기
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // Done on the password keyboard calls actionLogin directly, without the connectivity check
        // the button makes. Returning true consumes Done, and any other action returns false so it
        // keeps its default handling.
        login_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        actionLogin();
                        return true;
                }
                return false;
            }
        });

        ksm_id_sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact answer "lose" counts as offline. Any other state string goes on
                // to the login.
                String checkConnection = Utils.internet.netWorkConnectState(getApplicationContext());
                if(checkConnection.equals("lose")){
                    Toast.makeText(getApplicationContext(), "인터넷이 꺼져 있습니다!", Toast.LENGTH_LONG).show();
                } else {
                    actionLogin();
                }
            }
        });
    }

    /**
     * Reads both fields at call time, builds the task parameters with a fixed endpoint and two
     * fixed values, and starts the login off the main thread. The result is handled in
     * onPostExecute on the UI thread.
     */
    public void actionLogin() {

        String loginTaskUrl = "https://api.site.example/ex/login.php";

        Utils.LoginTaskParms params =
            new Utils.LoginTaskParms(getApplicationContext(),
                loginTaskUrl, login_id.getText().toString(),
                login_pw.getText().toString(),
                "address", "YOUR_LOGIN_TOKEN_ID");

        // 비동기 방식 로그인
        // The answer is handled when the task ends, so the screen never waits on the network.
        // LoginTask always returns an item; a failed request reads as "".
        Utils.LoginTask mAuthTask = new Utils.LoginTask() {
            @Override
            protected void onPostExecute(LoginItem resultItem) {
                // Any answer other than exactly "login_ok", including the empty answer of a failed
                // request, only shows a toast. The fields keep their text so the user can try
                // again.
                if (!resultItem.getLogin().equals("login_ok")) {
                    Toast.makeText(getApplicationContext(), "아이디와 비번을 정확히 입력해주세요! ", Toast.LENGTH_LONG).show();
                } else {

                    // Hides the keyboard before the screen is left.
                    imm.hideSoftInputFromWindow(login_pw.getWindowToken(), 0);

                    // SharedPreferences 에 로그인 정보를 저장
                    Utils.setBooleanPref(getApplicationContext(), "ksm_id_login", true);
                    // The id is read from the field again here, so what gets stored is the field's
                    // text at the moment the answer arrives.
                    Utils.setStringPref(getApplicationContext(), "login_id", login_id.getText().toString());
                    Utils.setStringPref(getApplicationContext(), "login_time", Utils.CustomDate.getCurrentTime());

                    // With NO_HISTORY, SplashActivity stays off the back stack once the user
                    // leaves it. finish() removes this screen, so Back does not return to the
                    // login.
                    Intent getAddressI = new Intent(LoginActivity.this, SplashActivity.class);
                    getAddressI.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(getAddressI);
                    finish();
                }
            }
        };
        // Runs the request on a worker thread and delivers the result to onPostExecute on the UI
        // thread.
        mAuthTask.execute(params);
    }
}
