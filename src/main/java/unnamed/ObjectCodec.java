/*
 * Reads and writes a polymorphic object as a one-byte id followed by that object's own body. Ids
 * 99 to 102 hand the whole body to the ValueCodec, Background or Style codecs. Every other id
 * builds an empty instance, and that instance's read fills it from the stream. writeObject picks
 * the id through an ordered chain of instanceof tests and then calls the object's write. Id -1
 * stands for null and -2 for a failure on the writing side; both read back as null with no body.
 * The two tables must stay matched id for id, or the bytes after an object are misread.
 */
package unnamed;

import java.io.IOException;

public final class ObjectCodec {
    public final String toString() {
        return "CLASS{41}";
    }

    public static Streamable readObject(InputReader in) throws IOException {
        Streamable obj;
        byte fid = in.readByte();
        // Ids 99 to 102 are tested before the switch because their readers build and fill the
        // object themselves, so no obj.read call follows them.
        if (fid == 99) {
            obj = ValueCodec.readValue(in, Defaults.DEFAULT_STYLE);
        } else if (fid == 100) {
            obj = Background.readBackground(in);
        } else if (fid == 101) {
            obj = Style.readStyle(in);
        } else if (fid == 102) {
            obj = ValueCodec.readRequiredValue(in);
        } else {
            // Ids 14 and 25 both give SoftKeyBar, and 15 and 26 both give SpriteList, so the reader
            // cannot tell those pairs apart.
            switch (fid) {
                case 1:
                    obj = new IntValue();
                    break;
                case 3:
                    obj = new Page();
                    break;
                case 4:
                    obj = new ScaledImage();
                    break;
                case 5:
                    obj = new GenericList();
                    break;
                case 6:
                    obj = new NoOpHandler();
                    break;
                case 7:
                    obj = new TargetedMessage();
                    break;
                case 8:
                    obj = new TextValue();
                    break;
                case 9:
                    obj = new Point();
                    break;
                case 10:
                    obj = new DebugReport();
                    break;
                case 11:
                    obj = new StyleSheet();
                    break;
                case 12:
                    obj = new BooleanValue();
                    break;
                case 13:
                    obj = new SettingsGroup();
                    break;
                case 14:
                    obj = new SoftKeyBar();
                    break;
                case 15:
                    obj = new SpriteList();
                    break;
                case 17:
                    obj = new SectorLayer();
                    break;
                case 18:
                    obj = new RecordHeader();
                    break;
                case 19:
                    obj = new RecordEntry();
                    break;
                case 20:
                    obj = new ByteArrayValue();
                    break;
                case 21:
                    obj = new WindowPanel();
                    break;
                case 22:
                    obj = new ListPanel();
                    break;
                case 25:
                    obj = new SoftKeyBar();
                    break;
                case 26:
                    obj = new SpriteList();
                    break;
                default:
                    // Only -2 and -1 are accepted as negative ids. -2 logs an error and -1 is
                    // plain null. Any other unknown id throws ProtocolException after its id byte
                    // has been consumed.
                    switch (fid) {
                        case -2:
                            ErrorLog.logError("S_Number", "Ошибка на другой стороне!");
                            obj = null;
                            break;
                        case -1:
                            obj = null;
                            break;
                        default:
                            throw new ProtocolException(new StringBuilder().append("S_Number.GetData ID=").append(fid).toString());
                    }
            }
            // Only a created instance reads its body; the -1 and -2 ids carry none.
            if (obj != null) {
                obj.read(in);
            }
        }
        return obj;
    }

    public static void writeObject(OutputWriter out, Streamable obj) throws IOException {
        int fid = -1;
        // From version 19 on, every Assignable goes out as id 102 before any other test, whatever
        // else it is. Below 19 it falls through to the tests that follow.
        if (out.version >= 19 && (obj instanceof Assignable)) {
            out.writeByte(102);
            ValueCodec.writeRequiredValue(out, (Assignable) obj);
        } else if (!(!(obj instanceof Widget) || (obj instanceof Page) || (obj instanceof BaseItem))) {
            out.writeByte(99);
            ValueCodec.writeValue(out, (Widget) obj);
        } else if (obj instanceof Background) {
            out.writeByte(100);
            ((Background) obj).writeBackground(out);
        } else if (obj instanceof Style) {
            out.writeByte(101);
            ((Style) obj).writeStyle(out);
        } else {
            // null fails every instanceof above, so it always lands here and writes -1 with no
            // body.
            if (obj == null) {
                fid = -1;
            } else if (obj instanceof BaseItem) {
                if (obj instanceof WindowPanel) {
                    fid = 21;
                } else if (obj instanceof ListPanel) {
                    fid = 22;
                } else if (obj instanceof BooleanOption && obj instanceof SoftKeyBar) {
                    fid = 25;
                } else if (obj instanceof BooleanOption && obj instanceof SpriteList) {
                    fid = 26;
                } else {
                    // The ids below are reached only after logging, so each unmatched BaseItem
                    // writes an error entry even when ByteArrayValue then yields id 20.
                    if (obj instanceof BooleanOption) {
                        ErrorLog.logError("S_Number", new StringBuilder().append("S_Number.GetNumber[PA_Menu] cObj=").append(ErrorLog.describe(obj)).toString());
                    }
                    ErrorLog.logError("S_Number", new StringBuilder().append("S_Number.GetNumber[A_WinStart] cObj=").append(ErrorLog.describe(obj)).toString());
                    if (obj instanceof ByteArrayValue) {
                        fid = 20;
                    } else {
                        ErrorLog.logError("S_Number.class", new StringBuilder().append("S_Number.GetNumber cObj=").append(ErrorLog.describe(obj)).toString());
                        // -2 is written with no body; readObject logs it as an error from the
                        // other side and returns null.
                        fid = -2;
                    }
                }
            } else if (obj instanceof IntValue) {
                fid = 1;
            } else if (obj instanceof Page) {
                fid = 3;
            } else if (obj instanceof ScaledImage) {
                fid = 4;
            } else if (obj instanceof GenericList) {
                fid = 5;
            } else if (obj instanceof NoOpHandler) {
                fid = 6;
            } else if (obj instanceof TargetedMessage) {
                fid = 7;
            } else if (obj instanceof TextValue) {
                fid = 8;
            } else if (obj instanceof Point) {
                fid = 9;
            } else if (obj instanceof DebugReport) {
                fid = 10;
            } else if (obj instanceof StyleSheet) {
                fid = 11;
            } else if (obj instanceof BooleanValue) {
                fid = 12;
            } else if (obj instanceof SettingsGroup) {
                fid = 13;
            } else if (obj instanceof SectorLayer) {
                fid = 17;
            } else if (obj instanceof RecordHeader) {
                fid = 18;
            } else if (obj instanceof RecordEntry) {
                fid = 19;
            } else if (obj instanceof ByteArrayValue) {
                fid = 20;
            } else {
                ErrorLog.logError("S_Number.class", new StringBuilder().append("S_Number.GetNumber cObj=").append(ErrorLog.describe(obj)).toString());
                fid = -2;
            }
            out.writeByte(fid);
            // A body follows only a non-negative id, which matches readObject reading none for -1
            // and -2.
            if (fid >= 0 && obj != null) {
                obj.write(out);
            }
        }
    }
}
