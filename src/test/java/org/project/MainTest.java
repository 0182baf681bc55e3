/*
 * Starts the program through Ui and checks that the tabbed pane shows the four tabs in this order.
 */
package org.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void startShowsTheFourTabs() throws Exception {
        JTabbedPane tabs = Ui.tabs();
        // The titles are read on the Swing thread through Ui.get.
        List<String> titles = Ui.get(() -> {
            List<String> t = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) t.add(tabs.getTitleAt(i));
            return t;
        });
        assertEquals(List.of("Simetrično", "Asimetrično", "Sažetak", "Digitalni potpis"), titles);
    }
}
