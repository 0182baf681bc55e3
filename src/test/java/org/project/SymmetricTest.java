/*
 * Drives the Simetrično tab: keys generated for every listed algorithm, text encrypted and
 * decrypted back, a rejected key, input loaded from a file, key and result saved and reloaded, and
 * clearing. Each test starts from cleared fields in encrypt and text mode, because all tests share
 * one window. The encrypt helper generates a fresh key before it encrypts, so afterwards the key
 * area holds the key that was used.
 */
package org.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.project.tabs.Symmetric;
import org.project.util.SymmetricUtil;

class SymmetricTest {

    @TempDir
    File dir;

    private Container tab;
    private JTextComponent key, input, result;
    private JComboBox<String> algorithm;

    @BeforeEach
    void open() throws Exception {
        tab = Ui.tab("Simetrično");
        key = Ui.area(tab, "Ključ");
        input = Ui.area(tab, "Unos");
        result = Ui.area(tab, "Rezultat");
        algorithm = Ui.combo(tab, "AES-128");
        Ui.click(Ui.button(tab, JButton.class, "Izbriši unose"));
        Ui.click(Ui.button(tab, JRadioButton.class, "Kriptiraj"));
        Ui.click(Ui.button(tab, JRadioButton.class, "Tekst"));
    }

    private String encrypt(String alg, String text) throws Exception {
        Ui.select(algorithm, alg);
        Ui.click(Ui.button(tab, JButton.class, "Generiraj ključ"));
        Ui.type(input, text);
        Ui.click(Ui.button(tab, JButton.class, "Kriptiraj"));
        return Ui.text(result);
    }

    @Test
    void generatedKeyFitsEachAlgorithm() throws Exception {
        // Each generated key must be valid Base64 and must let SymmetricUtil encrypt with the
        // named algorithm directly, without the window.
        for (String alg : Symmetric.algortihms) {
            Ui.select(algorithm, alg);
            Ui.click(Ui.button(tab, JButton.class, "Generiraj ključ"));
            String generated = Ui.text(key);
            Base64.getDecoder().decode(generated);
            assertNotNull(SymmetricUtil.crypto("tekst", generated, alg, true), alg);
        }
    }

    @Test
    void encryptedTextDecryptsBack() throws Exception {
        String cipherText = encrypt("AES-256", "Tajna poruka");
        // The 12-byte message is expected to come back as exactly one 16-byte block once the
        // Base64 is removed.
        assertEquals(16, Base64.getDecoder().decode(cipherText).length);

        // The key stays in its area from encrypt, so switching to decrypt mode and pasting the
        // ciphertext is enough to get the text back.
        Ui.click(Ui.button(tab, JRadioButton.class, "Dekriptiraj"));
        Ui.type(input, cipherText);
        Ui.click(Ui.button(tab, JButton.class, "Dekriptiraj"));
        assertEquals("Tajna poruka", Ui.text(result));
    }

    @Test
    void keyOfWrongLengthShowsError() throws Exception {
        Ui.select(algorithm, "DES");
        // DES does not accept this four-character key, so the tab shows an error dialog and leaves
        // the result empty.
        Ui.type(key, "AAAA");
        Ui.type(input, "tekst");
        Ui.click(Ui.button(tab, JButton.class, "Kriptiraj"));
        assertEquals("Pogrešan ključ.", Ui.message());
        assertEquals("", Ui.text(result));
    }

    @Test
    void inputFromFile() throws Exception {
        File file = new File(dir, "ulaz.txt");
        // The file ends with a line break, and the input area is expected to keep the inner one
        // and drop the last.
        Files.writeString(file.toPath(), "Iz datoteke\ndrugi red\n");
        Ui.click(Ui.button(tab, JRadioButton.class, "Datoteka"));
        Ui.click(Ui.button(tab, JButton.class, "Učitaj datoteku"));
        Ui.choose(file);
        assertEquals("Iz datoteke\ndrugi red", Ui.text(input));
    }

    @Test
    void keyAndResultOnDisk() throws Exception {
        String cipherText = encrypt("Serpent-128", "Na disk");
        String generated = Ui.text(key);

        File keyFile = new File(dir, "kljuc.txt");
        Ui.click(Ui.button(tab, JButton.class, "Spremi ključ"));
        Ui.choose(keyFile);
        assertTrue(Ui.message().startsWith("Datoteka je uspješno spremljena"));
        // The saved key file holds exactly the key text, with nothing added.
        assertEquals(generated, Files.readString(keyFile.toPath()));

        File resultFile = new File(dir, "rezultat.txt");
        Ui.click(Ui.button(tab, JButton.class, "Spremi"));
        Ui.choose(resultFile);
        // The confirmation dialog has to be closed before the next click, and its wording was
        // already checked for the key.
        Ui.message();
        assertEquals(cipherText, Files.readString(resultFile.toPath()));

        // Emptying the key first shows that the loaded value comes from the file.
        Ui.type(key, "");
        Ui.click(Ui.button(tab, JButton.class, "Učitaj ključ"));
        Ui.choose(keyFile);
        assertEquals(generated, Ui.text(key));
    }

    @Test
    void clearEmptiesKeyInputAndResult() throws Exception {
        assertNotEquals("", encrypt("Twofish-128", "Brisanje"));
        Ui.click(Ui.button(tab, JButton.class, "Izbriši unose"));
        assertEquals("", Ui.text(key) + Ui.text(input) + Ui.text(result));
    }
}
