/*
 * Holds a sequence of widgets that flow like words in a paragraph. appendText breaks strings into
 * text, gap, tab and reloadable elements, and layoutLines places them left to right with a 4-pixel
 * gap, wraps at the right margin, centers each line vertically and then shifts elements by their
 * alignment. handle receives every Action, moves it into local coordinates and applies list-level
 * operations such as add, replace, layout, paint, focus and navigation. It also forwards the
 * action to all children, a range of them or the selected one. read and write move the settings
 * and children through InputReader and OutputWriter in two formats split at version 17.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class ListNode
extends StyledElement {
    /**
     * Style used by addText and the base of the styles built by addSpaced and addColoredText.
     */
    public Style defaultFont = Defaults.DEFAULT_STYLE;
    /**
     * Read from the first flag bit; when set, read registers this node as a GameMain listener.
     */
    private boolean wrap = false;
    public int topPadding = 0;
    public int bottomPadding = 0;
    public int rightMargin = 4;
    public int leftMargin = 4;
    public boolean centerText = false;
    public Background backgroundImage = null;
    public Background overlay = null;
    /**
     * Ordered children; layoutLines places them in this order.
     */
    public ElementList lines = new ElementList();
    /**
     * Index of the child the overlay is drawn on during PAINT.
     */
    public int scrollOffset = 0;
    /**
     * When set, a QUERY that no child answered is marked consumed by this node.
     */
    public boolean autoSize = false;
    /**
     * Static, so LinkScript names are numbered across all ListNode instances, not per node.
     */
    private static int scriptCounter = 0;
    /**
     * Bits 1 and 2 come from the third and fourth flag bits in read, so the value is 0 to 3.
     */
    private byte flags = 0;
    /**
     * Flips on every layoutLines call, so the rejoin-and-split pass runs only on every second
     * call.
     */
    private boolean layoutPending = true;
    /**
     * Cursors to the first piece of each text split by the last pass, kept so the next pass can
     * glue the pieces back before measuring again.
     */
    private final Vector pendingSplits = new Vector();

    public String toString() {
        return "CLASS{63}";
    }

    public void clearContent() {
        this.lines.clear();
    }

    public final boolean hasFlags() {
        if (this.flags > 0) {
            return true;
        }
        return false;
    }

    /**
     * Because only read sets flags, to a value from 0 to 3, this is true only when both bits are
     * set.
     */
    public final boolean hasHighFlags() {
        if (this.flags > 2) {
            return true;
        }
        return false;
    }

    /**
     * Parses a spec of the form c.first.second(args); where c is one character. The two names go
     * through Opcodes.idOf, and the arguments become an IntValue, a TextValue, a GenericList of
     * them, or null for empty parentheses. For example "a.X.Y(1,'t');" gives c 'a', the ids of X
     * and Y, and a list of IntValue 1 and TextValue t.
     */
    private TargetedMessage parseSpec(String string) {
        String argument;
        String text;
        // Character codes: 46 is '.', 40 is '(', 44 is ',' and 41 is ')'.
        int firstDot = string.indexOf(46);
        int secondDot = string.indexOf(46, firstDot + 1);
        int pos = string.indexOf(40);
        // The first dot must sit at index 1, so the prefix is exactly one character; otherwise the
        // error is logged and no message is built.
        if (firstDot != 1 || secondDot == -1) {
            ErrorLog.logError(this, "\u041d\u0435\u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0442\u043e\u0447\u043a\u0430 \u0432 \u0438\u043c\u0435\u043d\u0438 \u0444\u0430\u0439\u043b\u0430! \u0418\u043c\u044f \u0444\u0430\u0439\u043b\u0430\"=" + string + "\"");
            return null;
        }
        char c = string.charAt(0);
        int first = Opcodes.idOf(string.substring(firstDot + 1, secondDot));
        int second = Opcodes.idOf(string.substring(secondDot + 1, pos));
        Object value = null;
        int comma;
        // pos moves past '('; a comma anywhere after it selects the multi-argument path.
        if ((comma = string.indexOf(44, pos = pos + 1)) > 0) {
            GenericList valueList = new GenericList();
            while (comma > 0) {
                // A quoted argument loses its first and last characters; anything else goes to
                // Integer.parseInt, which throws NumberFormatException on non-digits.
                if ((argument = string.substring(pos, comma)).charAt(0) == '\'') {
                    text = argument.substring(1, argument.length() - 1);
                    valueList.add(new TextValue(text));
                } else {
                    valueList.add(new IntValue(Integer.parseInt(argument)));
                }
                comma = string.indexOf(44, pos = comma + 1);
            }
            // The last argument stops two characters before the end, which in "a.X.Y(1,'t');"
            // drops the closing ')' and the ';'.
            argument = string.substring(pos, string.length() - 2);
            if (argument.charAt(0) == '\'') {
                text = argument.substring(1, argument.length() - 1);
                valueList.add(new TextValue(text));
            } else {
                valueList.add(new IntValue(Integer.parseInt(argument)));
            }
            value = valueList;
        } else {
            int closing = string.indexOf(41, pos);
            // Empty parentheses leave value null.
            if (pos < closing) {
                argument = string.substring(pos, closing);
                if (argument.charAt(0) == '\'') {
                    text = argument.substring(1, argument.length() - 1);
                    value = new TextValue(text);
                } else {
                    value = new IntValue(Integer.parseInt(argument));
                }
            }
        }
        return new TargetedMessage(c, first, second, value);
    }

    public final void addItem(Widget widget) {
        this.lines.add(widget);
    }

    /**
     * Space, newline, tab and '{' end a word. A newline adds a GapItem, a tab adds a TabItem, and
     * a space adds nothing. "{name}" becomes a Link. "{spec;}" wraps the style of the following
     * words in a LinkScript, and "{;}" removes one such wrap. An unclosed '{' takes the rest of
     * the string, and "{}" adds nothing.
     */
    private void appendText(String string, Style style) {
        if (string == null) {
            return;
        }
        // Example: for "ab {x} c", "ab" is flushed at the space, the space adds nothing, {x}
        // becomes ReloadableElement "WXx", and "c" is flushed after the loop.
        int start = 0;
        int length = string.length();
        int pos = 0;
        while (pos < length) {
            int ch;
            // Character codes 32, 10, 9 and 123 are space, newline, tab and '{'; the word
            // collected since start is flushed before the delimiter is handled.
            if ((ch = string.charAt(pos)) == 32 || ch == 10 || ch == 9 || ch == 123) {
                if (start < pos) {
                    this.lines.add(new TextElement(string.substring(start, pos), style));
                }
                if (ch == 10) {
                    this.lines.add(new GapItem(style));
                } else if (ch == 9) {
                    this.lines.add(new TabItem(style));
                } else if (ch == 123) {
                    // Collects characters up to the closing '}' (code 125); pos is left on the '}'
                    // or at the end, and start = pos + 1 below skips it.
                    String command = "";
                    ++pos;
                    while (pos < length && (ch = string.charAt(pos)) != 125) {
                        command = String.valueOf(new StringBuffer().append(command).append((char)ch));
                        ++pos;
                    }
                    if (!command.equalsIgnoreCase("")) {
                        // A trailing ';' marks a style command; other commands become
                        // ReloadableElement entries.
                        if (command.charAt(command.length() - 1) == ';') {
                            if (command.length() > 1) {
                                EntryTable entryTable;
                                // EntryTable.from returning null leaves the style unchanged.
                                if ((entryTable = EntryTable.from(this.parseSpec(command))) != null) {
                                    // A DelegatingNode style is copied before its delegate is
                                    // swapped, so elements already added with the old style keep
                                    // it; the LinkScript goes beneath the delegating node rather
                                    // than around it.
                                    if (style instanceof DelegatingNode) {
                                        style = style.copy();
                                        DelegatingNode delegatingNode = (DelegatingNode)style;
                                        Style inner = delegatingNode.delegate;
                                        delegatingNode.delegate = new LinkScript(inner, String.valueOf(new StringBuffer().append("LinkScript").append(scriptCounter++)), entryTable);
                                    } else {
                                        style = new LinkScript(style, String.valueOf(new StringBuffer().append("LinkScript").append(scriptCounter++)), entryTable);
                                    }
                                }
                            } else if (style instanceof LinkScript) {
                                // A lone ";" unwraps one LinkScript level, either the style itself
                                // or the delegate of a copied DelegatingNode; with no LinkScript
                                // present it does nothing.
                                style = ((LinkScript)style).delegate;
                            } else if (style instanceof DelegatingNode && ((DelegatingNode)style).delegate instanceof LinkScript) {
                                style = style.copy();
                                DelegatingNode delegatingNode = (DelegatingNode)style;
                                delegatingNode.delegate = ((LinkScript)delegatingNode.delegate).delegate;
                            }
                        } else {
                            if (command.length() <= 2) {
                                command = String.valueOf(new StringBuffer().append("WX").append(command));
                            }
                            this.lines.add(new ReloadableElement(command, style));
                        }
                    }
                }
                start = pos + 1;
            }
            ++pos;
        }
        // Flushes the last word when the string does not end in a delimiter.
        if (pos > start) {
            this.lines.add(new TextElement(string.substring(start, pos), style));
        }
    }

    public final void addText(String string) {
        this.appendText(string, this.defaultFont);
    }

    /**
     * Overwrites the widget's own layout, unlike addItem, which adds the widget as is.
     */
    public final void addRaw(Widget widget) {
        widget.layout = new AlignChange((byte)2);
        this.lines.add(widget);
    }

    public final void addSpaced(String string) {
        this.appendText(string, new AlignChange((byte)2, this.defaultFont));
    }

    public final void addColoredText(String string, int n) {
        this.appendText(string, new ChangeColorText(n, this.defaultFont));
    }

    /**
     * Used by handle for any forwarded kind other than range and focused.
     */
    public void handleMessage(Action action) {
        this.lines.dispatchToAll(action);
    }

    /**
     * The action is shifted into this node's coordinates before the try and shifted back in the
     * finally block, which runs on every return inside it and after a logged exception, so callers
     * get the action back in their own coordinates.
     */
    public void handle(Action action) {
        super.handle(action);
        action.translate(this.x, this.y);
        try {
            // List edits apply only to actions aimed at this node's id or at TO_SELF.
            if (action.kind == this.elementId || action.kind == Opcodes.TO_SELF) {
                if (action.subKind == Opcodes.ADD || action.subKind == Opcodes.PUT) {
                    Object object = action.payload;
                    // A Visitor payload is resolved to the object it puts in the key of a fresh
                    // Action.
                    if (object instanceof Visitor) {
                        Action query = new Action();
                        ((Visitor)object).handle(query);
                        object = query.key;
                    }
                    if (object instanceof Widget) {
                        // Widgets go through addWithLimit, which receives the render state; text
                        // goes through the same parsing as addText.
                        this.lines.addWithLimit((Widget)object, action.renderState);
                    } else if (object instanceof TextValue) {
                        this.addText(((TextValue)object).text);
                    } else {
                        ErrorLog.logError(this, "\u041d\u0435\u043f\u0440\u0430\u0432\u043b\u044c\u043d\u044b\u0439 \u0442\u0438\u043f \u043f\u043e\u0440\u0430\u043c\u0435\u0442\u0440\u0430:" + ErrorLog.describe(action.payload));
                    }
                    // Add and put end here, so the action is not forwarded to the children; the
                    // finally block still restores the coordinates.
                    return;
                }
                if (action.subKind == Opcodes.REMOVE_LAST) {
                    this.lines.remove(this.lines.size() - 1);
                } else if (action.subKind == Opcodes.CLEAR) {
                    this.lines.clear();
                }
            }
            // Replacement is not limited by kind: any action with these sub-kinds scans the
            // children for a matching elementId.
            if (action.subKind == Opcodes.REPLACE || action.subKind == Opcodes.RESET_REPLACE) {
                if (action.subKind == Opcodes.RESET_REPLACE) {
                    this.lines.refreshSelection();
                }
                // Every StyledElement child whose elementId equals action.kind is replaced by the
                // same payload object, which takes over the old element's layout.
                if (action.payload instanceof Widget) {
                    int i = 0;
                    while (i < this.lines.size()) {
                        Widget widget;
                        if ((widget = this.lines.get(i)) instanceof StyledElement && ((StyledElement)widget).elementId == action.kind) {
                            Widget previous = this.lines.get(i);
                            Widget replacement = (Widget)action.payload;
                            replacement.layout = previous.layout;
                            this.lines.replace((Widget)action.payload, i);
                            // Counts each replacement in the global revision number.
                            ++GameMain.revision;
                            // Only a replacing ListNode with flags set is animated from the old
                            // widget to the new one, and only when the action carries an animator.
                            if (replacement instanceof ListNode && ((ListNode)replacement).hasFlags() && action.animator != null) {
                                action.animator.animate(this.lines.getHandle(i), previous, replacement);
                            }
                        }
                        ++i;
                    }
                }
            } else if (action.subKind == Opcodes.LAYOUT) {
                if (action.component != null) {
                    // Layout first takes this node's width, then narrows the available area to the
                    // content box inside the margins and paddings; the Runnable from setPosition
                    // restores it even if a child fails.
                    this.width = this.computeWidth(action);
                    Runnable restore = action.setPosition(this.width - this.rightMargin - this.leftMargin, action.component.layoutHeight - this.topPadding - this.bottomPadding);
                    try {
                        // Children lay out before layoutLines so their sizes are known when they
                        // are placed in lines.
                        this.lines.dispatchToAll(action);
                        this.layoutLines(this.width, action.component.painter);
                    }
                    finally {
                        restore.run();
                    }
                    // Returns without forwarding, since the children already received the action
                    // above.
                    return;
                }
                ErrorLog.logError(this, "xcP.cEB==null");
                return;
            } else if (action.subKind == Opcodes.POINTER) {
                // The painter's clip gives the visible band, from top to top plus height, that
                // bounds the selection search.
                int top = action.component.painter.clipTop();
                int bottom = top + action.component.painter.clipHeight();
                this.lines.selectNearest(action.availableWidth(), action.availableHeight(), top, bottom);
            } else if (action.subKind == Opcodes.PAINT) {
                int top = action.component.painter.clipTop();
                int bottom = top + action.component.painter.clipHeight();
                this.lines.moveSelection(top, bottom);
                if (this.backgroundImage != null) {
                    // With centerText the background is drawn 8 pixels wider than the node on each
                    // side; otherwise it is handed to setState together with this node.
                    if (this.centerText) {
                        action.component.painter.add(this.backgroundImage, new PositionedNode(-8, 0, this.width + 16, this.height));
                    } else {
                        action.component.painter.setState(this.backgroundImage, this);
                    }
                }
                // The overlay goes on the child at scrollOffset, which must be a valid index
                // whenever the list is non-empty.
                if (this.overlay != null && !this.lines.isEmpty()) {
                    action.component.painter.drawAt(this.overlay, this.lines.get(this.scrollOffset));
                }
            } else if (action.subKind == Opcodes.FOCUS) {
                if (action.payload instanceof PositionedNode) {
                    PositionedNode positionedNode = (PositionedNode)action.payload;
                    // The payload is moved into local coordinates for findInBounds and moved back
                    // afterwards, since the same object is changed in place.
                    positionedNode.offsetX -= this.x;
                    positionedNode.offsetY -= this.y;
                    int top = action.component.painter.clipTop();
                    int bottom = top + action.component.painter.clipHeight();
                    this.lines.findInBounds(positionedNode, top, bottom);
                    positionedNode.offsetX += this.x;
                    positionedNode.offsetY += this.y;
                } else if (action.payload.equals(Opcodes.FOCUS_LAST)) {
                    this.lines.selectLast();
                } else if (action.payload.equals(Opcodes.FOCUS_FIRST)) {
                    this.lines.refreshSelection();
                }
            }
            // TO_RANGE and TO_FOCUSED reach a subset of the children, and any other kind except
            // TO_SELF reaches all of them through handleMessage; an exception here is logged, and
            // the steps below still run.
            if (action.kind != Opcodes.TO_SELF) {
                try {
                    if (!this.lines.isEmpty()) {
                        if (action.kind == Opcodes.TO_RANGE) {
                            this.lines.dispatchToRange(action);
                        } else if (action.kind == Opcodes.TO_FOCUSED) {
                            this.lines.dispatchToSelected(action);
                        } else {
                            this.handleMessage(action);
                        }
                    }
                }
                catch (Exception exception) {
                    ErrorLog.logErrorWithCause(this, exception, "IN");
                }
            }
            if (action.subKind == Opcodes.FOCUS) {
                int selected;
                // A null key means no child took the focus, so this node points at the selected
                // child instead.
                if (action.key == null && (selected = this.lines.getSelected()) != -1) {
                    this.pointAtCenter(action, this.lines.get(selected));
                }
            } else if (action.subKind == Opcodes.QUERY) {
                if (this.autoSize && action.key == null) {
                    action.key = Opcodes.CONSUMED;
                }
            } else if (action.subKind == Opcodes.NAVIGATE && action.key == null && action.payload instanceof ByteFlags) {
                // Navigation looks for the neighbor of the selected child in the given direction
                // within the visible band.
                int top = action.component.painter.clipTop();
                int bottom = top + action.component.painter.clipHeight();
                int selected;
                if ((selected = this.lines.getSelected()) != -1) {
                    byte direction = ((ByteFlags)action.payload).flags;
                    Widget current = this.lines.get(selected);
                    int neighborIndex = this.lines.findNeighbor(direction, top, bottom);
                    if (neighborIndex != -1) {
                        Action focus = null;
                        Widget neighbor = this.lines.get(neighborIndex);
                        // Bit 0x10 requests a jump: bit 4 sends FOCUS_LAST and bit 8 FOCUS_FIRST,
                        // and with neither set no focus is sent. Without 0x10 the current widget
                        // is passed as the focus payload.
                        if ((direction & 0x10) > 0) {
                            boolean toLast = (direction & 4) > 0;
                            boolean toFirst = (direction & 8) > 0;
                            if (toLast) {
                                focus = new Action(action.component, Opcodes.TO_ALL, Opcodes.FOCUS, Opcodes.FOCUS_LAST);
                            } else if (toFirst) {
                                focus = new Action(action.component, Opcodes.TO_ALL, Opcodes.FOCUS, Opcodes.FOCUS_FIRST);
                            }
                        } else {
                            focus = new Action(action.component, Opcodes.TO_ALL, Opcodes.FOCUS, current);
                        }
                        if (focus != null) {
                            neighbor.handle(focus);
                            // If the neighbor left the key null it did not take focus itself, so
                            // this node points at it; otherwise its key is passed back up.
                            if (focus.key == null) {
                                this.pointAtCenter(action, neighbor);
                            } else {
                                action.key = focus.key;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception) {
            ErrorLog.logException(this, exception);
            return;
        }
        finally {
            action.translate(-this.x, -this.y);
        }
    }

    public ListNode(Style style) {
        super(style);
    }

    public ListNode() {
        this(Defaults.DEFAULT_STYLE);
    }

    /**
     * Works in three steps: a rejoin-and-split pass on every second call, line breaking that sets
     * each child's x and y and this node's height, and horizontal alignment per line.
     * availableWidth is the node width, and the content limit is that minus both margins.
     */
    private void layoutLines(int availableWidth, ClipPainter clipPainter) {
        TextStyle style;
        if (this.layoutPending) {
            this.layoutPending = false;
            // join the text pieces split during the previous pass
            int i = this.pendingSplits.size() - 1;
            // Going from the last split back to the first lets a text cut several times rejoin
            // fully: the later pieces are glued first, so the earlier cursor's next element
            // already holds the rest of the text.
            while (i >= 0) {
                ListCursor listCursor = (ListCursor)this.pendingSplits.elementAt(i);
                TextElement textElement = (TextElement)listCursor.get();
                if (textElement.layout != null) {
                    style = textElement.layout.getLayoutStyle(clipPainter.styleSheet);
                } else {
                    style = Defaults.DEFAULT_STYLE.getLayoutStyle(clipPainter.styleSheet);
                    System.out.println(String.valueOf(new StringBuffer().append(">>>").append(style.toString())));
                }
                listCursor.set(new TextElement(String.valueOf(new StringBuffer().append(textElement.getText()).append(((TextElement)listCursor.getNext()).getText())), style));
                listCursor.removeNext();
                --i;
            }
            this.pendingSplits.removeAllElements();
            // split text pieces wider than the available width
            i = 0;
            while (i < this.lines.size()) {
                Widget widget;
                // Only text elements wider than the content width are split. Because the second
                // piece is inserted right after index i, the next iteration measures it, so a long
                // text can be cut several times in one pass.
                if ((widget = this.lines.get(i)) instanceof TextElement && widget.getWidth() > availableWidth - this.leftMargin - this.rightMargin) {
                    String text = ((TextElement)widget).getText();
                    if (widget.layout != null) {
                        style = widget.layout.getLayoutStyle(clipPainter.styleSheet);
                    } else {
                        style = Defaults.DEFAULT_STYLE.getLayoutStyle(clipPainter.styleSheet);
                        System.out.println(String.valueOf(new StringBuffer().append(">>>").append(style.toString())));
                    }
                    // The prefix grows from 3 characters until it is no longer narrower than the
                    // limit, then 2 are taken back. Example: if the first 10 characters reach the
                    // limit, the first piece keeps 8 and the rest moves on. A 1-character text is
                    // never split.
                    int cut = 3;
                    while (cut < text.length() && ClipPainter.stringWidth(style, text.substring(0, cut)) < availableWidth - this.leftMargin - this.rightMargin) {
                        ++cut;
                    }
                    if ((cut -= 2) < text.length()) {
                        ListCursor listCursor = this.lines.getHandle(i);
                        listCursor.set(new TextElement(text.substring(0, cut), style));
                        listCursor.insertAfter(new TextElement(text.substring(cut), style));
                        // The cursor is recorded so the next pass rejoins the pieces before
                        // splitting again at the width current then.
                        this.pendingSplits.addElement(this.lines.getHandle(i));
                    }
                }
                ++i;
            }
        } else {
            this.layoutPending = true;
        }
        if (this.lines.isEmpty()) {
            return;
        }
        // maxRight tracks the widest right edge, lineHeight the tallest element of the current
        // line including its style's top and bottom spacing, and lineStart the first index of that
        // line.
        int maxRight = 0;
        int lineHeight = 0;
        int lineY = this.topPadding;
        int lineX = this.leftMargin;
        int lineStart = 0;
        boolean afterLink = false;
        int index = 0;
        while (index < this.lines.size()) {
            Widget widget;
            if ((widget = this.lines.get(index)).layout != null) {
                style = widget.layout.getLayoutStyle(clipPainter.styleSheet);
            } else {
                style = Defaults.DEFAULT_STYLE.getLayoutStyle(clipPainter.styleSheet);
                System.out.println(String.valueOf(new StringBuffer().append("fnt1>>>").append(widget.toString())));
            }
            int fullHeight = widget.getHeight() + style.top + style.bottom;
            widget.x = lineX;
            widget.y = lineY + style.top;
            // A ReloadableElement directly after another is pulled 3 pixels left, cancelling part
            // of the 4-pixel gap, when it still fits before the right margin.
            if (widget instanceof ReloadableElement) {
                if (afterLink && widget.x + widget.getWidth() <= availableWidth - this.rightMargin && !(widget instanceof GapItem)) {
                    widget.x -= 3;
                }
                afterLink = true;
            } else {
                afterLink = false;
            }
            lineX = widget.x + widget.getWidth();
            // An element that overruns the right margin, or any GapItem, starts a new line at the
            // left margin; a GapItem's lineX drops by 4 so that, after the gap added below, the
            // next element starts right after it.
            if (widget.x + widget.getWidth() > availableWidth - this.rightMargin || widget instanceof GapItem) {
                widget.x = this.leftMargin;
                lineX = this.leftMargin + widget.getWidth();
                if (widget instanceof GapItem) {
                    lineX -= 4;
                }
                // center the elements of the finished line vertically
                while (lineStart < index) {
                    Widget previous;
                    TextStyle previousStyle;
                    if ((previous = this.lines.get(lineStart)).layout != null) {
                        previousStyle = previous.layout.getLayoutStyle(clipPainter.styleSheet);
                    } else {
                        previousStyle = Defaults.DEFAULT_STYLE.getLayoutStyle(clipPainter.styleSheet);
                        System.out.println(String.valueOf(new StringBuffer().append("fnt2>>>").append(widget.toString())));
                    }
                    // Each element moves down by half the space left in the line height; a
                    // 10-pixel element in a 16-pixel line moves 3 pixels.
                    previous.y += (lineHeight - (previous.getHeight() + previousStyle.top + previousStyle.bottom)) / 2;
                    ++lineStart;
                }
                lineY += lineHeight;
                widget.y = lineY + style.top;
                lineHeight = 0;
            }
            // Fixed 4-pixel gap between elements: an element at x 4 with width 30 puts the next at
            // 38.
            lineX += 4;
            if (fullHeight > lineHeight) {
                lineHeight = fullHeight;
            }
            if (widget.x + widget.getWidth() > maxRight) {
                maxRight = widget.x + widget.getWidth();
            }
            ++index;
        }
        // Centers the last line, which the loop above never closes.
        while (lineStart < index) {
            Widget widget;
            if ((widget = this.lines.get(lineStart)).layout != null) {
                style = widget.layout.getLayoutStyle(clipPainter.styleSheet);
            } else {
                style = Defaults.DEFAULT_STYLE.getLayoutStyle(clipPainter.styleSheet);
            }
            widget.y += (lineHeight - (widget.getHeight() + style.top + style.bottom)) / 2;
            ++lineStart;
        }
        // Without a percentage width the node takes the width of its content plus the right
        // margin.
        if (this.hasNoWidthPercent()) {
            this.width = maxRight + this.rightMargin;
        }
        // Height covers the top padding, all closed lines, the last line and the bottom padding,
        // and is at least 11 when a background is set.
        this.height = lineY + lineHeight + this.bottomPadding;
        if (this.backgroundImage != null && 11 > this.height) {
            this.height = 11;
        }
        // horizontal alignment, line by line from the end
        int contentWidth = this.width - this.rightMargin - this.leftMargin;
        int freeSpace = 0;
        int lineWidth = 1;
        // Walking backwards, the first element met of each line is its last, which sets lineWidth
        // and freeSpace; an element at the left margin is a line's first, so the one before it
        // starts the next line.
        boolean lineEnd = true;
        index = this.lines.size() - 1;
        while (index >= 0) {
            Widget widget = this.lines.get(index);
            if (lineEnd) {
                lineWidth = widget.x + widget.getWidth() - this.leftMargin;
                freeSpace = contentWidth - lineWidth;
                lineEnd = false;
            }
            if (widget.x == this.leftMargin) {
                lineEnd = true;
            }
            // Alignment 2 shifts by half the free space, 1 by all of it, and 3 shifts each element
            // except the line's first in proportion to its right edge. Example: contentWidth 100
            // and a line ending 80 past the margin give freeSpace 20, so under 3 an element whose
            // right edge is at 40 moves 20 * 40 / 80 = 10.
            switch (clipPainter.alignmentOf(widget.layout)) {
                case 2: {
                    widget.x += freeSpace / 2;
                    break;
                }
                case 1: {
                    widget.x += freeSpace;
                    break;
                }
                case 3: {
                    if (widget.x == this.leftMargin) break;
                    widget.x += freeSpace * (widget.x + widget.getWidth()) / lineWidth;
                    break;
                }
                default: {
                    break;
                }
            }
            --index;
        }
    }

    /**
     * Reads the base fields, background, base style, list capacity, a flag byte, both margins and
     * the children. From version 17 on, the background and all styles are ids into the tables
     * loaded by InputReader.readResources, so that must have run first.
     */
    public void read(InputReader reader) throws IOException {
        Style style;
        ByteFlags byteFlags;
        int count;
        if (reader.version < 17) {
            super.read(reader);
            this.backgroundImage = (Background)ObjectCodec.readObject(reader);
            style = Style.readStyle(reader);
            this.layout = style;
            this.lines.clear();
            this.lines.setCapacity(reader.readInt());
            byteFlags = new ByteFlags();
            byteFlags.flags = reader.readByte();
            this.wrap = byteFlags.isFirstFlag();
            this.centerText = byteFlags.isSecondFlag();
            // The third and fourth flag bits become bits 1 and 2 of flags.
            this.flags = byteFlags.isThirdFlag() ? (byte)1 : (byte)0;
            this.flags |= byteFlags.isFourthFlag() ? 2 : 0;
            this.leftMargin = reader.readVarInt();
            this.rightMargin = reader.readVarInt();
            count = reader.readVarInt();
            int i = 0;
            while (i < count) {
                // The first children use the node's own style; each true marker reads a new style
                // that stays in effect for the following children until the next one.
                if (reader.readBoolean()) {
                    style = Style.readStyle(reader);
                }
                Widget widget = ValueCodec.readValue(reader, style);
                this.lines.add(widget);
                ++i;
            }
        } else {
            super.read(reader);
            this.backgroundImage = reader.getBackground(reader.readVarInt());
            style = reader.getFont(reader.readVarInt());
            this.layout = style;
            this.lines.clear();
            this.lines.setCapacity(reader.readInt());
            byteFlags = new ByteFlags();
            byteFlags.flags = reader.readByte();
            this.wrap = byteFlags.isFirstFlag();
            this.centerText = byteFlags.isSecondFlag();
            this.flags = byteFlags.isThirdFlag() ? (byte)1 : (byte)0;
            this.flags |= byteFlags.isFourthFlag() ? 2 : 0;
            this.leftMargin = reader.readVarInt();
            this.rightMargin = reader.readVarInt();
            count = reader.readVarInt();
            int i = 0;
            while (i < count) {
                this.lines.add(ValueCodec.readValue(reader, reader.getFont(reader.readVarInt())));
                ++i;
            }
        }
        if (this.wrap) {
            GameMain.addListener(this);
        }
    }

    /**
     * Mirrors read field by field; the flag byte stores wrap, centerText, whether flags is
     * non-zero and whether it equals 3.
     */
    public void write(OutputWriter writer) throws IOException {
        if (writer.version < 17) {
            super.write(writer);
            ObjectCodec.writeObject(writer, this.backgroundImage);
            Style style = this.layout;
            style.writeStyle(writer);
            writer.writeInt(this.lines.getCapacity());
            writer.writeByte(new ByteFlags(this.wrap, this.centerText, this.flags > 0, this.flags == 3, false, false, false, false).flags);
            writer.writeCount(this.leftMargin);
            writer.writeCount(this.rightMargin);
            writer.writeCount(this.lines.size());
            int i = 0;
            while (i < this.lines.size()) {
                Widget widget = this.lines.get(i);
                // A false marker tells read to reuse the previous style; when the marker is true,
                // the widget's style is written and becomes the one compared against next.
                if (style != widget.layout && style.equals(widget.layout)) {
                    writer.writeBoolean(false);
                } else {
                    writer.writeBoolean(true);
                    widget.layout.writeStyle(writer);
                    style = widget.layout;
                }
                ValueCodec.writeValue(writer, widget);
                ++i;
            }
        } else {
            super.write(writer);
            // References are written as counts so read can resolve them with getBackground and
            // getFont.
            writer.writeCount(writer.writeVRef(this.backgroundImage));
            writer.writeCount(writer.writeObjectRef(this.layout));
            writer.writeInt(this.lines.getCapacity());
            writer.writeByte(new ByteFlags(this.wrap, this.centerText, this.flags > 0, this.flags == 3, false, false, false, false).flags);
            writer.writeCount(this.leftMargin);
            writer.writeCount(this.rightMargin);
            writer.writeCount(this.lines.size());
            int i = 0;
            while (i < this.lines.size()) {
                Widget widget = this.lines.get(i);
                writer.writeCount(writer.writeObjectRef(widget.layout));
                ValueCodec.writeValue(writer, widget);
                ++i;
            }
        }
    }
}
