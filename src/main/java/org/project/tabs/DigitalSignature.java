/*
 * A Swing panel for creating and checking digital signatures over typed or loaded text.
 * makeSignature builds the layout once, and the Action fields handle the buttons. processCrypto
 * hashes the UTF-8 text, then signs or verifies those digest bytes with keys parsed from the two
 * Base64 key areas, using the "BC" provider. The current mode is read back from the method
 * button's label, which the radio buttons rewrite. chooseFile and saveFile are each shared by
 * several buttons and pick the text area to use from the event source.
 */
package org.project.tabs;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * makeSignature must run before any listener fires, since the component fields stay null until it
 * builds them.
 */
public class DigitalSignature extends JPanel {
    /**
     * Holds this panel, so that dialogs from processCrypto are centred on it.
     */
    JPanel mainPanel;

    /**
     * Each entry is passed unchanged to MessageDigest.getInstance, so every name must be a
     * standard digest name.
     */
    public static final String[] algortihmsHash = {"SHA-1", "SHA-256", "SHA-512", "SHA3-256", "SHA3-512", "MD5"};
    /**
     * Each entry is used as the algorithm name for KeyFactory, Signature and KeyPairGenerator
     * lookups in the "BC" provider, and as the case label in generateKeyPair.
     */
    public static final String[] algortihmsSing = {"RSA","DSA","ECDSA"};
    private ButtonGroup method, file;
    private JRadioButton encrypt, decrypt, text, fileData;
    private JComboBox<String> algorithmHash;
    private JComboBox<String> algorithmSing;
    private JTextArea input, output;
    private JButton methodButton, selectFileButton, selectPrivateKeyButton, selectPublicKeyButton,
            selectDestFileButton,genKeyButton, savePrivateKeyButton;
    /**
     * Created with the object, unlike the input and output areas, so makeKeyArea can be handed
     * them directly.
     */
    private JTextArea privateKey = new JTextArea();
    private JTextArea publicKey = new JTextArea();
    /**
     * Kept as a field so the radio-button listeners can hide it in verify mode, where no private
     * key is needed.
     */
    JPanel privateKeyArea;

    /**
     * Rows are stacked top to bottom, each added with "wrap". Components that stretch also get
     * "pushx, growx". The Action fields are instance initializers, so they already exist when the
     * builders wire them to buttons.
     */
    public JComponent makeSignature() {
        mainPanel = this;
        setLayout(new MigLayout());


        JPanel possibilities = makeRadioButtons();
        JPanel input = makeInputTextArea();
        JPanel inputButtons = makeInputButtons();
        privateKeyArea = makeKeyArea(privateKey,"Privatni");
        JPanel publicKeyArea = makeKeyArea(publicKey, "Javni");
        JPanel output = makeOutputTextArea();
        JPanel outputButtons = makeOutputButtons();
        // Built here rather than in a helper because the encrypt and decrypt listeners toggle its
        // visibility by this field.
        genKeyButton = new JButton("Generiraj ključeve");
        genKeyButton.addActionListener(generateKey);

        add(possibilities, "wrap");

        add(genKeyButton, "wrap, pushx");
        add(privateKeyArea, "wrap, pushx, growx");
        add(publicKeyArea, "wrap, pushx, growx");
        add(input, "wrap, pushx, growx");
        add(inputButtons, "wrap");
        add(output, "wrap, pushx, growx");
        add(outputButtons, "wrap");

        return this;
    }

    /**
     * Builds one labelled key editor with load and save buttons. It is called once for the private
     * key and once for the public key; the label s also decides which button fields get set.
     */
    private JPanel makeKeyArea(JTextArea key, String s) {
        key.setRows(3);
        key.setLineWrap(true);

        JScrollPane scrollPane = new JScrollPane(key);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JButton loadKey = new JButton("Učitaj ključ");
        JButton saveKey = new JButton("Spremi ključ");

        // Both load buttons share chooseFile, which routes the text by comparing the event source
        // with selectPrivateKeyButton.
        loadKey.addActionListener(this.chooseFile);
        loadKey.setFocusPainted(false);

        saveKey.addActionListener(this.saveFile);
        saveKey.setFocusPainted(false);

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());

        ret.add(new JLabel(s), "wrap");
        ret.add(scrollPane, "wrap, pushx, growx");
        ret.add(loadKey, "split3");
        ret.add(saveKey, "split3");

        // The buttons are remembered by label so chooseFile and saveFile can tell which text area
        // to use. Any label other than "Privatni" counts as the public key.
        if (s.equals("Privatni"))selectPrivateKeyButton = loadKey;
        else selectPublicKeyButton = loadKey;
        // Only the private save button is stored. The public one matches neither stored button in
        // saveFile and so falls to its public-key branch.
        if (s.equals("Privatni")) savePrivateKeyButton = saveKey;

        return ret;
    }

    private JPanel makeOutputButtons() {
        selectDestFileButton = new JButton("Spremi");
        selectDestFileButton.addActionListener(this.saveFile);
        selectDestFileButton.setFocusPainted(false);

        JButton reset = new JButton("Izbriši unose");
        reset.setFocusPainted(false);
        // Clears all four text areas, keys included, but leaves the mode and algorithm choices as
        // they are.
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DigitalSignature.this.input.setText("");
                DigitalSignature.this.output.setText("");
                DigitalSignature.this.publicKey.setText("");
                DigitalSignature.this.privateKey.setText("");
            }
        });

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());

        ret.add(selectDestFileButton);
        ret.add(Box.createHorizontalStrut(20));
        ret.add(reset);

        return ret;
    }

    private JPanel makeInputButtons() {
        methodButton = new JButton("Generiraj potpis");
        // Its label doubles as the mode flag: processCrypto signs only when the label is exactly
        // "Generiraj potpis", so any other text means verify.
        methodButton.addActionListener(this.processCrypto);
        methodButton.setFocusPainted(false);

        selectFileButton = new JButton("Učitaj datoteku");
        // Shares chooseFile with the key load buttons; this source sends the file's text to the
        // input area.
        selectFileButton.addActionListener(this.chooseFile);
        selectFileButton.setFocusPainted(false);

        JPanel ret =  new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(methodButton);
        ret.add(selectFileButton);

        return ret;
    }

    private JPanel makeOutputTextArea() {
        output = new JTextArea();
        output.setRows(5);
        output.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(this.output);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(new JLabel("Potpis"),"wrap");
        ret.add(scrollPane, "pushx, growx");
        return ret;
    }

    private JPanel makeInputTextArea() {
        input = new JTextArea();
        input.setRows(5);
        input.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(this.input);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(new JLabel("Tekst"),"wrap");
        ret.add(scrollPane, "pushx, growx");
        return ret;
    }

    private JPanel makeAlgorithmBox() {
        algorithmHash = new JComboBox<>();
        algorithmHash.setModel(new DefaultComboBoxModel<>(algortihmsHash));
        // Index 1 selects "SHA-256" as the default digest.
        algorithmHash.setSelectedIndex(1);

        algorithmSing = new JComboBox<>();
        algorithmSing.setModel(new DefaultComboBoxModel<>(algortihmsSing));
        // Index 0 selects "RSA" as the default signature algorithm.
        algorithmSing.setSelectedIndex(0);

        JPanel algorithmPanel = new JPanel();
        algorithmPanel.setPreferredSize(new Dimension(150, 60));
        algorithmPanel.setBorder(BorderFactory.createTitledBorder("Odabir algoritma"));
        algorithmPanel.add(algorithmHash);
        algorithmPanel.add(algorithmSing);

        return algorithmPanel;
    }

    private JPanel makeRadioButtons() {
        method = new ButtonGroup();

        encrypt = new JRadioButton("Generiraj potpis");
        encrypt.setSelected(true);
        encrypt.setFocusPainted(false);
        // Switching back to signing restores the method button label that processCrypto tests, and
        // shows the key generation controls again.
        encrypt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DigitalSignature.this.methodButton.setText("Generiraj potpis");
                DigitalSignature.this.genKeyButton.setVisible(true);
                DigitalSignature.this.privateKeyArea.setVisible(true);
            }
        });

        decrypt = new JRadioButton("Provjeri potpis");
        // Verify mode relabels the method button so processCrypto takes the verify branch. It also
        // hides key generation and the private key area; their contents are kept.
        decrypt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DigitalSignature.this.methodButton.setText("Provjeri potpis");
                DigitalSignature.this.genKeyButton.setVisible(false);
                DigitalSignature.this.privateKeyArea.setVisible(false);
            }
        });
        decrypt.setFocusPainted(false);

        // Grouping makes the two modes mutually exclusive; encrypt starts selected, to match the
        // method button's initial label.
        method.add(encrypt);
        method.add(decrypt);


        JPanel methodPanel = new JPanel(new GridLayout(2, 1));
        methodPanel.setPreferredSize(new Dimension(150, 60));
        methodPanel.setBorder(BorderFactory.createTitledBorder("Odabir metode"));
        methodPanel.add(encrypt);
        methodPanel.add(decrypt);


        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(methodPanel);
        ret.add(makeAlgorithmBox());

        return ret;
    }
    /**
     * Reads the text, keys and algorithm choices on each click. In sign mode it writes a MIME
     * Base64 signature to the output area. In verify mode it reads the signature from that same
     * area and reports the result in a dialog.
     */
    private Action processCrypto = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {
            String text = input.getText();
            // UTF-8 keeps the signed bytes the same whatever the platform's default charset is.
            byte[] message = text.getBytes(StandardCharsets.UTF_8);
            byte[] result = null;


            PublicKey pub = null;
            PrivateKey priv = null;

            // Both keys are parsed on every click even though each mode needs only one, the public
            // key in its own try so that signing needs no public key. When a key field is empty or
            // unparsable, the failure is printed and that key stays null, so signing or verifying
            // with it fails inside initSign or initVerify and shows an error.
            try {

                // The MIME decoder ignores line breaks and other characters outside the Base64
                // alphabet, so keys wrapped by the MIME encoder or read from multi-line files
                // decode.
                Base64.Decoder decoder = Base64.getMimeDecoder();
                byte[] byteKeyPub = decoder.decode(publicKey.getText());
                byte[] byteKeyPriv = decoder.decode(privateKey.getText());
                X509EncodedKeySpec x509KeySpecPub  = new X509EncodedKeySpec(byteKeyPub);
                PKCS8EncodedKeySpec PKCS8EncodedKeySpecPriv = new PKCS8EncodedKeySpec(byteKeyPriv);

                // One factory serves both keys, so the public and private keys must both belong to
                // the selected signature algorithm.
                KeyFactory keyFact = KeyFactory.getInstance(algorithmSing.getSelectedItem().toString(), "BC");
                try {
                    pub = keyFact.generatePublic(x509KeySpecPub);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A failure here skips to the outer catch, but pub has already been set, so
                // verifying still works without a valid private key.
                priv = keyFact.generatePrivate(PKCS8EncodedKeySpecPriv);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            try {
                // The digest comes from the default providers rather than "BC". Signing and
                // verifying must use the same hash choice, or verification fails.
                MessageDigest dig = MessageDigest.getInstance(algorithmHash.getSelectedItem().toString());

                // Only this digest is fed to the Signature below, so the signature covers the hash
                // bytes, not the raw message.
                byte[] hash = dig.digest(message);

                if (methodButton.getText().equals("Generiraj potpis")) {
                    Signature signature = Signature.getInstance(algorithmSing.getSelectedItem().toString(), "BC");

                    // A fresh SecureRandom is supplied because DSA and ECDSA signing are
                    // randomised: signing the same text twice gives different output, yet both
                    // signatures verify.
                    signature.initSign(priv, new SecureRandom());

                    signature.update(hash);

                    result = signature.sign();

                    // The MIME encoder breaks lines every 76 characters. The MIME decoder in the
                    // verify branch skips those breaks again.
                    output.setText(Base64.getMimeEncoder().encodeToString(result));
                } else {
                    try {
                        // The signature to check is whatever the output area holds. Malformed
                        // Base64 throws IllegalArgumentException, which the inner catch reports
                        // with its own message.
                        byte[] sign = Base64.getMimeDecoder().decode(output.getText());
                        Signature signature = Signature.getInstance(algorithmSing.getSelectedItem().toString(), "BC");

                        // If the public key failed to parse, pub is null. initVerify then throws,
                        // and the outer catch shows the generic error.
                        signature.initVerify(pub);
                        signature.update(hash);

                        // Each outcome gets its own dialog: a false result means the key, hash
                        // choice or text does not match the signature.
                        if (signature.verify(sign)) JOptionPane.showMessageDialog(mainPanel, "Poruka odgovara potpisu");
                        else JOptionPane.showMessageDialog(mainPanel, "Poruka ne odgovara potpisu");
                    } catch (IllegalArgumentException ex) {
                        showError("Došlo je do pogreške prilikom provjere potpisa. " + ex.getMessage());
                    }
                }

            } catch (Exception ex) {
                // Catches unknown algorithms, a missing provider, null keys, and signing or
                // verifying failures, and shows the exception message.
                showError("Došlo je do pogreške. " + ex.getMessage());
            }
        }
    };

    /**
     * Loads a .txt file into the input area or into one of the key areas, depending on which
     * button fired the event.
     */
    private Action chooseFile = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Pronađi datoteku");
            // With the accept-all filter removed, the dialog offers only files ending in .txt.
            fc.setAcceptAllFileFilterUsed(false);
            FileFilter filter = new FileNameExtensionFilter(".txt", "txt");
            fc.setFileFilter(filter);

            if (fc.showOpenDialog(DigitalSignature.this) != JFileChooser.APPROVE_OPTION)
                return;

            File file = fc.getSelectedFile();
            Path filePath = file.toPath();

            // Checked before reading so that an unreadable file gets the same error dialog as a
            // read failure below.
            if (!Files.isReadable(filePath)) {
                showError("Došlo je do pogreške prilikom čitanja datoteke.");
                return;
            }

            StringBuilder sb = new StringBuilder();
            try {
                // Lines are joined with line breaks; Base64 keys written across several lines still
                // decode, because the MIME decoder skips them.
                sb.append(String.join("\n", Files.readAllLines(filePath)));
            } catch (Exception ex) {
                showError("Došlo je do pogreške prilikom čitanja datoteke.");
                return;
            }
            // Any source other than the input and private-key load buttons is treated as the
            // public-key load button.
            if (e.getSource().equals(selectFileButton)) input.setText(sb.toString());
            else if (e.getSource().equals(selectPrivateKeyButton)) privateKey.setText(sb.toString());
            else publicKey.setText(sb.toString());


        }
    };

    /**
     * Creates a new pair for the selected signature algorithm and fills both key areas with MIME
     * Base64. The public key is X.509 and the private key is PKCS#8, the encodings processCrypto
     * parses back.
     */
    private Action generateKey = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {

            KeyPair keyPair = null;
            try {
                keyPair = generateKeyPair(algorithmSing.getSelectedItem().toString());
            } catch (NoSuchProviderException e1) {
                e1.printStackTrace();
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (InvalidAlgorithmParameterException e1) {
                e1.printStackTrace();
            }

            PrivateKey priv = keyPair.getPrivate();
            PublicKey pub = keyPair.getPublic();

            // getEncoded returns the standard encodings, X.509 SubjectPublicKeyInfo and PKCS#8
            // PrivateKeyInfo, which match the key specs used in processCrypto.
            byte[] pubK = pub.getEncoded();
            byte[] privK = priv.getEncoded();

            Base64.Encoder encoder = Base64.getMimeEncoder();
            String pub1 = encoder.encodeToString(pubK);
            String priv1 = encoder.encodeToString(privK);

            publicKey.setText(pub1);
            privateKey.setText(priv1);
        }
    };

    /**
     * Writes the signature or a key to a .txt file chosen in a file dialog. Which area is saved
     * depends on the button that fired the event.
     */
    private Action saveFile = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Gdje želiš spremiti datoteku?");
            fc.setAcceptAllFileFilterUsed(false);
            FileFilter filter = new FileNameExtensionFilter(".txt", "txt");
            fc.setFileFilter(filter);

            // A file must be chosen before the content is checked, so an empty area is reported
            // only after the dialog closes.
            if (fc.showOpenDialog(DigitalSignature.this) != JFileChooser.APPROVE_OPTION)
                return;

            String out = null;

            // One action serves three buttons: the output-area save button writes the signature,
            // and each key save button writes its own key.
            if (e.getSource().equals(selectDestFileButton)) out = output.getText();
            else if (e.getSource().equals(savePrivateKeyButton)) out = privateKey.getText();
            else out = publicKey.getText();

            // Trimming drops surrounding whitespace, so an area holding only spaces or line breaks
            // counts as empty and is refused.
            out = out.trim();

            if (out.isEmpty()) {
                showError("Ne mogu spremiti praznu datoteku!");
                return;
            }

            String fileName = fc.getSelectedFile().toString();
            // A trailing ".txt" is removed and one is appended, so "a" and "a.txt" both become
            // "a.txt".
            if (fileName.endsWith(".txt")) fileName = fileName.substring(0, fileName.length() - 4);
            fileName = fileName + ".txt";

            // FileWriter truncates an existing file of that name and writes with the platform
            // default charset. Base64 text is ASCII, so it comes out the same either way.
            try (FileWriter fw = new FileWriter(fileName)) {
                fw.write(out);
            } catch (IOException e1) {
                showError("Došlo je do pogreške prilikom spremanja datoteke." + e1.getMessage());
                return;
            }
            showInfo("Datoteka je uspješno spremljena na " + fileName);
        }
    };

    /**
     * Shared error dialog anchored on this panel, titled "ERROR".
     */
    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "ERROR", JOptionPane.ERROR_MESSAGE);
    }
    private void showInfo(String message) {
        JOptionPane.showMessageDialog(this, message, "INFO", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Sets up the generator by algorithm name: RSA and DSA use 2048-bit keys, and ECDSA uses the
     * named curve prime256v1. A name with no case leaves the generator at the provider's defaults.
     */
    private KeyPair generateKeyPair (String algorithm) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // The generator is looked up from the combo box's current selection. The only caller
        // passes that same selection, so the lookup and the switch below agree.
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithmSing.getSelectedItem().toString(), "BC");
        switch (algorithm) {
            case "RSA":
                keyGen.initialize(2048, new SecureRandom());
                break;
            case "DSA":
                keyGen.initialize(2048, new SecureRandom());
                break;
            case "ECDSA":
                // prime256v1 is the 256-bit NIST P-256 curve, so ECDSA keys come out much shorter
                // than the 2048-bit RSA and DSA ones.
                ECGenParameterSpec ecSpec = new ECGenParameterSpec("prime256v1");
                keyGen.initialize(ecSpec, new SecureRandom());
                break;
        }

        return keyGen.generateKeyPair();
    }
}
