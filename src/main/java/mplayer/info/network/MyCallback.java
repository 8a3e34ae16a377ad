/*
 * Turns Retrofit's raw Response callback into string success and error hooks that subclasses
 * implement; after cancel, neither hook runs.
 */
package mplayer.info.network;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public abstract class MyCallback implements Callback<Response> {
    private boolean canceled;

    /**
     * Works one way only: nothing resets the flag, so a canceled instance stays silent for any
     * later request too.
     */
    public void cancel() {
        canceled = true;
    }

    @Override
    public void success(Response result, Response response) {
        if (!canceled) {
            // Retrofit reads a Response's body into a TypedByteArray, passed on here as a string.
            success(new String(((TypedByteArray) result.getBody()).getBytes()));
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (!canceled) {
            error(retrofitError);
        }
    }

    abstract protected void success(String result);

    abstract protected void error(RetrofitError error);
}
