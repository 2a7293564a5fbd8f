import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the "Select Email Application" chooser: folders, to browse, and ".exe" files.
 */
public class JEMFileFilter extends FileFilter {

    public boolean accept(File file) {
        // Lower-cased first, so "MAIL.EXE" matches too; folders pass so the chooser can still
        // browse into them.
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".exe");
    }

    public String getDescription() {
        return "Email Applications (*.exe)";
    }
}
