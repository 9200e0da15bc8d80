package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.malwarebytes.antiscam.common.database.cache.LazyPhishCache;
import com.malwarebytes.antiscam.common.model.PhishingEntry;
import com.malwarebytes.antiscam.common.model.PhishingHit;
import com.malwarebytes.antiscam.common.model.PhishingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhishingPatternsTest {

    private static final PhishingEntry DOMAIN = entry(PhishingType.D, "evil.example");
    private static final PhishingEntry TLD = entry(PhishingType.TLD, "example");

    @Test
    public void domainRuleIsTriedBeforeTldRuleAndMatchesAroundTheHost() {
        List<PhishingEntry> db = new ArrayList<>(Arrays.asList(TLD, DOMAIN));
        String link = "https://user@login.evil.example:8080/?q=1";

        assertTrue(PhishingScanTask.scanTextForLinks(link, db, null).contains(new PhishingHit(link, DOMAIN)));
        assertTrue(PhishingScanTask.scanTextForLinks("evil.example.org", new ArrayList<>(Arrays.asList(DOMAIN)), null).isEmpty());
        assertTrue(PhishingScanTask.scanTextForLinks("evil-example.com", new ArrayList<>(Arrays.asList(DOMAIN)), null).isEmpty());
    }

    @Test
    public void duplicateLinksAreCountedButMatchedOnce() {
        List<Integer> progress = new ArrayList<>();
        Set<PhishingHit> hits = PhishingScanTask.scanTextForLinks(
                "evil.example/login and clean.test/a then evil.example/login/",
                new ArrayList<>(Arrays.asList(DOMAIN)), progress::add);

        assertEquals(Arrays.asList(1, 2, 3), progress);
        assertEquals(new HashSet<>(Arrays.asList(new PhishingHit("evil.example/login", DOMAIN))), hits);
    }

    @Test
    public void scanReadsTheRulesStoredInThePhishingDatabase() {
        AppPrefs.setPrefValue("phishing_db_loaded", true);
        CallBlockerFacade.clearPhishing();
        PhishingEntry zip = entry(PhishingType.TLD, "zip");
        CallBlockerFacade.addPhishingEntries(new HashSet<>(Arrays.asList(DOMAIN, zip)));

        List<PhishingEntry> db = LazyPhishCache.getAndWaitForReady();
        assertEquals(new HashSet<>(Arrays.asList(DOMAIN, zip)), new HashSet<>(db));
        assertEquals(2, PhishingScanTask.scanTextForLinks("see invoice.zip and a.evil.example/x", db, null).size());
        assertFalse(PhishingScanTask.scanTextForLinks("see invoice.zipper.test", db, null).size() > 0);
    }

    private static PhishingEntry entry(PhishingType type, String url) {
        PhishingEntry e = new PhishingEntry();
        e.setType(type);
        e.setUrl(url);
        return e;
    }
}
