package unnamed;

import com.malwarebytes.antiscam.common.database.phishing.update.RetrofitServiceCreator;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import standin.StandInServer;

/**
 * Starts the stand-in server for one test and points the app at it, then stops it.
 */
public class StandInServerRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws IOException {
        server = StandInServer.start(0);
        System.setProperty(RetrofitServiceCreator.SERVER_URL_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(RetrofitServiceCreator.SERVER_URL_PROPERTY);
        server.stop();
    }

    public StandInServer server() {
        return server;
    }
}
