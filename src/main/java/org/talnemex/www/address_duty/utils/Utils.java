package org.talnemex.www.address_duty.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.talnemex.www.address_duty.models.LoginItem;

public class Utils {
    public static String LOGIN_ID;
    /**
     * "1", "2" or "NO_UPDATE", set by SplashActivity from literals and compared with ==.
     */
    public static String PICTURE_VALUE;
    /**
     * The storage root, as FilePath.dir reads it. SplashActivity clears old photos under it; the
     * photos the app keeps lie under getRootDirPath, a different folder.
     */
    public static String root = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The app's own external files folder, with no trailing slash.
     */
    public static String getRootDirPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Writes the bitmap to getRootDirPath + "/Android2/data/officershandbook" + subFolder + "/" +
     * fileName, making the folder when it is missing.
     */
    public static void SaveImage(Context context, Bitmap bitmap, String subFolder, String fileName) {
        File folder = new File(getRootDirPath(context) + "/Android2/data/officershandbook" + subFolder);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class internet {
        /**
         * "lose" with no connected network, else "wifi" or "mobile".
         */
        public static String netWorkConnectState(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "lose";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
    }

    public static class CustomDate {
        static final String PATTERN = "yyyy-MM-dd HH:mm";

        public static String getCurrentTime() {
            return new SimpleDateFormat(PATTERN).format(new Date());
        }

        /**
         * Reformats a time written by getCurrentTime; an unreadable one comes back as given.
         */
        public static String customFormat(String date, String pattern) {
            try {
                return new SimpleDateFormat(pattern).format(new SimpleDateFormat(PATTERN).parse(date));
            } catch (ParseException e) {
                return date;
            }
        }

        /**
         * Whole days from the given time to now; an unreadable time counts from the epoch.
         */
        public static long getLoginAndCurrentTimeCompare(String time) {
            long then = 0;
            try {
                then = new SimpleDateFormat(PATTERN).parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - then);
        }
    }

    public static class LoginTaskParms {
        Context context;
        String url, id, pw, devName, token;

        public LoginTaskParms(Context context, String url, String id, String pw, String devName, String token) {
            this.context = context;
            this.url = url;
            this.id = id;
            this.pw = pw;
            this.devName = devName;
            this.token = token;
        }
    }

    /**
     * Posts the id and password to the given login URL and reads {"login": ...} from the answer.
     * No answer, or one that is no such object, gives a LoginItem whose login is "".
     */
    public static class LoginTask extends AsyncTask<LoginTaskParms, Void, LoginItem> {
        @Override
        protected LoginItem doInBackground(LoginTaskParms... params) {
            LoginTaskParms p = params[0];
            try {
                String answer = new RequestHttpURLConnection().request(p.url + "?dev_name=" + URLEncoder.encode(p.devName, "UTF-8")
                        + "&tokenId=" + URLEncoder.encode(p.token, "UTF-8") + "&Userid=" + URLEncoder.encode(p.id, "UTF-8")
                        + "&Userpw=" + URLEncoder.encode(p.pw, "UTF-8"));
                return new LoginItem(answer == null ? "" : new JSONObject(answer).optString("login"));
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
                return new LoginItem("");
            }
        }
    }
}
