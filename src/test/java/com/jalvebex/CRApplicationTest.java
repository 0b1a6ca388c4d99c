/*
 * Checks that CRApplication.describeWithCode adds the text for a response code to a message. For
 * vendor codes, the text depends on the maker given in the PTPSTUB_MAKER setting.
 */
package com.jalvebex;

import static org.junit.Assert.assertEquals;

import com.jalvebex.ptp.PtpLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CRApplicationTest {
    @Test
    public void describesStandardResponseCodesFromTheStringResources() {
        assertEquals("Capture failed Device Busy", CRApplication.describeWithCode("Capture failed", 8217));
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    /**
     * The maker must be set before SyncronousInitialize, because the library reads it then. Each
     * call initialises again, so calls for different makers within one test do not affect each
     * other.
     */
    private static String describeFor(String maker, int code) {
        AppHarness.setBox("PTPSTUB_MAKER", maker);
        PtpLibrary.INSTANCE.PtpJniInterface_SyncronousInitialize();
        return CRApplication.describeWithCode("Focus failed.", code);
    }

    @Test
    public void describesVendorResponseCodesByTheCamerasMaker() {
        assertEquals("Focus failed. Hardware Error", describeFor("nikon", 0xA001));
        assertEquals("Focus failed. MF Drive Step End", describeFor("nikon", 0xA00C));
        assertEquals("Focus failed. Unknown Command", describeFor("canon", 0xA001));
        // A code that has no text for that maker leaves only the message and its trailing space.
        assertEquals("Focus failed. ", describeFor("canon", 0xA00C));
    }
}
