/*
 * Holds the app settings (ids and ad fields) as one process-wide AppConfig and stores them as JSON
 * in private SharedPreferences. loadConfigApp and saveConfigApp convert through Gson, while
 * instance and setObject only hold the in-memory copy. Loading does not set that copy, so callers
 * pass the result to setObject.
 */
package mplayer.info.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import mplayer.info.PlayerApp;

public class AppConfig {

    private static final String TAG = "ConfigApp";
    /**
     * Static, so Gson skips it along with TAG; it stays null until setObject is called.
     */
    static AppConfig mInstance;
    /**
     * Gson writes and reads these fields by their names, so renaming one loses values already
     * saved under the old name.
     */
    String AppID;
    String DevID;
    String AdvIDInter;
    String AdvIDBaner;
    String AdvCount;
    String AdvType;


    public static String ConnfigConnect = "CONGIF_APP";
    public static String ConnfigString = "CONGIF_OBJECTS";


    public static AppConfig instance() {
        return mInstance;
    }

    public static void setObject(AppConfig object) {
        mInstance = object;
    }

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String value) {
        this.AppID = value;
    }

    public String getDevID() {
        return DevID;
    }

    public void setDevID(String value) {
        this.DevID = value;
    }

    public String getAdvIDInter() {
        return AdvIDInter;
    }

    public void setAdvIDInter(String value) {
        this.AdvIDInter = value;
    }

    public String getAdvIDBaner() {
        return AdvIDBaner;
    }

    public void setAdvIDBaner(String value) {
        this.AdvIDBaner = value;
    }

    public String getAdvCount() {
        return AdvCount;
    }

    public void setAdvCount(String value) {
        this.AdvCount = value;
    }

    public String getAdvType() {
        return AdvType;
    }

    public void setAdvType(String value) {
        this.AdvType = value;
    }

    public static AppConfig loadConfigApp(PlayerApp app) {
        SharedPreferences pre = app.getSharedPreferences(ConnfigConnect, Context.MODE_PRIVATE);
        String json = pre.getString(ConnfigString, "");
        return new Gson().fromJson(json, AppConfig.class);
    }

    public static void saveConfigApp(AppConfig config, PlayerApp app) {
        SharedPreferences pre = app.getSharedPreferences(ConnfigConnect, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        String json = new Gson().toJson(config);
        editor.putString(ConnfigString, json);
        // commit writes to storage synchronously on the calling thread, and its boolean result is
        // ignored.
        editor.commit();
    }

}
