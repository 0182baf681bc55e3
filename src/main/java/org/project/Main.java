/*
 * Starts the whole program from main: the provider is added to the JCA list at once, while the
 * window is built later on the Swing event thread.
 */
package org.project;

import java.security.Security;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.project.tabs.Asymetric;
import org.project.tabs.DigitalSignature;
import org.project.tabs.Hash;
import org.project.tabs.Symmetric;

/**
 * Starts the program: registers the "BC" provider that the tabs ask for and shows the four tabs.
 */
public class Main {

    public static void main(String[] args) {
        // Added on the calling thread before the Swing work is queued, so it is already registered
        // when the tab constructors run.
        Security.addProvider(new BouncyCastleProvider());

        // main returns right after queuing this, before any window exists, so code that starts the
        // program has to wait for the frame to show.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JTabbedPane tabs = new JTabbedPane();
                tabs.addTab("Simetrično", new Symmetric().makeSymetric());
                tabs.addTab("Asimetrično", new Asymetric().makeAsymetric());
                tabs.addTab("Sažetak", new Hash().makeHash());
                tabs.addTab("Digitalni potpis", new DigitalSignature().makeSignature());

                JFrame frame = new JFrame("Security");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(tabs);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
