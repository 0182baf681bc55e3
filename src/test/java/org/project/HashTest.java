/*
 * Checks the Sažetak tab: digests of typed text under several algorithms, and the digest of a
 * file, including the error shown when no file has been chosen yet. The radio buttons switch both
 * the input mode and the caption above the input.
 */
package org.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HashTest {

    @TempDir
    File dir;

    private Container tab;
    private JTextArea input, output;

    @BeforeEach
    void open() throws Exception {
        tab = Ui.tab("Sažetak");
        Ui.click(Ui.button(tab, JRadioButton.class, "Tekst"));
        // The tab has two text areas, told apart by whether they can be edited: the editable one
        // takes input and the read-only one shows the hex digest.
        input = Ui.find(tab, JTextArea.class, JTextArea::isEditable);
        output = Ui.find(tab, JTextArea.class, a -> !a.isEditable());
    }

    @Test
    void digestOfText() throws Exception {
        // Expected lowercase hex digests of the three-byte text abc.
        Map<String, String> abc = Map.of(
                "SHA-256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                "MD4", "a448017aaf21d8525fc10ae87aa6729d",
                "SHA3-256", "3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532");
        Ui.type(input, "abc");
        for (Map.Entry<String, String> e : abc.entrySet()) {
            Ui.select(Ui.combo(tab, "MD4"), e.getKey());
            Ui.click(Ui.button(tab, JButton.class, "Sažmi"));
            assertEquals(e.getValue(), Ui.text(output), e.getKey());
        }
    }

    @Test
    void digestOfFile() throws Exception {
        File file = new File(dir, "podaci.bin");
        Files.write(file.toPath(), "abc".getBytes());
        Ui.click(Ui.button(tab, JRadioButton.class, "Datoteka"));
        // Ui.find throws when no label matches, so this call asserts that the caption changed with
        // the mode.
        Ui.find(tab, JLabel.class, l -> "Odaberite datoteku za izračunavanje Checksuma".equals(l.getText()));
        Ui.click(Ui.button(tab, JButton.class, "Sažmi"));
        // Hashing in file mode before a file is chosen reports a read error and leaves the output
        // empty.
        assertEquals("Došlo je do pogreške prilikom čitanja datoteke.", Ui.message());
        assertEquals("", Ui.text(output));
        Ui.click(Ui.button(tab, JButton.class, "Odaberite datoteku"));
        Ui.choose(file);
        Ui.select(Ui.combo(tab, "MD4"), "MD5");
        Ui.click(Ui.button(tab, JButton.class, "Sažmi"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Ui.text(output));

        Ui.click(Ui.button(tab, JRadioButton.class, "Tekst"));
        Ui.find(tab, JLabel.class, l -> "Unesite tekst za sažimanje".equals(l.getText()));
    }
}
