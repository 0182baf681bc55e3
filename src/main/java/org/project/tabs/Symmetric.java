/*
 * Swing panel that encrypts or decrypts text with a key the user types, generates or loads, using
 * the algorithm picked in a combo box. makeSymetric builds every control and assigns the component
 * fields, so the panel is usable only after it runs. The input, key and result text areas report
 * every change to checkIsMethodAvailable. That method enables the run button only when both key
 * and input are non-blank, and the save button only when the result is non-blank. The run action
 * hands input, key, algorithm label and encrypt/decrypt choice to SymmetricUtil.crypto. The shared
 * load and save actions choose their target text area by which button fired them.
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.project.util.SymmetricUtil;

@SuppressWarnings({"SuspiciousNameCombination", "FieldCanBeLocal", "Anonymous2MethodRef"})
public class Symmetric extends JPanel {

    // These labels fill the algorithm combo box and are passed unchanged to SymmetricUtil.crypto.
    // generatePass matches them by exact string, so a new label also needs a branch there to get a
    // generated key. The number after the dash is the key size in bits.
    public static final String[] algortihms =
            { "DES","AES-128", "AES-192", "AES-256", "Blowfish-32", "Blowfish-64", "Blowfish-128", "Blowfish-256", "Serpent-128", "Serpent-192", "Serpent-256", "Twofish-128", "Twofish-256"};

    public static final String[] modes = {"CBC"};

    // method holds encrypt and decrypt and file holds text and fileData, so exactly one choice per
    // pair is selected at a time.
    private ButtonGroup method;
    private ButtonGroup file;
    private JRadioButton encrypt;
    private JRadioButton decrypt;
    private JRadioButton text;
    private JRadioButton fileData;

    private JComboBox<String> algorithm;
    private JComboBox<String> mode;

    private JTextArea input;
    private JTextArea output;
    // The run button's caption follows the encrypt/decrypt choice, but the direction is read from
    // encrypt only when it is clicked.
    private JButton methodButton;
    private JButton selectFileButton;
    private JButton selectDestFileButton;

    // The raw, untrimmed text of this area is passed as the key, while the enable check trims it.
    private JTextArea password;

    // Assigns every component field, so the actions and listeners that read those fields work only
    // after this call; returns this panel itself.
    public JComponent makeSymetric() {
        // In MigLayout "wrap" ends the row after a component and "pushx, growx" lets it take the
        // spare width, so each section sits on its own full-width row.
        setLayout(new MigLayout());

        // makeRadioButtons also creates the algorithm combo box read later by generatePass and
        // processCrypto. The text-area listeners call checkIsMethodAvailable, which touches
        // buttons built further down, but they fire only on edits made after this method returns.
        JPanel possibilities = makeRadioButtons();
        JPanel passwordArea = makePasswordArea();
        JPanel input = makeInputTextArea();
        JPanel inputButtons = makeInputButtons();
        JPanel output = makeOutputTextArea();
        JPanel outputButtons = makeOutputButtons();


        add(possibilities, "wrap");
        add(passwordArea, "wrap, pushx, growx");
        add(input, "wrap, pushx, growx");
        add(inputButtons, "wrap");
        add(output, "wrap, pushx, growx");
        add(outputButtons, "wrap");
        return this;
    }

    private JPanel makePasswordArea() {
        password = new JTextArea();
        password.setRows(2);
        password.setLineWrap(true);
        // Any change to the key, including setText from load, generate or reset, re-evaluates
        // which buttons are enabled.
        password.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }
        });
        JScrollPane scrollPane = new JScrollPane(password);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JButton genPass = new JButton("Generiraj ključ");
        // generatePass, chooseFile and saveFile are field initializers that run at construction,
        // so they already exist when this builder registers them.
        genPass.addActionListener(generatePass);
        genPass.setFocusPainted(false);

        JButton loadPass = new JButton("Učitaj ključ");
        // chooseFile is shared with the input file button; because the event source here is not
        // selectFileButton, the loaded text goes into the key area.
        loadPass.addActionListener(chooseFile);
        loadPass.setFocusPainted(false);

        JButton savePass = new JButton("Spremi ključ");
        // saveFile is shared with the result save button; because the source here is not
        // selectDestFileButton, the key text is written.
        savePass.addActionListener(saveFile);
        savePass.setFocusPainted(false);


        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(new JLabel("Ključ"), "wrap");
        ret.add(scrollPane, "wrap, pushx, growx");
        // "split4" puts this button and the next three components (strut, load, save) into one
        // cell.
        ret.add(genPass, "split4");
        ret.add(Box.createHorizontalStrut(20));
        ret.add(loadPass);
        ret.add(savePass);
        return ret;
    }

    private JPanel makeOutputButtons() {
        selectDestFileButton = new JButton("Spremi");
        selectDestFileButton.addActionListener(saveFile);
        selectDestFileButton.setFocusPainted(false);
        // Stays disabled until the result area holds non-blank text.
        selectDestFileButton.setEnabled(false);
        JButton reset = new JButton("Izbriši unose");
        reset.setFocusPainted(false);
        // Clearing all three areas fires their document listeners, which disables both the run and
        // save buttons again.
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                input.setText("");
                output.setText("");
                password.setText("");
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
        methodButton = new JButton("Kriptiraj");
        methodButton.addActionListener(processCrypto);
        methodButton.setFocusPainted(false);
        // Starts disabled because input and key both start empty.
        methodButton.setEnabled(false);
        selectFileButton = new JButton("Učitaj datoteku");
        // Disabled while the text source is selected, which is the default; choosing fileData
        // enables it.
        selectFileButton.setEnabled(false);
        selectFileButton.addActionListener(chooseFile);
        selectFileButton.setFocusPainted(false);

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(methodButton);
        ret.add(selectFileButton);
        return ret;
    }

    private JPanel makeOutputTextArea() {
        output = new JTextArea();
        output.setRows(5);
        output.setLineWrap(true);
        // Changes to the result drive only the save button's state, since the result is not part
        // of the run check.
        output.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }
        });
        JScrollPane scrollPane = new JScrollPane(output);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(new JLabel("Rezultat"), "wrap");
        ret.add(scrollPane, "pushx, growx");
        return ret;
    }

    private JPanel makeInputTextArea() {
        input = new JTextArea();
        input.setRows(5);
        input.setLineWrap(true);
        input.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkIsMethodAvailable();
            }
        });
        JScrollPane scrollPane = new JScrollPane(input);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(new JLabel("Unos"), "wrap");
        ret.add(scrollPane, "pushx, growx");
        return ret;
    }

    private JPanel makeAlgorithmBox() {
        algorithm = new JComboBox<>();
        // The model takes the shared label array; index 0 selects DES.
        algorithm.setModel(new DefaultComboBoxModel<String>(algortihms));
        algorithm.setSelectedIndex(0);
        JPanel algorithmPanel = new JPanel();
        algorithmPanel.setPreferredSize(new Dimension(150, 60));
        algorithmPanel.setBorder(BorderFactory.createTitledBorder("Odabir algoritma"));
        algorithmPanel.add(algorithm);

        return algorithmPanel;
    }

    private JPanel makeModeBox() {
        mode = new JComboBox<>();
        mode.setModel(new DefaultComboBoxModel<String>(modes));
        mode.setSelectedIndex(0);
        JPanel modePanel = new JPanel();
        modePanel.setPreferredSize(new Dimension(150, 60));
        modePanel.setBorder(BorderFactory.createTitledBorder("Odabir načina"));
        modePanel.add(mode);
        return modePanel;
    }

    private JPanel makeRadioButtons() {
        method = new ButtonGroup();
        encrypt = new JRadioButton("Kriptiraj");
        encrypt.setSelected(true);
        encrypt.setFocusPainted(false);
        // Only the caption changes here; processCrypto reads encrypt.isSelected() itself.
        encrypt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                methodButton.setText("Kriptiraj");
            }
        });

        decrypt = new JRadioButton("Dekriptiraj");
        decrypt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                methodButton.setText("Dekriptiraj");
            }
        });
        decrypt.setFocusPainted(false);

        method.add(encrypt);
        method.add(decrypt);

        file = new ButtonGroup();
        text = new JRadioButton("Tekst");
        text.setSelected(true);
        text.setFocusPainted(false);
        // Switching the source only enables or disables the file button; the input area stays
        // editable either way.
        text.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectFileButton.setEnabled(false);
            }
        });

        fileData = new JRadioButton("Datoteka");
        fileData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectFileButton.setEnabled(true);
            }
        });
        fileData.setFocusPainted(false);
        file.add(text);
        file.add(fileData);

        JPanel methodPanel = new JPanel(new GridLayout(2,1));
        methodPanel.setPreferredSize(new Dimension(150, 60));
        methodPanel.setBorder(BorderFactory.createTitledBorder("Odabir metode"));
        methodPanel.add(encrypt);
        methodPanel.add(decrypt);

        JPanel filePanel = new JPanel(new GridLayout(2,1));
        filePanel.setPreferredSize(new Dimension(150, 60));
        filePanel.setBorder(BorderFactory.createTitledBorder("Odabir resursa"));
        filePanel.add(text);
        filePanel.add(fileData);

        JPanel ret = new JPanel();
        ret.setLayout(new MigLayout());
        ret.add(methodPanel);
        ret.add(filePanel);
        ret.add(makeAlgorithmBox());
        ret.add(makeModeBox());

        return ret;
    }

    // The empty check is on untrimmed text, while the button itself is already disabled for blank
    // input. If crypto throws, the message is shown and result stays null.
    // JTextComponent.setText(null) deletes the old text, so a failed run leaves the result area
    // empty.
    private Action processCrypto = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String text = input.getText();
            if (text.isEmpty()) {
                showError("Unos ne smije piti prazan.");
                return;
            }
            String pass = password.getText();
            String alg = (String) algorithm.getSelectedItem();
            String result = null;
            try{
                // The last argument is true for encryption and false for decryption, taken from
                // the radio group at click time.
                result = SymmetricUtil.crypto(text, pass, alg, encrypt.isSelected());
            } catch (Exception ex) {
                showError(ex.getMessage());
            }
            output.setText(result);
        }
    };


    private Action chooseFile = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Pronađi datoteku");
            fc.setAcceptAllFileFilterUsed(false);
            // With the accept-all filter turned off, the dialog lists only names ending in .txt.
            fc.setFileFilter(new FileNameExtensionFilter(".txt", "txt"));
            if (fc.showOpenDialog(Symmetric.this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fc.getSelectedFile();
            Path filePath = file.toPath();
            // An unreadable path gets the same message as a failed read, and nothing is changed.
            if (!Files.isReadable(filePath)) {
                showError("Došlo je do pogreške prilikom čitanja datoteke.");
                return;
            }
            StringBuilder sb = new StringBuilder();
            try {
                // Files.readAllLines decodes as UTF-8 and splits on any line terminator. Joining
                // with "\n" therefore normalises line endings and drops a trailing newline, so
                // "ab\r\ncd\n" becomes "ab\ncd". Bytes that are not valid UTF-8 throw and end in
                // the catch.
                java.util.List<String> lines = Files.readAllLines(filePath);
                sb.append(String.join("\n", lines));
            } catch (Exception ex) {
                showError("Došlo je do pogreške prilikom čitanja datoteke.");
                return;
            }
            // the same action serves both the input file button and the key load button
            if (e.getSource().equals(selectFileButton)){
                // Setting the text fires the area's listener, so the run button may become enabled
                // right away.
                input.setText(sb.toString());
            } else {
                password.setText(sb.toString());
            }
        }
    };

    private Action saveFile = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Gdje želiš spremiti datoteku?");
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileFilter(new FileNameExtensionFilter(".txt", "txt"));
            if (fc.showOpenDialog(Symmetric.this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // the result save button writes the output, the key save button writes the key
            String out = e.getSource().equals(selectDestFileButton) ? output.getText() : password.getText();
            // Leading and trailing whitespace is not written, and whitespace-only content is
            // refused by the check below.
            out = out.trim();
            if (out.isEmpty()) {
                showError("Ne mogu spremiti praznu datoteku!");
                return;
            }
            String fileName = fc.getSelectedFile().toString();
            // Forces a single .txt extension: "key.txt" stays "key.txt" and "key" becomes
            // "key.txt". The test is case-sensitive, so "key.TXT" becomes "key.TXT.txt".
            if (fileName.endsWith(".txt")) fileName = fileName.substring(0, fileName.length() - 4);
            fileName = fileName + ".txt";
            // FileWriter replaces an existing file's contents and writes UTF-8; try-with-resources
            // closes it even when write fails.
            try (FileWriter fw = new FileWriter(fileName, StandardCharsets.UTF_8)) {
                fw.write(out);
            } catch (IOException ex) {
                showError("Došlo je do pogreške prilikom spremanja datoteke." + ex.getMessage());
                return;
            }

            showInfo("Datoteka je uspješno spremljena na " + fileName);

        }
    };

    // Key length in bytes is the label's bit size divided by eight: AES-192 asks for 24 bytes and
    // Blowfish-32 for 4. The bytes become a String via the platform default charset. On an
    // exception the stack trace is printed and pass stays null, as it does for any label without a
    // branch.
    private Action generatePass = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String pass = null;
            String alg = (String) algorithm.getSelectedItem();
            try {
                if (alg.equals("AES-128")) { pass = new String(SymmetricUtil.generateKey(16, "AES"));}
                if (alg.equals("AES-192")) { pass = new String(SymmetricUtil.generateKey(24, "AES")); }
                if (alg.equals("AES-256")) { pass = new String(SymmetricUtil.generateKey(32, "AES")); }
                if (alg.equals("DES")) { pass = new String(SymmetricUtil.generateKey(8, "DES")); }
                if (alg.equals("Blowfish-32")){ pass = new String(SymmetricUtil.generateKey(4, "Blowfish")); }
                if (alg.equals("Blowfish-64")){ pass = new String(SymmetricUtil.generateKey(8, "Blowfish")); }
                if (alg.equals("Blowfish-128")){ pass = new String(SymmetricUtil.generateKey(16, "Blowfish")); }
                if (alg.equals("Blowfish-256")){ pass = new String(SymmetricUtil.generateKey(32, "Blowfish")); }
                if (alg.equals("Serpent-128")){ pass = new String(SymmetricUtil.generateKey(16, "Serpent")); }
                if (alg.equals("Serpent-192")){ pass = new String(SymmetricUtil.generateKey(24, "Serpent")); }
                if (alg.equals("Serpent-256")){ pass = new String(SymmetricUtil.generateKey(32, "Serpent")); }
                if (alg.equals("Twofish-128")){ pass = new String(SymmetricUtil.generateKey(16, "Twofish")); }
                if (alg.equals("Twofish-256")){ pass = new String(SymmetricUtil.generateKey(32, "Twofish")); }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A null pass clears the key area, and any change fires the key listener, re-checking
            // the run button.
            password.setText(pass);
        }
    };

    // Modal dialog: the calling action waits until the user dismisses it.
    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "ERROR", JOptionPane.ERROR_MESSAGE);
    }

    private void showInfo(String message) {
        JOptionPane.showMessageDialog(this, message, "INFO", JOptionPane.INFORMATION_MESSAGE);
    }

    // Trimming means whitespace-only text counts as empty. All three text-area listeners call
    // this, so button states always follow the current contents.
    private void checkIsMethodAvailable() {
        boolean available = !password.getText().trim().isEmpty() && !input.getText().trim().isEmpty();
        boolean availableSave = !output.getText().trim().isEmpty();
        methodButton.setEnabled(available);
        selectDestFileButton.setEnabled(availableSave);
    }
}
