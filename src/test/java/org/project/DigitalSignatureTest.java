/*
 * Exercises the Digitalni potpis tab: key pairs for RSA, DSA and ECDSA, signing and verifying
 * text, saving and loading keys and signature through files in a temporary folder, and clearing
 * the fields. Each test begins in signing mode. verify switches to checking mode and reads the
 * dialog that reports the outcome. The save and load helpers answer the file chooser and check its
 * title, so the buttons and dialogs must be driven in the order a user would.
 */
package org.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DigitalSignatureTest {

    @TempDir
    File dir;

    private Container tab;
    private JTextComponent privateKey, publicKey, text, signature;

    @BeforeEach
    void open() throws Exception {
        tab = Ui.tab("Digitalni potpis");
        privateKey = Ui.area(tab, "Privatni");
        publicKey = Ui.area(tab, "Javni");
        text = Ui.area(tab, "Tekst");
        signature = Ui.area(tab, "Potpis");
        // The radio button shares its caption with a push button, and the class argument to
        // Ui.button tells them apart, since JRadioButton is not a JButton.
        Ui.click(Ui.button(tab, JRadioButton.class, "Generiraj potpis"));
    }

    private void generate(String algorithm) throws Exception {
        Ui.select(Ui.combo(tab, "RSA"), algorithm);
        Ui.click(Ui.button(tab, JButton.class, "Generiraj ključeve"));
    }

    private void sign(String message) throws Exception {
        Ui.type(text, message);
        Ui.click(Ui.button(tab, JButton.class, "Generiraj potpis"));
    }

    private String verify() throws Exception {
        Ui.click(Ui.button(tab, JRadioButton.class, "Provjeri potpis"));
        Ui.click(Ui.button(tab, JButton.class, "Provjeri potpis"));
        return Ui.message();
    }

    @Test
    void generateKeysForEachAlgorithm() throws Exception {
        for (String alg : new String[] {"RSA", "DSA", "ECDSA"}) {
            generate(alg);
            // Parsing the key texts back with the BC key factory shows they are Base64 of PKCS#8
            // and X.509 encodings; the MIME decoder skips any line breaks in the text.
            KeyFactory kf = KeyFactory.getInstance(alg, "BC");
            kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(Ui.text(privateKey))));
            kf.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(Ui.text(publicKey))));
        }
    }

    @Test
    void signatureVerifiesOnlyForItsText() throws Exception {
        generate("RSA");
        String pub = Ui.text(publicKey);
        // Signing with the public key field empty shows that producing a signature needs only the
        // private key.
        Ui.type(publicKey, "");
        sign("Ugovor");
        assertTrue(Base64.getMimeDecoder().decode(Ui.text(signature)).length > 0);
        Ui.type(publicKey, pub);
        assertEquals("Poruka odgovara potpisu", verify());
        // One added character in the text makes the same signature fail against the restored
        // public key.
        Ui.type(text, "Ugovor!");
        assertEquals("Poruka ne odgovara potpisu", verify());
    }

    private File save(Container area, String caption, String name) throws Exception {
        File file = new File(dir, name);
        Ui.click(Ui.button(area, JButton.class, caption));
        // Ui.choose returns the chooser's title, which tells the save dialog apart from the load
        // dialog checked in load below.
        assertEquals("Gdje želiš spremiti datoteku?", Ui.choose(file));
        assertTrue(Ui.message().startsWith("Datoteka je uspješno spremljena"));
        return file;
    }

    private void load(Container area, String caption, File file) throws Exception {
        Ui.click(Ui.button(area, JButton.class, caption));
        assertEquals("Pronađi datoteku", Ui.choose(file));
    }

    @Test
    void keysTextAndSignatureThroughFiles() throws Exception {
        generate("DSA");
        sign("Iz datoteke");
        // Both key panels have buttons captioned Spremi ključ and Učitaj ključ, so each search is
        // narrowed to the panel that holds the matching label.
        Container privateArea = Ui.panel(tab, "Privatni"), publicArea = Ui.panel(tab, "Javni");
        File privateFile = save(privateArea, "Spremi ključ", "privatni.txt");
        File publicFile = save(publicArea, "Spremi ključ", "javni.txt");
        File signatureFile = save(tab, "Spremi", "potpis.txt");
        // The files hold the shown texts without leading or trailing whitespace.
        assertEquals(Ui.text(privateKey).trim(), Files.readString(privateFile.toPath()));
        assertEquals(Ui.text(publicKey).trim(), Files.readString(publicFile.toPath()));
        assertEquals(Ui.text(signature).trim(), Files.readString(signatureFile.toPath()));

        File textFile = new File(dir, "tekst.txt");
        Files.writeString(textFile.toPath(), "Iz datoteke");
        Ui.click(Ui.button(tab, JButton.class, "Izbriši unose"));
        load(tab, "Učitaj datoteku", textFile);
        load(privateArea, "Učitaj ključ", privateFile);
        load(publicArea, "Učitaj ključ", publicFile);
        assertEquals("Iz datoteke", Ui.text(text));
        // After the clear, the signature is made again from the loaded text and keys and then
        // checked.
        Ui.click(Ui.button(tab, JButton.class, "Generiraj potpis"));
        assertEquals("Poruka odgovara potpisu", verify());
    }

    @Test
    void clearEmptiesTextSignatureAndKeys() throws Exception {
        generate("ECDSA");
        sign("Brisanje");
        Ui.click(Ui.button(tab, JButton.class, "Izbriši unose"));
        // Joined together, the four texts equal the empty string only if every one of them is
        // empty.
        assertEquals("", Ui.text(text) + Ui.text(signature) + Ui.text(privateKey) + Ui.text(publicKey));
    }
}
