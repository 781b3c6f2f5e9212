/*
 * Checks CloudServices' local key-value store without any sync. Typed values read back, and
 * missing keys give fixed defaults. Byte arrays survive exactly, and strings read as UTF-8 bytes.
 * Removed keys disappear from the JSON snapshot. Each test gets a fresh instance on a new
 * Activity.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.priterex.android.essentialkit.common.ByteBuffer;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    private CloudServices cloud;

    @Before
    public void setUp() {
        cloud = new CloudServices(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void valuesReadBackAndMissingKeysReadDefaults() {
        cloud.setBool("bool", true);
        // A value past 32 bits shows that longs are not narrowed to int.
        cloud.setLong("long", 1L << 40);
        cloud.setDouble("double", 2.5);
        cloud.setString("string", "text");

        assertTrue(cloud.getBool("bool"));
        assertEquals(1L << 40, cloud.getLong("long"));
        assertEquals(2.5, cloud.getDouble("double"), 0);
        assertEquals("text", cloud.getString("string"));
        assertFalse(cloud.getBool("missing"));
        assertEquals(0, cloud.getLong("missing"));
        // Missing keys read false, 0, NaN and the empty string; a missing double is NaN, not 0.
        assertTrue(Double.isNaN(cloud.getDouble("missing")));
        assertEquals("", cloud.getString("missing"));
    }

    @Test
    public void byteArraysReadBackWholeAndPlainStringsReadAsUtf8() {
        // The array is compared byte for byte after reading back, so any change in how it is
        // stored fails the check.
        byte[] encodesToPrefix = {4, 4, -124, -21, -128, 0};
        cloud.setByteArray("bytes", new ByteBuffer(encodesToPrefix));
        cloud.setString("plain", "héllo");

        assertArrayEquals(encodesToPrefix, cloud.getByteArray("bytes").getBytes());
        // A value set as a string reads back through getByteArray as its UTF-8 bytes, where é
        // takes two bytes.
        assertArrayEquals("héllo".getBytes(StandardCharsets.UTF_8), cloud.getByteArray("plain").getBytes());
    }

    @Test
    public void keysAreRemovedAndSnapshotIsTheLocalJson() throws Exception {
        cloud.setString("a", "1");
        cloud.setString("b", "2");
        cloud.removeKey("a");
        // The snapshot is the local JSON text itself, so after removing a it holds only b.
        assertEquals("{\"b\":\"2\"}", cloud.getSnapshot());

        cloud.removeAllKeys();
        assertEquals(0, new JSONObject(cloud.getSnapshot()).length());
    }
}
