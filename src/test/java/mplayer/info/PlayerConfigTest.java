/*
 * Runs the config path under Robolectric. Launching MainActivity with a network up makes it fetch
 * from a local server process, and the test checks the current config, Constants.ADV_TYPE_ADS and
 * the saved copy. Further tests cover a failed fetch, MyCallback's cancel and the AES token round
 * trip. The config and the ad type are static and shared across tests, which is why tearDown
 * resets both after each one. Retrofit delivers its answer on the main looper, so idleUntil has to
 * run that looper for the callback to arrive.
 */
package mplayer.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import mplayer.info.activity.MainActivity;
import mplayer.info.model.AppConfig;
import mplayer.info.network.MyCallback;
import mplayer.info.utils.AES256Cipher;
import mplayer.info.utils.Constants;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerConfigTest {

    @After
    public void tearDown() {
        // ADMOB is the start value the tests assume; the second test shows AdvType "1" mapping to
        // it.
        Constants.ADV_TYPE_ADS = Constants.ADV_TYPE_ADMOB;
        AppConfig.setObject(null);
    }

    /** Starts the launcher as a phone with an ANDROID_ID and the network up. */
    private static void launchWithNetworkUp() {
        PlayerApp app = PlayerApp.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // Reports a connected Wi-Fi network so the launcher takes its fetch branch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper, where Retrofit hands the answer on, for up to two seconds. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 10 ms, about two seconds; on timeout it simply returns, and the assertions
        // after it fail instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launcherFetchesTheConfigFromTheServerThenSavesAndAppliesIt() throws Exception {
        PlayerApp app = PlayerApp.getInstance();
        // The server listens on the port of api_endpoint; getPort gives -1 when that URL names
        // none.
        String port = String.valueOf(Uri.parse(app.getString(R.string.api_endpoint)).getPort());
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/configserver/ConfigServer.java", port).redirectErrorStream(true).start();
        try {
            // Blocks until the server prints its first line, which serves as the sign that it is
            // ready.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            launchWithNetworkUp();
            idleUntil(() -> AppConfig.instance() != null);
        } finally {
            // Stopped even when the wait throws, and before the assertions run.
            server.destroy();
        }
        assertEquals("2", AppConfig.instance().getAdvType());
        assertEquals("3", AppConfig.instance().getAdvCount());
        assertEquals(Constants.ADV_TYPE_STARTAPP, Constants.ADV_TYPE_ADS);
        assertEquals("2", AppConfig.loadConfigApp(app).getAdvType());

        // The next start applies the saved config.
        Constants.ADV_TYPE_ADS = Constants.ADV_TYPE_ADMOB;
        app.onCreate();
        assertEquals(Constants.ADV_TYPE_STARTAPP, Constants.ADV_TYPE_ADS);
    }

    @Test
    public void withTheServerDownTheConfigStaysAsItWas() throws Exception {
        AppConfig config = new AppConfig();
        config.setAdvType("1");
        // Applied without being saved, so loadConfigApp still returns null at the end.
        PlayerApp.getInstance().applyConfig(config);
        launchWithNetworkUp();
        // Nothing can end this wait early, so it always idles the full two seconds to let the
        // failed request's callback arrive.
        idleUntil(() -> false);
        assertSame(config, AppConfig.instance());
        assertEquals(Constants.ADV_TYPE_ADMOB, Constants.ADV_TYPE_ADS);
        assertNull(AppConfig.loadConfigApp(PlayerApp.getInstance()));
    }

    @Test
    public void callbackPassesTheBodyOnUntilCanceled() {
        final List<String> calls = new ArrayList<>();
        MyCallback callback = new MyCallback() {
            @Override
            protected void success(String result) {
                calls.add(result);
            }

            @Override
            protected void error(RetrofitError error) {
                calls.add("error");
            }
        };
        Response response = new Response("http://localhost/", 200, "OK", Collections.emptyList(),
                new TypedByteArray("application/json", "{\"AdvType\":\"2\"}".getBytes()));
        // Retrofit's success(Object, Response) hands the body on as a string; after cancel,
        // neither success nor failure reaches the subclass.
        callback.success(response, response);
        callback.cancel();
        callback.success(response, response);
        callback.failure(RetrofitError.networkError("http://localhost/", new IOException("refused")));
        assertEquals(Collections.singletonList("{\"AdvType\":\"2\"}"), calls);
    }

    @Test
    public void aesTokenDecodesBackToTheTime() throws Exception {
        String key = PlayerApp.getInstance().getString(R.string.api_key);
        String token = AES256Cipher.AES_Encode("1765862400", key);
        // Encoding must change the text, and decoding with the same key must give it back.
        assertNotEquals("1765862400", token);
        assertEquals("1765862400", AES256Cipher.AES_Decode(token, key));
    }
}
