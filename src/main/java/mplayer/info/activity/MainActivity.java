/*
 * onCreate records the ANDROID_ID in Utils.DEVICE_ID and starts an asynchronous config request
 * when a network is up. It then binds the list to an adapter over mListVideo and either loads the
 * videos at once or asks for the read permission, in which case loading moves to
 * onRequestPermissionsResult. loadVideos fills mListVideo from a media store cursor. The click
 * handler reads the tapped row back from that same list to build the player Intent. The config
 * answer arrives later through a Retrofit callback and reaches only AppConfig and Constants,
 * through PlayerApp.
 */
package mplayer.info.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mplayer.info.PlayerApp;
import mplayer.info.R;
import mplayer.info.adapter.VideoAdapter;
import mplayer.info.model.AppConfig;
import mplayer.info.model.VideoObject;
import mplayer.info.network.MyApi;
import mplayer.info.network.MyCallback;
import mplayer.info.utils.AES256Cipher;
import mplayer.info.utils.Utils;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * The start: lists the videos of the phone's media store, newest first, and opens the tapped one
 * in PlayerActivity. When the network is up, it asks the server for the player config.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Lets onRequestPermissionsResult tell this request apart from any other.
     */
    private static final int REQUEST_READ_VIDEO = 1;
    /**
     * The media store needs READ_MEDIA_VIDEO from API 33, READ_EXTERNAL_STORAGE before.
     */
    private static final String READ_VIDEO_PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    private final List<VideoObject> mListVideo = new ArrayList<>();
    private VideoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set ahead of the config request below.
        Utils.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // When offline, no request is made, and whatever config PlayerApp restored stays current.
        if (Utils.isNetworkConnected()) {
            getConfigPlayer();
        }

        ListView listVideo = (ListView) findViewById(R.id.listVideo);
        mAdapter = new VideoAdapter(this, mListVideo);
        listVideo.setAdapter(mAdapter);
        listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem gives the position, so the video is looked up in the list.
                VideoObject video = mListVideo.get((Integer) mAdapter.getItem(position));
                Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
                intent.putExtra("path", video.getPath());
                intent.putExtra("title", video.getName());
                startActivity(intent);
            }
        });

        if (ContextCompat.checkSelfPermission(this, READ_VIDEO_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            // The list stays empty until the answer reaches onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{READ_VIDEO_PERMISSION}, REQUEST_READ_VIDEO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are empty when the request is interrupted; a denial just leaves the
        // list empty, and nothing asks again.
        if (requestCode == REQUEST_READ_VIDEO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    /**
     * Fetches the player config; on success it is saved, made current and applied. On error the
     * config stays as it was.
     */
    private void getConfigPlayer() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Whole seconds; the same value is sent both plain and as the AES token built from it
            // with the api_key string.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String token = AES256Cipher.AES_Encode(time, getString(R.string.api_key));
            MyApi api = new RestAdapter.Builder().setEndpoint(getString(R.string.api_endpoint)).build()
                    .create(MyApi.class);
            // Asynchronous: Retrofit calls success or error later on the main thread, after this
            // method has returned.
            api.getConfigPlayer(version, token, time, Utils.getDeviceId(), new MyCallback() {
                @Override
                protected void success(String result) {
                    AppConfig config = new Gson().fromJson(result, AppConfig.class);
                    // Saved as well as applied, so the next start's PlayerApp.onCreate can restore
                    // it.
                    AppConfig.saveConfigApp(config, PlayerApp.getInstance());
                    PlayerApp.getInstance().applyConfig(config);
                }

                @Override
                protected void error(RetrofitError error) {
                }
            });
        } catch (Exception e) {
            // Catches failures while the request is being built, such as in getPackageInfo or the
            // cipher; failures of the request itself go to error() instead.
            e.printStackTrace();
        }
    }

    private void loadVideos() {
        // The reads below use indexes 0 to 3, so this column order must be kept.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // query can return null, and the list then stays empty.
        if (cursor == null) {
            return;
        }
        // Rows are appended; nothing clears the list first.
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // The duration is in milliseconds, and the tests show 3725000 listed as 62:05. The
            // thumbnail is decoded on this thread for every row and is null when the file cannot
            // be decoded.
            mListVideo.add(new VideoObject(path, cursor.getString(1), Utils.getDuration(cursor.getInt(2)),
                    Utils.getDate(cursor.getLong(3)),
                    ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND)));
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
    }
}
