/*
 * Lets the logged-in member write a message to the member named by the launching intent, and sends
 * it to the server off the UI thread. onCreate reads the "id" and "name" extras, shows them as the
 * recipient, and wires the send button. A non-blank text starts a SendTask, which builds one GET
 * URL from the login id, the recipient id and the text. onPostExecute closes the screen only when
 * the server answers exactly "ok"; any other answer, null included, keeps the screen open with a
 * failure toast.
 */
package org.talnemex.www.address_duty.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.utils.RequestHttpURLConnection;
import org.talnemex.www.address_duty.utils.Utils;

/**
 * Sends a message from the logged-in member to the member whose id and name come in the "id" and
 * "name" extras.
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * One connection helper per activity, shared by every SendTask started from this screen.
     */
    RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
    EditText message;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);

        Intent intent = getIntent();
        // String.valueOf turns a missing extra into the text "null" rather than null, so the label
        // and the URL below never get a null id.
        id = String.valueOf(intent.getCharSequenceExtra("id"));
        ((TextView) findViewById(R.id.to)).setText(intent.getCharSequenceExtra("name") + " (" + id + ")");
        message = findViewById(R.id.message);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a message of only spaces count as empty, so it is not sent.
                String text = message.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(MessageActivity.this, "메시지를 입력해 주세요!", Toast.LENGTH_LONG).show();
                } else {
                    new SendTask().execute(text);
                }
            }
        });
    }

    class SendTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // URLEncoder.encode throws on null, so Utils.LOGIN_ID must hold the login id
                // before any send. Each value is encoded as UTF-8, so spaces and Korean text
                // survive in the query; a space, for example, becomes "+".
                return requestHttpURLConnection.request("https://api.site.example/ex/message.php?dev_name=address&tokenId=YOUR_LOGIN_TOKEN_ID"
                        + "&Userid=" + URLEncoder.encode(Utils.LOGIN_ID, "UTF-8") + "&to=" + URLEncoder.encode(id, "UTF-8")
                        + "&message=" + URLEncoder.encode(params[0], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // A null result reaches onPostExecute and takes the failure branch.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The literal goes first so that a null result compares as false instead of throwing.
            if ("ok".equals(result)) {
                Toast.makeText(MessageActivity.this, "메시지를 보냈습니다.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(MessageActivity.this, "메시지를 보내지 못했습니다.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
