package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.malwarebytes.antiscam.common.model.PhishingEntry;
import com.malwarebytes.antiscam.common.model.PhishingType;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * The update, phishing and account code against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdatesTest {

    private static final String SERVER_VERSION = "1.0.2020030101";
    private static final String BUNDLED_NUMBER = "+1 202 555 0147";
    private static final String SERVER_NUMBER = "+1 202 555 0123";

    @Rule
    public final StandInServerRule local = new StandInServerRule();

    @Before
    public void setUp() {
        CallBlockerDbHelper.storeEntries(CallBlockerDbHelper.loadDownloadedDb());
    }

    @Test
    public void newerCallBlockerVersionIsInstalled() {
        checkCallBlocker();

        assertEquals(SERVER_VERSION, AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion());
        assertTrue(blocked(SERVER_NUMBER));
        assertFalse(blocked(BUNDLED_NUMBER));
    }

    @Test
    public void sameCallBlockerVersionIsLeftAlone() {
        AppPrefs.Versioning.CallBlockerDatabaseVersion.setCallBlockerDatabaseVersion(SERVER_VERSION);

        checkCallBlocker();

        assertTrue(blocked(BUNDLED_NUMBER));
        assertFalse(blocked(SERVER_NUMBER));
    }

    @Test
    public void packageWithWrongMd5IsRefusedOldDataKeptAndRetried() {
        String before = AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion();
        String file = "packages/mbios.db.numbers-" + SERVER_VERSION + ".ref";
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            local.server().corrupt(file);

            checkCallBlocker();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(before, AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion());
            assertTrue(blocked(BUNDLED_NUMBER));
            assertFalse(blocked(SERVER_NUMBER));

            // Flipping the same byte again mends the file: the retry five minutes later installs it.
            local.server().corrupt(file);
            clock.advanceTimeBy(5, TimeUnit.MINUTES);
            assertTrue(blocked(SERVER_NUMBER));
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void phishingDatabaseIsDownloadedAndImported() throws InterruptedException {
        // A server answer " v<version>" keeps its v after trimming; the build still decides.
        assertTrue(AppPrefs.Versioning.INSTANCE.isUpdateAvailable("v2019.05.09.07", "2019.05.09.06"));
        assertTrue(hasDomain(CallBlockerFacade.getPhishingEntries(), "phish.example"));
        assertFalse(hasDomain(CallBlockerFacade.getPhishingEntries(), "parcel-fee.example"));

        PhishingUpdateChecker.getInstance().checkUpdate();
        long deadline = System.currentTimeMillis() + 10000;
        while (!"2020.03.01.01".equals(AppPrefs.Versioning.SmsDatabaseVersion.getDatabaseVersion())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }

        assertEquals("2020.03.01.01", AppPrefs.Versioning.SmsDatabaseVersion.getDatabaseVersion());
        List<PhishingEntry> entries = CallBlockerFacade.getPhishingEntries();
        assertTrue(hasDomain(entries, "parcel-fee.example"));
        assertTrue(entries.stream().anyMatch(e -> e.getType() == PhishingType.TLD && "zip".equals(e.getUrl())));
    }

    @Test
    public void wrongPasswordAnswersWithAccountError() throws IOException {
        AuthService auth = new Retrofit.Builder().baseUrl(local.server().url())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(AuthService.class);
        SignUpRequest signUp = new SignUpRequest("Ann", "Lee", "ann@mail.example", "right");
        assertTrue(new Gson().toJson(signUp).contains("\"first_name\":\"Ann\",\"last_name\":\"Lee\""));
        assertTrue(auth.signUp(signUp).toBlocking().value().body().isSuccess());

        Response<MyAccountResponse> response = auth.loginByEmail(new EmailLoginRequest("ann@mail.example", "wrong")).toBlocking().value();

        assertEquals(401, response.code());
        MyAccountResponse answer = new Gson().fromJson(response.errorBody().string(), MyAccountResponse.class);
        assertFalse(answer.isSuccess());
        assertNotNull(answer.getError());
        assertEquals("invalid_credentials", answer.getError().getError());
    }

    /**
     * With the immediate scheduler the whole check, download and install run before this returns.
     */
    private static void checkCallBlocker() {
        new CallBlockerDbUpdater(new CallBlockerApiClient(), Schedulers.immediate()).checkForUpdates();
    }

    private static boolean blocked(String number) {
        return CallBlockerFacade.getDbEntry(new PhoneNumberInfo(number)) != null;
    }

    private static boolean hasDomain(List<PhishingEntry> entries, String domain) {
        return entries.stream().anyMatch(e -> domain.equals(e.getUrl()));
    }
}
