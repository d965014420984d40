package unnamed;

/**
 * Widget id 13 in ValueCodec's writer; no class implements it and the reader has no case for it.
 */
interface ScreenItem {
}
