/*
 * Registers an in-memory SQLite provider under the media store authority, so MainActivity's query
 * reads a real table. addVideo writes a file of the wanted size to a temporary folder and inserts
 * its row. launch resolves the launcher Intent from the manifest and runs MainActivity through its
 * full start. The tests then read rows from the adapter, tap one and start PlayerActivity from the
 * captured Intent, or walk through the permission prompt.
 */
package mplayer.info.activity;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import mplayer.info.R;
import mplayer.info.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Also the app's run in its host: the launcher screen over two videos, and a tap that plays one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Deleted after each test; the files must exist because their sizes show in the rows.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    /** Stands for the phone's media store: a video table in memory, queried as asked. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database held in memory only; setUp registers a new provider for
            // each test, so rows never carry over.
            db = SQLiteDatabase.create(null);
            // The column names equal the values of the MediaStore.Video.Media constants, so the
            // app's projection and addVideo's ContentValues match them.
            db.execSQL("CREATE TABLE video (_data TEXT, title TEXT, duration INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored and sortOrder is passed through, so the app's date_added DESC
            // ordering really happens here.
            return db.query("video", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("video", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under MediaStore.AUTHORITY, so EXTERNAL_CONTENT_URI resolves to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private String addVideo(String title, long bytes, int duration, long dateAdded) throws Exception {
        File file = folder.newFile(title + ".mp4");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Sets the size without writing data: 512 bytes shows as 512 B, and 5 * 1024 * 1024 as
            // 5.00 MB.
            raf.setLength(bytes);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private ListView launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher is not MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        return activity.findViewById(R.id.listVideo);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsTheVideosNewestFirstAndATapPlaysIt() throws Exception {
        // MainActivity asks for READ_MEDIA_VIDEO from API 33, and the next test's request check
        // shows that this run uses that level.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        addVideo("Holiday", 5 * 1024 * 1024, 65000, 1700000000L);
        // Its later date_added puts Concert first, even though it was added second.
        String concert = addVideo("Concert", 512, 3725000, 1800000000L);

        ListView list = launch();
        assertEquals(2, list.getAdapter().getCount());
        View[] rows = new View[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
            System.out.println("row " + i + ": " + text(rows[i], R.id.txtTitle) + " | "
                    + text(rows[i], R.id.txtTime) + " | " + text(rows[i], R.id.txtDate));
        }
        View row = rows[0];
        assertEquals("Concert", text(row, R.id.txtTitle));
        // 3725000 ms is 62 min 5 s, shown as 62:05 without an hour part and followed by the file
        // size.
        assertEquals("62:05 512 B", text(row, R.id.txtTime));
        // Compared with Utils.getDate itself, so the test does not depend on the time zone or
        // format.
        assertEquals(Utils.getDate(1800000000L), text(row, R.id.txtDate));
        assertEquals("01:05 5.00 MB", text(rows[1], R.id.txtTime));

        // Position 0 goes through the click listener, which starts PlayerActivity with the path
        // and title extras.
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(concert, started.getStringExtra("path"));
        assertEquals("Concert", started.getStringExtra("title"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        // Runs any work PlayerActivity posted during setup before the video path is read.
        shadowOf(Looper.getMainLooper()).idle();
        String playing = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        System.out.println("tapped row 0: the player plays " + playing);
        assertEquals(concert, playing);
    }

    @Test
    public void withoutThePermissionItAsksAndFillsTheListOnceGranted() throws Exception {
        addVideo("Holiday", 2048, 65000, 1700000000L);
        ListView list = launch();
        assertEquals(0, list.getAdapter().getCount());
        MainActivity activity = (MainActivity) list.getContext();
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Delivers the result as the system would, with the request code MainActivity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyMediaStoreGivesAnEmptyList() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // A provider with no rows gives an empty list rather than an error.
        assertEquals(0, launch().getAdapter().getCount());
    }
}
