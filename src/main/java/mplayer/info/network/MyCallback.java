package mplayer.info.network;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * After cancel(), neither success nor error reaches the subclass.
 */
public abstract class MyCallback implements Callback<Response> {
    private boolean canceled;

    public void cancel() {
        canceled = true;
    }

    @Override
    public void success(Response result, Response response) {
        if (!canceled) {
            // The response body is not passed on, so subclasses always receive an empty string.
            success("");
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
