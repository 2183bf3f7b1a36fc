package unnamed;

import lanrafen.app.SocioCell;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Walks the files of a folder of the phone: for the import screen one at a time, or, as the
 * auto-import thread, importing every picture newer than the import journal's newest entry into
 * that journal (and deleting the file if set).
 */
public class ImageImporter extends Thread {
    private String folder;
    private Vector files = new Vector();
    private FileConnection current;

    /**
     * The import screen's walker over the files of an open folder; later scans reopen the folder
     * by its URL, since its connection is closed by the file browser.
     */
    public ImageImporter(FileConnection dir) throws IOException {
        folder = dir.getURL();
        Enumeration names = dir.list();
        while (names.hasMoreElements())
            files.addElement(names.nextElement());
    }

    /** The auto-import thread, over the source folder of the settings. */
    public ImageImporter() {
        folder = SocioCell.settings.getStoragePath();
    }

    public void scanFiles() {
        files.removeAllElements();
        try {
            FileConnection dir = (FileConnection) Connector.open(folder, Connector.READ);
            try {
                Enumeration names = dir.list();
                while (names.hasMoreElements())
                    files.addElement(names.nextElement());
            } finally {
                dir.close();
            }
        } catch (Exception e) {
            SocioCell.instance.showError("import folder", e);
        }
    }

    public boolean hasMoreFiles() {
        return files.size() > 0;
    }

    /** Opens the next entry of the folder (it may be a folder or a hidden file). */
    public FileConnection nextFile() {
        String name = (String) files.elementAt(0);
        files.removeElementAt(0);
        closeCurrent();
        try {
            current = (FileConnection) Connector.open(folder + name, Connector.READ);
        } catch (IOException e) {
            SocioCell.instance.showError("import file", e);
        }
        return current;
    }

    public void closeFiles() {
        files.removeAllElements();
        closeCurrent();
    }

    private void closeCurrent() {
        if (current != null)
            try {
                current.close();
            } catch (IOException e) {
            }
        current = null;
    }

    public void run() {
        if (folder == null || folder.length() == 0)
            return;
        Journal journal = SocioCell.dataStore.loadJournal(SocioCell.settings.getImportFeedId());
        if (journal == null)
            return;
        long newest = 0;
        for (int i = 0; i < journal.entryCount(); i++)
            newest = Math.max(newest, journal.getEntry(i).getTimestamp());
        ImportListScreen importer = new ImportListScreen();
        scanFiles();
        while (hasMoreFiles()) {
            FileConnection file = nextFile();
            try {
                String name = file.getName().toLowerCase();
                if (file.isDirectory() || file.isHidden() || file.lastModified() / 1000 * 1000 <= newest
                        || !(name.endsWith(".jpg") || name.endsWith(".jpeg")
                             || name.endsWith(".png") || name.endsWith(".gif")))
                    continue;
                if (importer.importFile(journal, file.getName(), file) && SocioCell.settings.isDeleteAfterImport()) {
                    FileConnection del = (FileConnection) Connector.open(file.getURL(), Connector.READ_WRITE);
                    del.delete();
                    del.close();
                }
            } catch (Exception e) {
                SocioCell.instance.showError("auto import", e);
            }
        }
        closeFiles();
    }
}
