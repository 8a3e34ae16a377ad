/*
 * Declares the Retrofit endpoint that fetches the player configuration; Retrofit hands the raw
 * Response to the given MyCallback asynchronously.
 */
package mplayer.info.network;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MyApi {

    static String API_DOMAIN = "";

    String API_BASE_PATH = API_DOMAIN + "/api/android.php?action=";

    @GET(API_BASE_PATH + "configplayer&os=android")
    void getConfigPlayer(@Query("version") String version, @Query("token") String token,
                         @Query("time") String time, @Query("deviceid") String deviceid, MyCallback callback);
}
