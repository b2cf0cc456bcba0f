package in.gov.telvelor.ants.antspathik.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.AppContext;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit on the web service (R.string.service_path), with the replies read as Strings and the
 * callbacks run on the main thread (Retrofit only does so by itself on a Dalvik VM).
 */
public class RetrofitClient {
    /**
     * Built on the first call and reused afterwards. AppContext must already have run onCreate,
     * because the base URL comes from its resources.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppContext.getAppContext().getString(R.string.service_path) + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        final Handler mainThread = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            mainThread.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
