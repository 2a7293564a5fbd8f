import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Helpers of the JEM tests: they start JEM as main() does, answer its modal windows from the test
 * thread by pressing the buttons a user would, and read and write jem.cfg in the working folder.
 */
abstract class JEMTestSupport {

    static final File CFG = new File("jem.cfg");

    /** The label texts of the About box that the last startJEM () answered. */
    static String aboutText;

    /**
     * Runs before and after each test, so no window or jem.cfg left by one test reaches the next.
     */
    @BeforeEach
    @AfterEach
    void cleanUp() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        CFG.delete();
    }

    /** Starts JEM on a thread of its own, presses OK in its About box and returns it. */
    static JEM startJEM() throws Exception {
        // JEM's constructor blocks in the modal About box, so it runs off the test thread while
        // this thread answers the box.
        FutureTask<JEM> start = new FutureTask<>(JEM::new);
        new Thread(start).start();
        aboutText = dismiss("About JEM", "OK");
        // Allows ten seconds for the constructor to return once the box is closed.
        return start.get(10, TimeUnit.SECONDS);
    }

    /** Presses a button later on the event thread, so that a modal window it opens blocks no test. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static void onEDT(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Waits for the showing dialog with this title. */
    static Dialog await(String title) throws InterruptedException {
        // 200 tries of 50 ms give about ten seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Hidden dialogs with the same title may still be listed, so only a showing one
                // counts.
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    return (Dialog) window;
                }
            }
            Thread.sleep(50);
        }
        return fail("no dialog '" + title + "'");
    }

    /** Presses the button of the dialog with this title and returns the dialog's label texts. */
    static String dismiss(String title, String buttonText) throws Exception {
        Dialog dialog = await(title);
        // Texts are read before the click, while the dialog still shows them.
        String text = String.join("\n", texts(dialog));
        click(find(dialog, AbstractButton.class, buttonText));
        // Waits up to ten seconds for the dialog to close, so a following await does not find this
        // one again.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
        return text;
    }

    static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        for (JLabel label : findAll(container, JLabel.class)) {
            // Null and empty label texts are skipped, so the joined text has no blank lines.
            if (label.getText() != null && !label.getText().isEmpty()) {
                texts.add(label.getText());
            }
        }
        return texts;
    }

    static <T extends Component> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            // Searches nested containers too, so buttons inside panels and option panes are found.
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }

    static <T extends AbstractButton> T find(Container container, Class<T> type, String text) {
        for (T button : findAll(container, type)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        // fail always throws; the return only gives the method its type.
        return fail("no button '" + text + "'");
    }

    /** Writes jem.cfg in the order JEMConfig writes it. */
    static void writeCfg(String password, String mailApp, String mode, List<String> addresses, Date... dates)
            throws Exception {
        // The seven objects must keep this order and these types, since readCfg and JEM read them
        // by position.
        try (ObjectOutputStream oos = new ObjectOutputStream(new DeflaterOutputStream(new FileOutputStream(CFG)))) {
            oos.writeObject("localhost");
            oos.writeObject("jem");
            oos.writeObject(password);
            oos.writeObject(mailApp);
            oos.writeObject(mode);
            oos.writeObject(new Vector<>(addresses));
            // The dates go with the addresses by position, one per address.
            oos.writeObject(new Vector<>(Arrays.asList(dates)));
        }
    }

    /** The permissions of jem.cfg, such as "rw-r--r--". */
    static String cfgPermissions() throws Exception {
        // Works only on a POSIX file system; elsewhere getPosixFilePermissions throws
        // UnsupportedOperationException.
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(CFG.toPath()));
    }

    /** Reads the seven objects of jem.cfg. */
    static Object[] readCfg() throws Exception {
        // Seven: server, user, password, mail application, mode, addresses, dates.
        Object[] cfg = new Object[7];
        try (ObjectInputStream ois = new ObjectInputStream(new InflaterInputStream(new FileInputStream(CFG)))) {
            for (int i = 0; i < cfg.length; i++) {
                cfg[i] = ois.readObject();
            }
        }
        return cfg;
    }
}
