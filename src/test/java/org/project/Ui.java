/*
 * All tests share one program window: the first call to tabs starts Main and waits for its frame,
 * and later calls return the same pane. Components are searched depth first, and Swing state is
 * read and written on the event thread through edt and get. A click is queued rather than waited
 * on, since its handler may open a modal dialog. message and choose then poll for that dialog and
 * close it from the test thread, so a click that opens a dialog must be followed by one of them.
 */
package org.project;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's window as a user does: starts Main once, finds components by their
 * captions, clicks with mouse events and answers the modal dialogs that the clicks open.
 */
final class Ui {

    /**
     * Stays null until the frame is found, then is kept for the life of the test JVM, so state
     * left in a tab carries over into later tests.
     */
    private static JTabbedPane tabs;

    static synchronized JTabbedPane tabs() throws Exception {
        if (tabs == null) {
            Main.main(new String[0]);
            // Main builds the window later on the Swing thread, so this polls every 100 ms for up
            // to 20 seconds for a showing frame titled Security.
            long end = System.currentTimeMillis() + 20000;
            while (tabs == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                for (Frame f : Frame.getFrames())
                    if (f.isShowing() && "Security".equals(f.getTitle()))
                        tabs = find(f, JTabbedPane.class, t -> true);
            }
        }
        return tabs;
    }

    /** The tab with this title, selected as a user would before working in it. */
    static Container tab(String title) throws Exception {
        JTabbedPane t = tabs();
        return get(() -> {
            t.setSelectedIndex(t.indexOfTab(title));
            return (Container) t.getSelectedComponent();
        });
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order and recursive: a match is listed before anything inside it, and children keep
        // their container order, which callers use to pick components by position.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (T c : all(root, type))
            if (test.test(c)) return c;
        throw new AssertionError("no " + type.getSimpleName() + " found");
    }

    static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        return find(root, type, b -> text.equals(b.getText()));
    }

    /** The panel that holds the label with this caption, with what the label names. */
    static Container panel(Container root, String label) {
        // Returns the label's direct parent, so area looks only among the label's siblings and
        // what they contain.
        return find(root, JLabel.class, l -> label.equals(l.getText())).getParent();
    }

    static JTextComponent area(Container root, String label) {
        return all(panel(root, label), JTextComponent.class).get(0);
    }

    @SuppressWarnings("unchecked")
    static JComboBox<String> combo(Container root, String item) {
        // Matches the first combo whose list contains the item, whatever is selected; every combo
        // checked up to the match must use DefaultComboBoxModel, or the cast fails.
        return find(root, JComboBox.class, c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(item) >= 0);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T get(Callable<T> c) throws Exception {
        AtomicReference<T> ret = new AtomicReference<>();
        edt(() -> {
            try {
                ret.set(c.call());
            } catch (Exception ex) {
                // A Callable may throw checked exceptions, which a Runnable cannot; once wrapped
                // here, invokeAndWait hands them to the caller wrapped a second time.
                throw new RuntimeException(ex);
            }
        });
        return ret.get();
    }

    static void type(JTextComponent area, String text) throws Exception {
        edt(() -> area.setText(text));
    }

    static String text(JTextComponent area) throws Exception {
        return get(area::getText);
    }

    static void select(JComboBox<String> combo, String item) throws Exception {
        edt(() -> combo.setSelectedItem(item));
    }

    /** A left click, whose handlers run on the Swing thread; then waits until they are done. */
    static void click(AbstractButton b) throws Exception {
        // Queued without waiting: a modal dialog opened by the handler would keep invokeAndWait
        // from returning until the test closed it.
        SwingUtilities.invokeLater(() -> {
            // A press with the left button down, then a release and a click at point 2,2 inside
            // the button: the sequence the button's mouse handling treats as a real click.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
        // Events run in queue order, so this empty task finishes only after the click's handlers.
        // If they open a modal dialog, its nested event loop runs this task and the call returns
        // while the dialog stays open.
        edt(() -> { });
    }

    private static <T extends Component> T dialog(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Checks every showing window, the main frame included, and returns the first
            // component of the type; on null the loop sleeps 50 ms and retries for up to 20
            // seconds.
            T found = get(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing())
                        for (T c : all(w, type)) return c;
                return null;
            });
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    /** Reads the message of the open message dialog and closes it. */
    static String message() throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        return get(() -> {
            String message = String.valueOf(pane.getMessage());
            // Setting a value on the option pane closes the dialog that shows it, the same as
            // pressing OK.
            pane.setValue(JOptionPane.OK_OPTION);
            return message;
        });
    }

    /** Gives the open file chooser this file and approves it; returns the chooser's title. */
    static String choose(File file) throws Exception {
        JFileChooser fc = dialog(JFileChooser.class);
        String title = get(fc::getDialogTitle);
        edt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        // Waits until whatever the approval triggered, such as saving, runs to its end or to its
        // next modal dialog.
        edt(() -> { });
        return title;
    }
}
