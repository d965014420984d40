package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Browses the phone's file system in a page shown in the element that opened it; one browser
 * at a time, as selectItem is static. Choosing a folder lists it, choosing a file uploads it.
 */
public final class FileBrowserApp {
    private static Page page;

    public FileBrowserApp(ReloadableElement container) {
        page = new Page();
        // Root names end with '/', as FolderNode expects.
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            new FolderNode(null, (String) roots.nextElement()).attachTo(page);
        }
        container.setContent(page);
        GameMain.revision++;
    }

    public static void selectItem(FileEntry entry) {
        entry.build(page);
        GameMain.revision++;
    }
}
