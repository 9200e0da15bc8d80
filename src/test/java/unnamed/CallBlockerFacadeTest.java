package unnamed;

import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The call-blocker database rules that the blocked list and the call check rest on, from the bundled
 * lists (assets numbers.ref and callblocker_emergencynumbers.json).
 */
@RunWith(RobolectricTestRunner.class)
public class CallBlockerFacadeTest {

    @Before
    public void startFromTheBundledLists() {
        // The databases are singletons that outlive one test's Application: start from the bundled lists.
        CallBlockerFacade.clearAll();
        AppPrefs.clearPrefs();
        CallBlockerFacade.initAll();
    }

    @Test
    public void bundledListsAreLoadedAtStartAndCounted() {
        assertEquals(3, CallBlockerFacade.getEntryCount());
        assertEquals(2, CallBlockerFacade.getWhitelistedCount());
        assertEquals(0, CallBlockerFacade.getReportedCount());
        assertTrue(CallBlockerFacade.getWhiteListEntryCount("911") > 0);
        assertEquals(0, CallBlockerFacade.getWhiteListEntryCount("12025550147"));

        // A list that could not be read (null) is refused, not thrown, and the loaded one stays.
        assertFalse(CallBlockerDatabase.getInstance().insertBlockerEntries(null));
        assertEquals(3, CallBlockerFacade.getEntryCount());
    }

    @Test
    public void customEntryIsFoundByNumberOnceAndRemoved() {
        PhoneNumberInfo number = new PhoneNumberInfo("+1 415 555 0132");
        assertNull(CallBlockerFacade.getDbEntry(number));

        assertTrue(CallBlockerFacade.addDbEntry(number));
        assertFalse("the same number is refused a second time", CallBlockerFacade.addDbEntry(new PhoneNumberInfo("+14155550132")));
        CallBlockerDbEntry entry = CallBlockerFacade.getDbEntry(number);
        assertTrue(entry.isCustom());
        assertEquals(1, CallBlockerFacade.getReportedCount());
        assertEquals(1, CallBlockerFacade.getDbEntries().size());

        CallBlockerFacade.removeDbEntry(entry);
        assertNull(CallBlockerFacade.getDbEntry(number));
        assertEquals(0, CallBlockerFacade.getReportedCount());
    }

    @Test
    public void blocklistEntryWinsOverCustomEntryOfTheSameNumber() {
        PhoneNumberInfo number = new PhoneNumberInfo("+1 202 555 0147");
        assertTrue(CallBlockerFacade.addDbEntry(number));

        CallBlockerDbEntry entry = CallBlockerFacade.getDbEntry(number);
        assertFalse(entry.isCustom());
        assertEquals(Integer.valueOf(1), entry.getType());
    }

    @Test
    public void offlineClearEmptiesOnlyTheBlocklist() {
        CallBlockerFacade.addDbEntry(new PhoneNumberInfo("+1 415 555 0132"));
        CallBlockerFacade.clearDbEntries();

        assertEquals(0, CallBlockerFacade.getEntryCount());
        assertEquals(1, CallBlockerFacade.getReportedCount());
        assertEquals(2, CallBlockerFacade.getWhitelistedCount());
    }
}
