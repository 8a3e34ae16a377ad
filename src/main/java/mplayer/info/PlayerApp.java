package mplayer.info;

import android.app.Application;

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
    }
}
