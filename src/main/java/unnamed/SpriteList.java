package unnamed;

/**
 * Widget id 29 (object ids 15 and 26), a sibling of SoftKeyBar; it reads and writes as a BooleanOption.
 */
public class SpriteList extends BooleanOption {
}
