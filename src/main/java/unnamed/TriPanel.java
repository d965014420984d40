/*
 * Stacks up to three child widgets: first at the top, third at the bottom, and second centred in
 * the space between. On layout it sizes itself and lays out first and third under a scaled
 * context. It then lays out second under a context shifted down by their counted heights and
 * positions each child. Focused actions go to one child chosen by the last pointer press, other
 * actions go to every child, and navigation with flag 4 or 8 points at the centre of a
 * neighbouring child. Every path runs inside a translate to local coordinates that a finally block
 * reverses.
 */
package unnamed;

import java.io.IOException;

// Class 78
public final class TriPanel extends SlotHolder implements
Streamable, EventHandler {
   public final String toString() {
      return "CLASS{78}";
   }

   public TriPanel(Style style) {
      super(style);
      
      this.resetWidthPercent();
      this.resetHeightPercent();
   }
   
   public TriPanel() {
      this(Defaults.DEFAULT_STYLE);
   }
      
   public TriPanel(Widget first, Widget middle, Widget last) {
      this();
      
      this.first = first;
      this.second = middle;
      this.third = last;
   }
   
   public final void read (InputReader stream) throws IOException {
      super.read(stream);
      
      // Each child is decoded in first, second, third order, matching write. When an owner is set,
      // it then restyles all three through apply.
      this.first = ValueCodec.readValue(stream, this.layout);
      this.second = ValueCodec.readValue(stream, this.layout);
      this.third = ValueCodec.readValue(stream, this.layout);
      
      if (this.owner != null) {
         this.owner.apply(
            this.first,
            this.second,
            this.third
         );
      }
   }
   public final void write(OutputWriter stream) throws IOException {
      super.write(stream);
      
      ValueCodec.writeValue(stream, this.first);
      ValueCodec.writeValue(stream, this.second);
      ValueCodec.writeValue(stream, this.third);
   }   
   
   // "Handle Event"
   public final void handle(Action action) {
      // SlotHolder answers the slot messages (kind SLOT).
      super.handle(action);
      // Translation happens after super.handle, so SlotHolder sees the coordinates as they
      // arrived.
      action.translate(
            this.x,
            this.y);
      
      try {
         if (action.subKind == Opcodes.LAYOUT) {
            this.width = this.computeWidth(action);
            this.height = this.computeHeight(action);
            
            int yFirst = 0;
            int yLast = 0;
            
            if ((this.first != null)
                  || (this.third != null)) {
               // First and third are laid out inside scale(100, 40). The returned runner is run in
               // finally to undo it even if a child throws.
               Runnable runner =
                  action.scale(
                        100,
                        40);
               
               try {
                  if (this.first != null) {
                     this.first.x = 0;
                     this.first.y = 0;

                     this.first.handle(action);

                     // A child that is an enabled BooleanOption counts as height 0 when placing
                     // the middle child.
                     yFirst = this.first.getHeight();

                     if (this.first instanceof BooleanOption) {
                        if (((BooleanOption)this.first).enabled) {
                           yFirst = 0;
                        }
                     }
                  }

                  if (this.third != null) {
                     this.third.x = 0;

                     this.third.handle(action);

                     yLast = this.third.getHeight();

                     if (this.third instanceof BooleanOption) {
                        if (((BooleanOption)this.third).enabled) {
                           yLast = 0;
                        }
                     }

                     // Third is anchored to the bottom after its own layout has set its height: a
                     // panel height of 100 and a child height of 15 give y = 85.
                     this.third.y = this.height - this.third.getHeight();
                  }
               } finally {
                  runner.run();
               }
            }

            if (this.second != null) {
               Runnable runner =
                  action.moveBy(
                        0,
                        yFirst + yLast);
               
               try {
                  this.second.x = 0;
                  
                  this.second.handle(action);
                  
                  // Second is centred between the reserved bands: a height of 100, yFirst 20,
                  // yLast 10 and a middle height of 30 give y = 20 + (100 - 20 - 10 - 30) / 2 =
                  // 40.
                  this.second.y =
                     yFirst
                     + (this.height
                           - yFirst
                           - yLast
                           - this.second.getHeight()) / 2;
               } finally {
                  runner.run();
               }
            }
         } else {
            if (action.kind == Opcodes.FOCUSED) {
               // Pick the child under the pointer, then route the action only to it
               if (action.subKind == Opcodes.POINTER) {
                  if (action.payload != null) {
                     if (action.payload.equals(Opcodes.POINTER_PRESS)) {
                        // A press whose availableHeight is at most first's bottom selects first
                        // (kind 0). Otherwise one at least third's y selects third (kind 2), and
                        // anything else selects second (kind 1). kind keeps this choice for later
                        // focused actions until the next press.
                        if (this.first != null
                              && action.availableHeight() <= this.first.getBottom()) {
                           this.kind = 0;
                        } else if (this.third != null
                              && this.third.y <= action.availableHeight()) {
                           this.kind = 2;
                        } else {
                           this.kind = 1;
                        }
                     }
                  }
               }

               // If the selected child is null, no child receives the action.
               if (this.kind == 0
                     && this.first != null) {
                  this.first.handle(action);
               } else if (this.kind == 1
                     && this.second != null) {
                  this.second.handle(action);
               } else if (this.kind == 2
                     && this.third != null) {
                  this.third.handle(action);
               }
            } else {
               // Unfocused actions reach second before first and third.
               if (this.second != null) {
                  this.second.handle(action);
               }

               if (this.first != null) {
                  this.first.handle(action);
               }

               if (this.third != null) {
                  this.third.handle(action);
               }
            }

            // Runs only when action.key is still null after the dispatch above.
            if (action.subKind == Opcodes.NAVIGATE) {
               if (action.key == null) {
                  if (action.payload instanceof ByteFlags) {
                     // Navigation with flag 4 or 8 moves the pointer between children; the heights
                     // count as zero for a missing child.
                     synchronized (this) {
                        byte flags = ((ByteFlags)action.payload).flags;

                        int firstHeight = 0;
                        int secondHeight = 0;

                        if (this.first != null) {
                           firstHeight = this.first.getHeight();
                        }

                        if (this.second != null) {
                           secondHeight = this.second.getHeight();
                        }

                        // These stacked heights, not the laid-out y positions, decide the target.
                        // With first 20 and second 30, flag 4 picks second at 60 and first at 35,
                        // and flag 8 picks second at 10 and third at 35.
                        int middleBottom = secondHeight + firstHeight;


                        if ((flags & 4) > 0) {
                           if (action.availableHeight() > middleBottom
                                 && this.second != null) {
                              this.pointAtCenter(action, this.second);
                           } else if (action.availableHeight() > firstHeight
                                 && this.first != null) {
                              this.pointAtCenter(action, this.first);
                           }
                        } else if ((flags & 8) > 0) {
                           if (action.availableHeight() < firstHeight
                                 && this.second != null) {
                              this.pointAtCenter(action, this.second);
                           } else if (action.availableHeight() < middleBottom
                                 && this.third != null) {
                              this.pointAtCenter(action, this.third);
                           }
                        }
                     }
                  }
               }
            }
         }
      } finally {
         action.translate(
               -this.x,
               -this.y);
      }
   }
}
