/*
 * Builds a Swing panel that computes a hexadecimal message digest of either typed text or a chosen
 * file's contents, using the algorithm picked in a combo box. makeHash lays out the components and
 * returns the panel, and three actions then drive it. toggleInput switches modes through the
 * shared hashFile flag, openAction writes a readable file's path into the input area, and
 * buttonAction reads hashFile to digest either the UTF-8 text or the file at that path. The result
 * goes as lowercase hex to the read-only output area. makeHash must run before any action fires,
 * because the actions use the buttons it creates.
 */
package org.project.tabs;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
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
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;

public class Hash extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JScrollPane scrollPane;
	JLabel inputLabel = new JLabel();
	JTextArea input = new JTextArea();
	JTextArea output = new JTextArea();
	JComboBox comboBox = new JComboBox();
	/**
	 * Only toggleInput writes this and only buttonAction reads it; when true, the input area holds
	 * a file path rather than text to hash.
	 */
	boolean hashFile = false;
	JButton open;
	JButton button;
	JToggleButton toggle;
	JRadioButton Tekst;
	JRadioButton Datoteka;
	ButtonGroup inputGroup = new ButtonGroup();
	
	public JComponent makeHash() {
		
		inputLabel.setText("Unesite tekst za sa\u017eimanje");
		
		// The button labels come from each action's NAME value, which createActions sets here.
		createActions();
		
		//Buttons
		button = new JButton(buttonAction);
		toggle = new JToggleButton(toggleInput);
		open = new JButton(openAction);
		// The panel starts in text mode, so the file chooser button stays off until file mode is
		// picked.
		open.setEnabled(false);
		
		//Scroll panels
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(input);
		JScrollPane outputPane = new JScrollPane();
		JScrollPane inputPane = new JScrollPane();
		
		comboBox.setModel(new DefaultComboBoxModel(new String[] {"SHA-1", "SHA-256", "SHA-384", "SHA-512", "MD2", "MD4", "MD5", "SHA3-256", "SHA3-384", "SHA3-512"}));
		comboBox.setSelectedIndex(0);
		// Both radio buttons share toggleInput, and neither sets an action command key, so each
		// button's action command falls back to its text; toggleInput relies on the text set below
		// to tell the two apart.
		Tekst = new JRadioButton(toggleInput);
		Datoteka = new JRadioButton(toggleInput);
		Tekst.setText("Tekst");
		Datoteka.setText("Datoteka");
		inputGroup.add(Tekst);
		inputGroup.add(Datoteka);
		// Selecting programmatically fires no action event, so the initial text mode comes from
		// the field defaults and the disabled open button rather than from toggleInput.
		Tekst.setSelected(true);
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(outputPane, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
						.addComponent(inputPane, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
						.addComponent(button, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(inputLabel)
								.addComponent(Tekst)
								.addComponent(Datoteka))
							.addPreferredGap(ComponentPlacement.RELATED, 330, Short.MAX_VALUE)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(open, Alignment.TRAILING)
								.addComponent(comboBox, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE))))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(Tekst))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(open)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(Datoteka)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(inputLabel)))
					.addGap(13)
					.addComponent(inputPane, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(button)
					.addGap(13)
					.addComponent(outputPane, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(134, Short.MAX_VALUE))
		);
		
		// These new areas replace the ones made at field initialization and go into the scroll
		// panes that are in the layout, so the actions work on the visible areas.
		input = new JTextArea();
		inputPane.setViewportView(input);
		
		output = new JTextArea();
		outputPane.setViewportView(output);
		setLayout(groupLayout);
		
		output.setEditable(false);
		
		return this;
	}
	
	private void createActions() {
		buttonAction.putValue(Action.NAME, "Sa\u017emi");
		openAction.putValue(Action.NAME, "Odaberite datoteku");
		
	}
	
	private Action toggleInput = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			
			// Any command other than "Datoteka" takes the text branch.
			if(e.getActionCommand().equals(("Datoteka"))) {
				
				hashFile = true;
				button.setText("Sa\u017emi");
				toggle.setText("Datoteka");
				input.setEditable(false);
				// Clearing on each switch keeps a leftover path from being hashed as text, or
				// typed text from being opened as a path.
				input.setText("");
				open.setEnabled(true);
				
				inputLabel.setText("Odaberite datoteku za izra\u010dunavanje Checksuma");
				output.setText("");
				
			}else {
				
				hashFile = false;
				button.setText("Sa\u017emi");
				toggle.setText("Tekst");
				input.setEditable(true);
				input.setText("");
				open.setEnabled(false);
				
				inputLabel.setText("Unesite tekst za sa\u017eimanje");
				output.setText("");
			}
		}
	};

	private Action openAction = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("Odaberite datoteku");
			
			// A cancelled or failed dialog leaves the current input untouched.
			if(fc.showOpenDialog(Hash.this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			
			File file = fc.getSelectedFile();
			Path filePath = file.toPath();
			
			// For an unreadable file, an error is shown and any previously chosen path stays in
			// place.
			if(!Files.isReadable(filePath)) {
				
				JOptionPane.showMessageDialog(Hash.this, "Could not open file " + file.getName() , "ERROR", JOptionPane.ERROR_MESSAGE);
				
				return;
			}
			
			// Only the path is stored here, and buttonAction opens the file again from it, so the
			// file is read only when hashing.
			input.setText(filePath.toString());
		}
	};
	
	private Action buttonAction = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			
			StringBuffer hexString = new StringBuffer();
			MessageDigest md;
			try {
				
				// A new digest is created on each click, so no state carries over between runs.
				// Names in the list that the running JVM does not provide lead to
				// NoSuchAlgorithmException, a message and an empty output.
				md = MessageDigest.getInstance(comboBox.getSelectedItem().toString());
				byte[] hash;
				
				if(hashFile) {
					
						// The stream is read in fixed 8192-byte chunks, so memory use does not
						// grow with the file's size.
						try (InputStream is = Files.newInputStream(Paths.get(input.getText()));
								DigestInputStream dis = new DigestInputStream(is, md)) {
							// Reading through the stream feeds the file contents into the digest
							byte[] buffer = new byte[8192];
							while (dis.read(buffer) != -1) {
							}
						} catch (IOException ioe) {
							// No file chosen, or the read failed midway: no checksum is shown.
							output.setText("");
							JOptionPane.showMessageDialog(Hash.this, "Do\u0161lo je do pogre\u0161ke prilikom \u010ditanja datoteke.", "ERROR", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						// The DigestInputStream has already fed every byte it read into md, so
						// digest() finishes the hash of the whole file and resets md.
						hash = md.digest();
					
				}else {
				
					// Encoding as UTF-8 makes the digest independent of the platform's default
					// charset; empty text yields the digest of zero bytes.
					hash = md.digest(input.getText().getBytes(StandardCharsets.UTF_8));
					
				}
			    
			    
			    
		        for (int i = 0; i < hash.length; i++) {

		        	// Masking with 0xff turns the signed byte into 0 to 255, so byte -1 becomes
		        	// "ff" rather than a negative value.
		        	String hex = Integer.toHexString(0xff & hash[i]);
		            // Single-digit values are padded so each byte takes two characters; byte 10
		            // gives "a" and becomes "0a", and SHA-256's 32 bytes give 64 characters.
		            if (hex.length() == 1) hexString.append('0');
		            hexString.append(hex);
		        }

			} catch (NoSuchAlgorithmException ex) {
			// The algorithm's error message is shown as it is, and the empty buffer then clears
			// the output below.
			JOptionPane.showMessageDialog(Hash.this, ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
			}
			
			// This is reached on success and after a NoSuchAlgorithmException, when the buffer is
			// empty, so the output field is cleared.
			output.setText(hexString.toString());
		}
	};
}
