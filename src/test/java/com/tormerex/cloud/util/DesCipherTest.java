package com.tormerex.cloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved login password is kept DES-encrypted as hex; it must come back as typed. */
@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {

    @Test
    public void savedPasswordRoundTrips() {
        String hex = DesCipher.encryptDes("k3y-8chr", "secret-123");
        assertNotEquals("secret-123", hex);
        assertEquals(hex.toUpperCase(), hex);
        assertEquals("secret-123", DesCipher.decryptDes("k3y-8chr", hex));
    }

    @Test
    public void wrongKeyDoesNotRevealThePassword() {
        String hex = DesCipher.encryptDes("k3y-8chr", "secret-123");
        assertNotEquals("secret-123", DesCipher.decryptDes("other-ky", hex));
    }
}
