package com.jalvebex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CRApplicationTest {
    @Test
    public void describesStandardResponseCodesFromTheStringResources() {
        assertEquals("Capture failed Device Busy", CRApplication.describeWithCode("Capture failed", 8217));
    }
}
