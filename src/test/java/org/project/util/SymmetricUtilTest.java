/*
 * Calls SymmetricUtil directly: text encrypted with one AES-128 key and then decrypted with a
 * different key must fail with a RuntimeException whose message is Neuspjelo dekriptiranje.
 */
package org.project.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SymmetricUtilTest {

    @Test
    void decryptWithAnotherKeyFails() {
        String cipherText = SymmetricUtil.crypto("Tajna poruka", "AAAAAAAAAAAAAAAAAAAAAA==", "AES-128", true);
        RuntimeException ex = assertThrows(RuntimeException.class,
                () -> SymmetricUtil.crypto(cipherText, "AQEBAQEBAQEBAQEBAQEBAQ==", "AES-128", false));
        assertEquals("Neuspjelo dekriptiranje.", ex.getMessage());
    }
}
