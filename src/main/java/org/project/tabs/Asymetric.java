/*
 * Builds a Swing panel that shows two participants exchanging one RSA-encrypted message. The
 * constructor prepares a default 1024-bit RSA generator, a cipher and the plain and bold label
 * fonts, and makeAsymetric lays out the controls and wires their listeners. The generate button
 * parses the chosen "ALG-SIZE" entry, rebuilds the generator and cipher through updateValues, and
 * creates both key pairs through generateKeys. The shared sender field, set by the receiver box,
 * decides which pane holds plaintext and which key pair is used. Encrypt stores raw ciphertext in
 * cryptedMessage, and decrypt reads that same array back with the receiver's private key.
 */
package org.project.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.bouncycastle.util.encoders.Hex;

public class Asymetric extends JPanel{
	
	/**
	 * Replaced by updateValues on every generate click, so the constructor's instance only matters
	 * until keys are first generated.
	 */
	KeyPairGenerator keygen;
	/**
	 * Participant 1's key pair; null until generateKeys runs, and the encrypt button stays
	 * disabled until then, so the listeners never reach it while null.
	 */
	KeyPair first;
	/**
	 * Participant 2's key pair, made by the same generator call sequence as first, so both always
	 * share one algorithm and key size.
	 */
	KeyPair second;
	/**
	 * The constructor gets "RSA" from the default provider; updateValues replaces it with an
	 * instance from the provider named "BC".
	 */
	Cipher cipher;
	String currentAlgorithm;
	// 1: sudionik 1 salje poruku sudioniku 2, 2: obrnuto
	int sender;
	/**
	 * Raw ciphertext from the last successful encryption. Decrypt reads this array rather than the
	 * hex text shown in the pane.
	 */
	byte [] cryptedMessage;
	byte[] deCryptedMessage;
	/**
	 * The one label currently shown in bold. Each switch first resets it to normal and then
	 * repoints it, so at most one label is bold at a time.
	 */
	JLabel boldedLabel;
	JLabel secondPublicKeyLabel=new JLabel("Javni ključ:");
	JLabel firstPublicKeyLabel = new JLabel("Javni ključ:");
	/**
	 * Starts empty and gets placeholder text only after keys are generated.
	 */
	JLabel secondPrivateKeyLabel = new JLabel("");
	JLabel firstPrivateKeyLabel = new JLabel("");
	JTextPane firstPublicKeyPane = new JTextPane();
	JTextPane secondPublicKeyPane = new JTextPane();
	/**
	 * Entries must have the form "ALG-SIZE", because the generate handler splits on the dash.
	 */
	JComboBox comboBox = new JComboBox();
	JComboBox receiverBox = new JComboBox();
	JTextPane firstMessagePane = new JTextPane();
	JTextPane secondMessagePane = new JTextPane();
	/**
	 * Both are taken from firstPrivateKeyLabel's font, so swapping between them changes only the
	 * weight, not the face or size.
	 */
	Font bold,normal;
	JButton btnKriptirajIPosalji = new JButton("Kriptiraj i pošalji");
	JButton btnDekriptiraj = new JButton("Dekriptiraj");

	/**
	 * sender starts at 1, which agrees with the receiver box's first entry "Sudionik 2".
	 */
	public Asymetric() {
		super();
		sender=1;
		try {
			
			// This generator and cipher are only defaults; the first generate click replaces both
			// with the values from the combo box.
			this.keygen= KeyPairGenerator.getInstance("RSA");
			this.keygen.initialize(1024, new SecureRandom());
			this.cipher=Cipher.getInstance("RSA");
			
			// The private key label of participant 2 is the first bold candidate, so the first
			// style switch has a label to reset.
			boldedLabel=secondPrivateKeyLabel;
			normal=firstPrivateKeyLabel.getFont();
			bold=new Font(firstPrivateKeyLabel.getFont().getName(),Font.BOLD,firstPrivateKeyLabel.getFont().getSize());
						
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
		}
		
	}

	/**
	 * Must run after updateValues has initialized keygen, because both pairs come from its current
	 * algorithm and size.
	 */
	void generateKeys(){
		this.first=this.keygen.generateKeyPair();
		this.second=this.keygen.generateKeyPair();
	}
	
	/**
	 * Example: for "RSA-2048" the handler passes algorithm "RSA" and keysize 2048. If a lookup
	 * throws, the catch does nothing, and any field not yet assigned keeps its previous value.
	 */
	void updateValues(String algorithm, int keysize){
		
		SecureRandom rand=new SecureRandom();
		try {
			this.keygen= KeyPairGenerator.getInstance(algorithm);
			this.keygen.initialize(keysize,rand);
			this.cipher=Cipher.getInstance(algorithm,"BC");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| NoSuchProviderException e) {
		}
		
		
	}
	/**
	 * 
	 * metoda za graficko sucelje sa korisnikom
	 * @return JComponent 
	 */
	public JComponent makeAsymetric(){
		JPanel panel = new JPanel();
		panel.setMaximumSize(new Dimension(800, 700));
		JButton btnNewButton = new JButton("Generiraj ključeve");
		btnNewButton.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent event){
				String selectionAlg;
				// Example: "RSA-1024" splits into ["RSA", "1024"], giving algorithm "RSA" and key
				// size 1024.
				String[] algField=((String)comboBox.getSelectedItem()).split("-");
				selectionAlg=algField[0];
				currentAlgorithm=algField[0];
				Integer selectionInt=Integer.parseInt(algField[1]);
				updateValues(selectionAlg, selectionInt);
				generateKeys();
				// A stored ciphertext belongs to the old keys, so decrypt stays off until the next
				// successful send.
				btnDekriptiraj.setEnabled(false);
				btnKriptirajIPosalji.setEnabled(true);
				// Both panes are cleared so no text or hex from the old keys remains.
				firstMessagePane.setText("");
				secondMessagePane.setText("");
				firstPrivateKeyLabel.setText("first.key");
				secondPrivateKeyLabel.setText("second.key");
				// Shows the public keys' toString text, whose format depends on the key
				// implementation.
				firstPublicKeyPane.setText(first.getPublic().toString());
				secondPublicKeyPane.setText(second.getPublic().toString());
			}
		});
		
		
		
		JLabel lblTekstPoiljatelja = new JLabel("Sudionik 1");
		JLabel lblTekst = new JLabel("Sudionik 2");
		JLabel lblKljuUUporabi = new JLabel("Ključevi:");
		
		JScrollPane scrollPane_1 = new JScrollPane();
		JScrollPane scrollPane_3 = new JScrollPane();
		
		
		
		// Encrypts the current sender's pane with the receiver's public key and puts the hex of
		// the ciphertext into the receiver's pane.
		btnKriptirajIPosalji.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message;
				try{
					switch (sender) {
					// Participant 1 sends: the plaintext comes from the first pane, is encrypted
					// with participant 2's public key, and the hex is shown in the second pane.
					case 1:					
						message=firstMessagePane.getText();
						cipher.init(Cipher.ENCRYPT_MODE, second.getPublic());
						// getBytes uses the platform default charset, and decryption rebuilds the
						// text with new String, which uses the same charset. RSA encrypts a single
						// block, so a message longer than the key allows makes doFinal throw. The
						// error is shown and decryption stays off until the next send.
						cryptedMessage=cipher.doFinal(message.getBytes());
						secondMessagePane.setText(Hex.toHexString(cryptedMessage));
						break;
					// Mirror of case 1: participant 2's text is encrypted with participant 1's
					// public key and shown in the first pane.
					case 2:
						
						message=secondMessagePane.getText();
						cipher.init(Cipher.ENCRYPT_MODE, first.getPublic());
						cryptedMessage=cipher.doFinal(message.getBytes());
						firstMessagePane.setText(Hex.toHexString(cryptedMessage));
						break;
					default:
						break;
					}
				} catch (Exception e1) {
					// On any failure, decrypt is turned off so it cannot run on a ciphertext left
					// over from an earlier send.
					btnDekriptiraj.setEnabled(false);
					JOptionPane.showMessageDialog(Asymetric.this, "Neuspjelo kriptiranje.", "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Reached only after doFinal succeeded, so decrypt is enabled only when
				// cryptedMessage holds the newest ciphertext.
				btnDekriptiraj.setEnabled(true);
				// This bolds the public key label of the receiving participant, which marks the
				// key just used.
				switch(sender){
				case 1:
					boldedLabel.setFont(normal);
					boldedLabel=secondPublicKeyLabel;
					boldedLabel.setFont(bold);
					break;
				case 2:
					boldedLabel.setFont(normal);
					boldedLabel=firstPublicKeyLabel;
					boldedLabel.setFont(bold);
					break;
				}
				
			}
		});
		
		btnKriptirajIPosalji.setEnabled(false);
		btnDekriptiraj.setEnabled(false);
		// Decrypts cryptedMessage with the receiver's private key and replaces the hex in the
		// receiver's pane with the recovered text. sender is read again at click time, so changing
		// the receiver after a send makes this use the other participant's private key.
		btnDekriptiraj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				try{
					switch(sender){
					case 1:
						// In case 1 the cipher is initialized before the bold label moves, so a
						// failed init leaves the highlight unchanged; case 2 moves the highlight
						// first.
						cipher.init(Cipher.DECRYPT_MODE, second.getPrivate());
						boldedLabel.setFont(normal);
						boldedLabel=secondPrivateKeyLabel;
						boldedLabel.setFont(bold);
						deCryptedMessage=cipher.doFinal(cryptedMessage);
						// new String uses the platform default charset, the same one getBytes used
						// when encrypting.
						secondMessagePane.setText(new String(deCryptedMessage));
						break;
					case 2:
						boldedLabel.setFont(normal);
						boldedLabel=firstPrivateKeyLabel;
						boldedLabel.setFont(bold);
						
						cipher.init(Cipher.DECRYPT_MODE,first.getPrivate());
						deCryptedMessage=cipher.doFinal(cryptedMessage);
						firstMessagePane.setText(new String(deCryptedMessage));
						break;
					default:
						break;
					}
				} catch(Exception e1){}
				
			}
		});
		
		
		
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, "Odabir algoritma", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(null, "Poruku prima", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(null, "Sudionik 1", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		JPanel panel_4 = new JPanel();
		// Participant 2's box uses absolute bounds; the coordinates match those of participant 1's
		// box so the two boxes line up.
		panel_4.setLayout(null);
		panel_4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Sudionik 2", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		secondPublicKeyLabel.setBounds(23, 22, 68, 14);
		panel_4.add(secondPublicKeyLabel);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(23, 47, 221, 71);
		panel_4.add(scrollPane_2);
		
		
		
		secondPublicKeyPane.setEditable(false);
		scrollPane_2.setViewportView(secondPublicKeyPane);
		
		JLabel label_1 = new JLabel("Privatni ključ:");
		label_1.setBounds(23, 127, 82, 14);
		panel_4.add(label_1);
		
		
		secondPrivateKeyLabel.setBounds(33, 145, 72, 14);
		panel_4.add(secondPrivateKeyLabel);
		
		JLabel lblNapomenaPrilikomKriptiranja = new JLabel("Napomena: prilikom kriptiranja poruka aktivni ključ je boldan");
		
		
		JSeparator separator = new JSeparator();
		
		
		JSeparator separator_1 = new JSeparator();
		separator_1.setOrientation(SwingConstants.VERTICAL);
		// Horizontally, participant 1's column (message, buttons, key box) sits on the left,
		// participant 2's column sits on the right, and a stretchable gap with a preferred width
		// of 125 separates them.
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblNapomenaPrilikomKriptiranja)
								.addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnNewButton)
									.addComponent(lblTekstPoiljatelja)
									.addComponent(scrollPane_1, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
									.addGroup(gl_panel.createSequentialGroup()
										.addComponent(btnKriptirajIPosalji)
										.addGap(28)
										.addComponent(btnDekriptiraj))
									.addComponent(lblKljuUUporabi)
									.addComponent(panel_3, 0, 0, Short.MAX_VALUE)))
							.addPreferredGap(ComponentPlacement.RELATED, 125, Short.MAX_VALUE)
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(panel_4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(lblTekst, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
									.addGap(18)
									.addComponent(panel_2, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
								.addComponent(scrollPane_3, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE))
							.addContainerGap())
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(separator_1, GroupLayout.PREFERRED_SIZE, 1, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(separator, GroupLayout.PREFERRED_SIZE, 1, GroupLayout.PREFERRED_SIZE)
							.addGap(385))))
		);
		// Vertically, both columns share rows: algorithm and receiver selection, labels, 144-high
		// message panes, buttons, separator, then the 183-high key boxes and the note.
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(27)
					.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(btnNewButton)
							.addGap(38))
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
								.addComponent(panel_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(panel_2, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE))
							.addGap(18)))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblTekstPoiljatelja)
						.addComponent(lblTekst))
					.addGap(18)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(scrollPane_1, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
								.addComponent(btnKriptirajIPosalji)
								.addComponent(btnDekriptiraj)))
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(2)
							.addComponent(scrollPane_3, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)))
					.addGap(16)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addComponent(lblKljuUUporabi))
						.addComponent(separator_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
						.addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
						.addComponent(panel_4, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE))
					.addGap(29)
					.addComponent(lblNapomenaPrilikomKriptiranja)
					.addContainerGap(29, Short.MAX_VALUE))
		);
		


		
		
		
		// The second pane starts read-only because sender is 1, so only participant 1 can type at
		// first.
		scrollPane_3.setViewportView(secondMessagePane);
		
		
		
		
		
		
		secondMessagePane.setEditable(false);
		// Participant 1's box also uses absolute bounds instead of a layout manager.
		panel_3.setLayout(null);
		
		firstPublicKeyLabel.setBounds(23, 22, 68, 14);
		panel_3.add(firstPublicKeyLabel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 47, 221, 71);
		panel_3.add(scrollPane);
		
		
		
		firstPublicKeyPane.setEditable(false);
		scrollPane.setViewportView(firstPublicKeyPane);
		
		JLabel lblPrivatniKlju = new JLabel("Privatni ključ:");
		lblPrivatniKlju.setBounds(23, 127, 86, 14);
		panel_3.add(lblPrivatniKlju);
		
		
		firstPrivateKeyLabel.setBounds(33, 145, 46, 14);
		panel_3.add(firstPrivateKeyLabel);
		panel_2.add(receiverBox);
		// Selecting "Sudionik 2" makes participant 1 the sender and opens only the first pane for
		// typing; any other entry does the reverse. The handler may run for both the deselected
		// and the selected item, and both runs read getSelectedItem, so they set the same state.
		receiverBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event){
				String selectionItem;
				
				selectionItem=(String)receiverBox.getSelectedItem();
				if(selectionItem.equals("Sudionik 2")){
					sender=1;
					secondMessagePane.setEditable(false);
					firstMessagePane.setEditable(true);
				}else{
					sender=2;
					firstMessagePane.setEditable(false);
					secondMessagePane.setEditable(true);
				}
			}
		});
		// The model is set after the listener is attached; the first entry, "Sudionik 2", matches
		// the initial sender of 1.
		receiverBox.setModel(new DefaultComboBoxModel(new String[] {"Sudionik 2", "Sudionik 1"}));
		panel_1.add(comboBox);
		// Both entries use the "ALG-SIZE" form that the generate handler splits and parses.
		comboBox.setModel(new DefaultComboBoxModel(new String[] {"RSA-1024", "RSA-2048"}));
		
		
		scrollPane_1.setViewportView(firstMessagePane);
		
		
		// The group layout is installed last, after every component it refers to has been
		// configured.
		panel.setLayout(gl_panel);
		return panel;
	}


}
