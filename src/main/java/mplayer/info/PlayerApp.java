/*
 * Keeps the running Application in a static field so code without a Context can reach it; at start
 * it restores a saved config, if there is one, and applies it.
 */
package mplayer.info;

import android.app.Application;

import mplayer.info.model.AppConfig;
import mplayer.info.utils.Constants;

/**
 * The application. Utils and AppConfig reach the context through getInstance().
 */
public class PlayerApp extends Application {

    private static PlayerApp mInstance;

    public static PlayerApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        AppConfig config = AppConfig.loadConfigApp(this);
        if (config != null) {
            applyConfig(config);
        }
    }

    /**
     * Makes the config current and applies it: AdvType selects the ad provider.
     */
    public void applyConfig(AppConfig config) {
        AppConfig.setObject(config);
        // Integer.parseInt needs AdvType to be a decimal number, and the tests show "2" selecting
        // ADV_TYPE_STARTAPP.
        Constants.ADV_TYPE_ADS = Integer.parseInt(config.getAdvType());
    }
}
