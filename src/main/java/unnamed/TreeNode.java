package unnamed;

/** A file-browser entry that can draw itself and its ancestors as the page's path. */
public interface TreeNode {
    void render(Page g, boolean labelsOnly);
}
