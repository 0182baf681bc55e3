/*
 * Drives the Asymetrično tab through Ui: key generation for both participants at each RSA size,
 * then a message encrypted for one participant and decrypted on the receiving side, in each
 * direction. The panes are picked by position. Each test generates keys before it relies on them,
 * because all tests share one window and its state.
 */
package org.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AsymetricTest {

    private Container tab;
    // In the tab's order: Sudionik 1's message, the public keys of Sudionik 1 and 2, Sudionik 2's message.
    private JTextPane message1, publicKey1, publicKey2, message2;

    @BeforeEach
    void open() throws Exception {
        tab = Ui.tab("Asimetrično");
        // Ui.all walks the tab depth first in component order, so these indexes follow the order
        // given above.
        List<JTextPane> panes = Ui.all(tab, JTextPane.class);
        message1 = panes.get(0);
        publicKey1 = panes.get(1);
        publicKey2 = panes.get(2);
        message2 = panes.get(3);
    }

    private void generate(String algorithm) throws Exception {
        // The combo is found by its RSA-1024 entry, which it holds whatever is selected.
        Ui.select(Ui.combo(tab, "RSA-1024"), algorithm);
        Ui.click(Ui.button(tab, JButton.class, "Generiraj ključeve"));
    }

    @Test
    void generateKeysForBothParticipants() throws Exception {
        for (String size : new String[] {"1024", "2048"}) {
            generate("RSA-" + size);
            String first = Ui.text(publicKey1), second = Ui.text(publicKey2);
            assertTrue(first.contains(size + " bits") && second.contains(size + " bits"), first);
            assertNotEquals(first, second);
        }
    }

    private void send(String receiver, JTextPane from, JTextPane to, String message) throws Exception {
        Ui.select(Ui.combo(tab, "Sudionik 1"), receiver);
        Ui.type(from, message);
        Ui.click(Ui.button(tab, JButton.class, "Kriptiraj i pošalji"));
        // A 1024-bit RSA ciphertext is 128 bytes, which the receiver's pane shows as 256 lowercase
        // hex digits.
        assertTrue(Ui.text(to).matches("[0-9a-f]{256}"), Ui.text(to));
        Ui.click(Ui.button(tab, JButton.class, "Dekriptiraj"));
        assertEquals(message, Ui.text(to));
    }

    @Test
    void messageTravelsBothWays() throws Exception {
        generate("RSA-1024");
        send("Sudionik 2", message1, message2, "Pozdrav");
        send("Sudionik 1", message2, message1, "Odgovor");
    }
}
