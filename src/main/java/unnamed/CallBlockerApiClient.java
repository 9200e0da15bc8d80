package unnamed;

import com.malwarebytes.antiscam.common.util.Native;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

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
        // Built once per client instance; getService returns the same API object for every call.
        cxg.a builder = new cxg.a().a("https://api.example/").a(RxJavaCallAdapterFactory.create())
                .a(cxp.a());

        // Three separate timeouts of 10, 20 and 30 seconds are set on the HTTP client.
        cqp.a client = new cqp.a().a(10, TimeUnit.SECONDS)
                .c(20, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS);

        // The interceptor runs on every request, so the authorization value is built again for
        // each call.
        client.a(this::addAuthorization);

        cxg api = builder.a(client.a()).a();
        apiService = api.a(CallBlockerApi.class);

    }

    //----------------------------------------
    // interceptors
    //----------------------------------------
    private cqt addAuthorization(cqm.a chain) throws IOException {
        // The outgoing request is rebuilt with the Authorization header added, then passed on down
        // the chain.
        return chain.a(chain.a().e().a("Authorization", String.format("%soken %soken=\"%s\"", 'T', 't', buildAuthToken())).a());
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
