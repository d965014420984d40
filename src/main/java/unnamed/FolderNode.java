/*
 * Models a folder in a file tree that lists its directory once, caches the children, and draws
 * itself into a Page. build opens the folder's full path through the file connection API for
 * reading. It turns each listed name ending in the separator into a nested FolderNode and every
 * other name into a FileItem. It then clears the page, draws the ancestor path and attaches each
 * cached child.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** Узел дерева файлов - папка.
 */
public final class FolderNode extends NamedOwner implements TreeNode {
  @Override
  public final String toString() {return "CLASS{86}";}

  /**
   * Null means the directory has not been listed yet; a listing that throws leaves it as an empty
   * or partial vector, which later builds reuse as is.
   */
  private Vector /*<FileItem|FolderNode>*/ children = null;
  private static FileConnection directoryConnection  = null;

  public FolderNode(final FileEntry parent, final String xcName) {
    super(parent,xcName);
    // The label drops the name's last character, which for names created in build is the trailing
    // separator.
    this.init("{!Ico/Folder.png}"+this.name.substring(0, this.name.length()-1));
  }

  public final void render(final Page xcG, final boolean xcLabelsOnly) {
    // Ancestors render first, top-down, each attaching itself; only the node called with
    // labelsOnly true adds a plain label Panel.
    if (this.owner instanceof TreeNode) {
      ((TreeNode)this.owner).render(xcG,false);
    }

    if (xcLabelsOnly) {
      xcG.addItem(new Panel("{!Ico/Folder.png}"+name.substring(0, name.length()-1)));
    } else {
      this.attachTo(xcG);
    }
  }

  public final void build(final Page xcG) {

    final FolderNode folder = this;
    if (folder.children == null) {
      folder.children = new Vector();
      try {
        directoryConnection = (FileConnection)Connector.open(
          folder.getFullPath(),
          Connector.READ);
        Enumeration en = directoryConnection.list();
        while (en.hasMoreElements()) {
          String item = en.nextElement().toString();
          if (item.endsWith(fileSeparator)) {
            folder.children.addElement(new FolderNode(folder, item));
          } else {
            folder.children.addElement(new FileItem(folder, item));
          }
        }

      } catch (IOException xxx) {
        xxx.printStackTrace();
      } finally {
        try {
          if (directoryConnection!=null)
            directoryConnection.close();
        } catch (IOException xxx) {
          xxx.printStackTrace();
        }
      }
    } // children == null

    // Clearing first keeps repeated builds from stacking entries; the ancestor path goes in before
    // the children.
    xcG.clearContent();
    folder.render(xcG,true); // Нарисовать родителя.
    final Enumeration em = folder.children.elements();

      while (em.hasMoreElements()) {
        FileEntry entry = (FileEntry) em.nextElement();
        entry.attachTo(xcG);
      }      

  }//build()


}
