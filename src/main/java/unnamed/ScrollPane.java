package unnamed;

import java.io.IOException;

/**
 * Shows a widget through a scrolled offset, draws scroll bars, and turns pointer and key input
 * into scroll targets.
 */
public class ScrollPane extends LayoutElement implements Streamable, EventHandler {
    private BoundedPosition scroller = new SmoothScroller();
    private Widget content;
    private boolean wrapped = false;
    private boolean atBottom = true;
    private boolean pointerMode = false;
    private int scrollStep = -1;

    public String toString() {
        return "CLASS{42}";
    }

    public void handle(Action action) {
        if (this.content == null) {
            return;
        } else {
            final ScrollPane prevRenderState;
            prevRenderState = action.renderState;
            // renderState and the sizing entered here are put back in the outer finally, even when
            // the content throws.
            action.renderState = this;
            final Runnable sizeUpdater;
            sizeUpdater = action.fitToBounds(this);
            try {
                // A content reset is consumed once and scrolls back to the origin.
                if (this.content instanceof ReloadableElement && ((ReloadableElement) this.content).changed) {
                    ((ReloadableElement) this.content).changed = false;
                    this.scroller.clampTo(0, 0);
                }
                if (action.subKind == Opcodes.PAINT_PREPARE) {
                    action.subKind = Opcodes.PAINT;
                }
                int emptyWidth = this.content.getWidth() < this.width ? this.width - this.content.getWidth() : 0;
                int emptyHeight = this.content.getHeight() < this.height ? this.height - this.content.getHeight() : 0;
                int contentOffset = 0;
                // The minimum offset is negative when the content overflows; e.g. content 300 high
                // in a 200 pane gives a min Y of -100, and 0 when it fits.
                this.scroller.setBounds(this.width - emptyWidth - this.content.getWidth(), this.height - emptyHeight - this.content.getHeight(), 0, 0);
                boolean wasScrolled;
                boolean isBottom;
                if (this.content instanceof Lifecycle) {
                    wasScrolled = ((Lifecycle) this.content).isActive();
                    isBottom = ((Lifecycle) this.content).isFinished();
                } else {
                    wasScrolled = this.wrapped;
                    isBottom = false;
                }
                if (wasScrolled) {
                    // keep following the end of the content while it grows
                    if (this.atBottom) {
                        // Sticks to the bottom only while atBottom holds; a user scroll away
                        // clears it further down.
                        this.scroller.setBoth(this.scroller.getMinY());
                    }
                } else {
                    this.atBottom = true;
                }
                if (isBottom) {
                    // Finished Lifecycle content is centred vertically in any spare height.
                    contentOffset = emptyHeight / 2;
                }
                if (action.subKind == Opcodes.INPUT) {
                    if (action.payload instanceof Point) {
                        this.pointerMode = true;
                    } else {
                        if (action.payload instanceof ByteFlags) {
                            this.pointerMode = false;
                        }
                    }
                }
                if (action.subKind == Opcodes.REFRESH) {
                    this.scroller.clampTo(0, 0);
                }
                if (action.subKind == Opcodes.PAINT) {
                    if (this.pointerMode) {
                        this.scroller.endDrag();
                    } else {
                        this.scroller.beginDrag();
                    }
                }
                // The offset is added before the content is handled and taken off in finally, so
                // the pair stays balanced if handling throws.
                action.translate(this.scroller.getX(), this.scroller.getY() + contentOffset);
                try {
                    if (action.subKind == Opcodes.LAYOUT) {
                        // During layout the pane sizes itself first, then gives its own size to
                        // the content as the available space.
                        this.width = this.computeWidth(action);
                        this.height = this.computeHeight(action);
                        final Runnable posRestorer;
                        posRestorer = action.setPosition(this.width, this.height);
                        try {
                            this.content.handle(action);
                        } finally {
                            posRestorer.run();
                        }
                    } else {
                        this.content.handle(action);
                    }
                } finally {
                    action.translate(-this.scroller.getX(), -this.scroller.getY() - contentOffset);
                }
                if (action.subKind == Opcodes.PAINT) {
                    final ClipPainter painter;
                    painter = (ClipPainter) action.payload;
                    if (this.content.getHeight() > this.height) {
                        // vertical scroll bar
                        int barX = this.width - 5;
                        // Thumb length matches the visible fraction; e.g. height 200 with content
                        // 400 gives ratio 0.5 and a thumb of 101, never under 2.
                        float ratio = (float) this.height / this.content.getHeight();
                        int thumbLength = (int) (this.height * ratio) + 1;
                        int thumbPos = (int) (-this.scroller.getY() * ratio);
                        if (thumbLength < 2) {
                            thumbLength = 2;
                        }
                        painter.setColor(0);
                        painter.fillRect(barX, 0, 5, this.height);
                        painter.setColor(3342336);
                        painter.fillRect(barX + 1, 1, 3, this.height - 2);
                        painter.setColor(2230016);
                        painter.fillRect(barX, thumbPos, 5, thumbLength);
                        painter.setColor(6697728);
                        painter.drawLine(barX + 1, thumbPos + 1, barX + 1, thumbPos + thumbLength - 2);
                        painter.setColor(5316096);
                        painter.drawLine(barX + 2, thumbPos + 1, barX + 2, thumbPos + thumbLength - 2);
                        painter.setColor(3671296);
                        painter.drawLine(barX + 3, thumbPos + 1, barX + 3, thumbPos + thumbLength - 2);
                    }
                    if (this.content.getWidth() > this.width) {
                        // horizontal scroll bar
                        int barY = this.height - 5;
                        float ratio = (float) this.width / this.content.getWidth();
                        int thumbLength = (int) (this.width * ratio) + 1;
                        int thumbPos = (int) (-this.scroller.getX() * ratio);
                        if (thumbLength < 2) {
                            thumbLength = 2;
                        }
                        painter.setColor(0);
                        painter.fillRect(0, barY, this.width, 5);
                        painter.setColor(3342336);
                        painter.fillRect(1, barY + 1, this.width - 2, 3);
                        painter.setColor(2230016);
                        painter.fillRect(thumbPos, barY, thumbLength, 5);
                        painter.setColor(6697728);
                        painter.drawLine(thumbPos + 1, barY + 1, thumbPos + thumbLength - 2, barY + 1);
                        painter.setColor(5316096);
                        painter.drawLine(thumbPos + 1, barY + 2, thumbPos + thumbLength - 2, barY + 2);
                        painter.setColor(3671296);
                        painter.drawLine(thumbPos + 1, barY + 3, thumbPos + thumbLength - 2, barY + 3);
                    }
                } else {
                    if (action.subKind == Opcodes.INPUT) {
                        int ofsx = this.scroller.getX();
                        int ofsy = this.scroller.getY();
                        if (action.payload instanceof Point) {
                            if (action.key == null) {
                                final Point pt;
                                pt = (Point) action.payload;
                                ofsx += pt.x;
                                ofsy += pt.y;
                            } else {
                                if (action.key == Opcodes.CENTER) {
                                    // CENTER moves the offset so that the available point lands in
                                    // the middle of the pane.
                                    ofsx += this.width / 2 - action.availableWidth();
                                    ofsy += this.height / 2 - action.availableHeight();
                                }
                            }
                        } else if (action.payload instanceof ByteFlags) {
                            final byte keys;
                            if (this.scrollStep == -1) {
                                // The line step is computed once, on the first key input, from the
                                // layout's line height plus 2.
                                this.scrollStep = ClipPainter.fontHeight(this.layout) + 2;
                            }
                            keys = ((ByteFlags) action.payload).flags;
                            // Key bits: 1 left, 2 right, 4 up, 8 down, 16 page; with page, left
                            // and right scroll a full height.
                            boolean isPage = (keys & 16) > 0;
                            boolean keyLeft = (keys & 1) > 0;
                            boolean keyRight = (keys & 2) > 0;
                            boolean keyUp = (keys & 4) > 0;
                            boolean keyDown = (keys & 8) > 0;
                            if (action.key == null) {
                                if (keyUp) {
                                    ofsy += this.scrollStep;
                                } else {
                                    if (keyDown) {
                                        ofsy -= this.scrollStep;
                                    }
                                }
                                if (isPage) {
                                    if (keyLeft) {
                                        ofsy += this.height;
                                    } else {
                                        if (keyRight) {
                                            ofsy -= this.height;
                                        }
                                    }
                                } else {
                                    if (keyLeft) {
                                        ofsx += this.width / 2;
                                    } else {
                                        if (keyRight) {
                                            ofsx -= this.width / 2;
                                        }
                                    }
                                }
                            } else {
                                if (action.key instanceof Point) {
                                    final int oy1;
                                    // With a focus point, up or down keys scroll only while the
                                    // point is still off the centre line in that direction.
                                    oy1 = ofsy + this.height / 2 - (((Point) action.key).y - action.getOriginY());
                                    if (keyUp && oy1 > ofsy) {
                                        ofsy += this.scrollStep;
                                    } else {
                                        if (keyDown && oy1 < ofsy) {
                                            ofsy -= this.scrollStep;
                                        }
                                    }
                                }
                            }
                        } else {
                            ErrorLog.logError(this, "Неверный параметр:" + ErrorLog.describe(action.payload));
                        }
                        // The compare keeps the same pairing as setTarget (x with X, y with Y), or it
                        // misses changes.
                        if (ofsx != this.scroller.getTargetX() || ofsy != this.scroller.getTargetY()) {
                            this.scroller.setTarget(ofsx, ofsy);
                            this.atBottom = this.scroller.getMinY() == this.scroller.getTargetY();
                            // Marks the input as used so callers know the view moved.
                            action.key = Opcodes.SCROLLED;
                        }
                    }
                }
            } finally {
                if (sizeUpdater != null) {
                    sizeUpdater.run();
                }
                action.renderState = prevRenderState;
            }
        }
    }

    public final void scrollBy(int delta) {
        // The position and the target both move by delta, so the view stays still and repeated
        // calls add up.
        scroller.setY(scroller.getY() + delta);
        scroller.setTarget(scroller.getTargetX(), scroller.getTargetY() + delta);
    }

    public ScrollPane(Style style) {
        super(style);
        super.resetWidthPercent();
        super.resetHeightPercent();
    }

    public ScrollPane() {
        this(Defaults.DEFAULT_STYLE);
    }

    public ScrollPane(Widget content) {
        this(content.layout);
        setContent(content);
    }

    public final void setContent(Widget content) {
        // Reloadable content takes over the previous content's state before the scroll position
        // resets.
        if (this.content instanceof ReloadableElement && content instanceof ReloadableElement) {
            ((ReloadableElement) content).copyFrom((ReloadableElement) this.content);
        }
        this.content = content;
        scroller.clampTo(0, 0);
    }

    public void read(InputReader reader) throws IOException {
        super.read(reader);
        // Field order has to match write: base fields, the wrapped flag, then the content value.
        this.wrapped = reader.readBoolean();
        setContent(ValueCodec.readValue(reader, layout));
    }

    public void write(OutputWriter writer) throws IOException {
        super.write(writer);
        writer.writeBoolean(this.wrapped);
        ValueCodec.writeValue(writer, content);
    }
}
