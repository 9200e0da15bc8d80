/*
 * Builds the Retrofit service for the update server once, in the constructor, and hands it out
 * through getService. The base URL comes from the antiscam.server.url system property, with a
 * built-in fallback. Responses are converted with Gson, and calls return RxJava Observables. Every
 * request passes through an OkHttp interceptor that adds an Authorization header. That header
 * carries a token made of a fixed prefix followed by the result of a native call.
 */
package unnamed;

import com.malwarebytes.antiscam.common.util.Native;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * CallBlockerApiClient
 * <p>
 * <p>
 * -> CallBlockerDbUpdater -> CallBlockerApiClient -> CallBlockerApi -> Server -> CallBlockerApi <- CallBlockerApiClient <- CallBlockerDbUpdater
 */
public class CallBlockerApiClient {

    /**
     * CallBlockerApi
     */
    private final CallBlockerApi apiService;


    //----------------------------------------
    // constructor
    //----------------------------------------

    public CallBlockerApiClient() {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(System.getProperty("antiscam.server.url", "https://api.example/")).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        // Interceptors added here run for every request made through this client, so both the
        // manifest call and package downloads carry the header.
        client.addInterceptor(this::addAuthorization);

        Retrofit api = builder.client(client.build()).build();
        apiService = api.create(CallBlockerApi.class);

    }

    //----------------------------------------
    // interceptors
    //----------------------------------------
    private Response addAuthorization(Interceptor.Chain chain) throws IOException {
        // String.format fills the first two slots with 'T' and 't', which gives a value of the
        // form Token token="<token>". buildAuthToken runs again for each request.
        return chain.proceed(chain.request().newBuilder().addHeader("Authorization", String.format("%soken %soken=\"%s\"", 'T', 't', buildAuthToken())).build());
    }

    //----------------------------------------
    // getters
    //----------------------------------------

    public CallBlockerApi getService() {
        return apiService;
    }

    private String buildAuthToken() {
        // token prefix followed by the part kept in native code
        return new StringBuilder().append("API_TOKEN_PREFIX").append(Native.malwarebytes_native_SirPr()).toString();
    }


}
