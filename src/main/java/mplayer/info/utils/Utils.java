/*
 * Static helpers for the player: formatting timestamps and durations for display, checking
 * connectivity, URL-encoding the stored device id, and queueing video downloads into the public
 * Downloads folder through the system DownloadManager. Several of them rely on
 * PlayerApp.getInstance() being set up, and getDeviceId needs DEVICE_ID assigned first.
 */
package mplayer.info.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mplayer.info.PlayerApp;

public class Utils {

    public static String DEVICE_ID;

    /**
     * Takes Unix seconds and formats the date with the device's localized date pattern. It then
     * appends the time in the default zone without padding, so 09:05:03 reads as "9:5:3".
     */
    public static String getDate(long seconds){
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(PlayerApp.getInstance());
        String format = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(seconds * 1000);
        return formatter.format(date) + " " + date.getHours()
                +":" + date.getMinutes() +":" + date.getSeconds();
    }

    /**
     * Formats milliseconds as mm:ss with the total minutes uncapped: 3,725,000 ms gives 62 minutes
     * and 3725 − 3720 = 5 seconds, so "62:05", while 65,000 ms gives "01:05".
     */
    public static String getDuration(int duration) {
        String dd;
        int minutes = (int)TimeUnit.MILLISECONDS.toMinutes(duration);
        if (minutes == 0){
            dd = "00:";
        } else if (minutes < 10) {
            dd = "0" + minutes + ":";
        } else {
            dd = minutes + ":";
        }
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

        if(seconds == 0){
            dd = dd + "00";
        } else if (seconds < 10) {
            dd = dd + "0" + seconds;
        } else {
            dd = dd + seconds;
        }
        return dd;
    }

    /*---CHECK CONNECT INTERNET---*/
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)PlayerApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as not connected; this call needs the
        // ACCESS_NETWORK_STATE permission.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnected();
        } else {
            return false;
        }
    }

    public static String getDeviceId(){
        String id = "";
        try {
            // Encoded so the id can go into a URL query string.
            id = URLEncoder.encode(DEVICE_ID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    @SuppressLint("NewApi")
    public static void downloading(Context context, String title, String linkDownload){
        // A null link does nothing and shows no message.
        if (linkDownload != null) {
            try {
                String fileName = getValidFileName(title);
                final DownloadManager dm = (DownloadManager) context.getSystemService(Context
                        .DOWNLOAD_SERVICE);
                final DownloadManager.Request request = new DownloadManager.Request(Uri.parse
                        (linkDownload));

                // setNotificationVisibility needs API 11, hence this check and the lint
                // suppression above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setTitle(fileName);
                    request.setNotificationVisibility(DownloadManager.Request
                            .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                // Shown before enqueue, so it appears even if enqueue then fails and the error
                // toast follows.
                Toast.makeText(context,"Download to: " + Environment.DIRECTORY_DOWNLOADS + "/" + fileName + ".mp4", Toast.LENGTH_SHORT).show();
                request.setDestinationInExternalPublicDir
                        (Environment.DIRECTORY_DOWNLOADS, fileName + ".mp4");
                dm.enqueue(request);
            }catch (Exception e){
                Toast.makeText(context,"Can't not download this video", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static String getValidFileName(String title){
        StringBuilder builder = new StringBuilder();
        for (char ch : title.toCharArray()) {
            // Drops every character in this set, so "Clip: A/B?" becomes "Clip AB".
            if("|\\?*#<\":>+[]/'".indexOf(ch) == -1){
                builder.append(ch);
            }
        }
        return builder.toString();
    }
}
