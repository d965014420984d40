/*
 * Shows up to three widgets arranged by an inner TriPanel, with a StatusPanel laid over the
 * middle. The TriPanel gets this bar as owner, so after reading its children from a stream it
 * calls apply, which restyles them as the three-widget constructor does. handle moves the action
 * into local coordinates, lays out or paints the TriPanel and then the StatusPanel, and moves back
 * in a finally block so the offset is undone even on an exception.
 */
package unnamed;

import java.io.IOException;

// Class 72
public final class SoftKeyBar extends BooleanOption implements SlotListener {
   private final TriPanel layout2;
   /**
    * When true the StatusPanel is painted; its layout runs either way.
    */
   public boolean flag = false;
   
   private StatusPanel statusPanel = new StatusPanel();
   
   public SoftKeyBar() {
      this.layout2 = new TriPanel();
      this.layout2.setOwner(this); 
   }
   
   public SoftKeyBar(Widget first, Widget second, Widget last) {
      this.layout2 = new TriPanel(first, second, last);
      this.layout2.setOwner(this); 
      this.apply(first, second, last);
   }
   
   public SoftKeyBar(Widget first, Widget second, Widget last, boolean disabled) {
      this(first, second, last);
      
      // enabled is the inverse of the disabled argument and is set after apply, which does not
      // read it.
      this.enabled = !disabled;
   }
      
   public final void read(InputReader stream) throws IOException {
      // The superclass fields are read first and the TriPanel after, the same order write uses, so
      // the two must change together.
      super.read(stream);
      
      this.layout2.read(stream);
   }
   
   public final void write(OutputWriter stream) throws IOException {
      super.write(stream);
      
      this.layout2.write(stream);
   }
      
   public final void handle(Action action) {
      action.translate(
            this.x,
            this.y);
      
      try {
         action.layer = this;
         
         if (action.subKind == Opcodes.LAYOUT) {
            // The TriPanel sits at the bar's origin and the bar takes its size from it.
            this.layout2.x = 0;
            this.layout2.y = 0;
            
            this.layout2.handle(action);
            
            this.width = this.layout2.width;
            this.height = this.layout2.height;

            // The StatusPanel is laid out in one third of the bar's width and its full height. The
            // returned runner is run in finally to undo setPosition even if layout throws.
            Runnable runner =
               action.setPosition(
                     this.width / 3,
                     this.height);
         
            try {
               this.statusPanel.handle(action);
            } finally {
               runner.run();
            }
            
            // The panel starts one third across and is centred vertically, one pixel lower: a bar
            // height of 30 and a panel height of 10 give y = 11.
            this.statusPanel.x = this.width / 3;
            this.statusPanel.y = (this.height - this.statusPanel.height) / 2 + 1;
         } else {
            if ((action.subKind == Opcodes.PAINT)
                  || (action.subKind == Opcodes.PAINT_OVERLAY)) {
               if (!this.enabled) {
                  // A disabled panel draws the menu frame behind it: the bottom one when it sits
                  // more than 100px down the screen, else the top one.
                  if (action.component.painter.getOriginY() > 100) {
                     action.component.painter.setState(TypeCode.code33, this);
                  } else {
                     action.component.painter.setState(TypeCode.code31, this);
                  }
               }
               
               this.layout2.handle(action);

               if (this.flag) {
                  this.statusPanel.handle(action);
               }
            } else {
               this.layout2.handle(action);
            }
         }
      } finally {
         action.translate(
               -this.x,
               -this.y);
      }
   }
   
   public final void apply(Widget first, Widget second, Widget last) {
      // Each widget gets the same treatment: a Node gets codes 72 to 74, and a ListNode gets side
      // margins of 2 and no vertical padding. A null widget is skipped, since instanceof is false
      // for null.
      if (first instanceof Node) {
         ((Node)first).primaryCode = TypeCode.code72;
         ((Node)first).secondaryCode = TypeCode.code73;
         ((Node)first).tertiaryCode = TypeCode.code74;
      }
      
      if (first instanceof ListNode) {
         ((ListNode)first).leftMargin = 2;
         
         ((ListNode)first).rightMargin = 2;
         
         ((ListNode)first).topPadding = 0;
         ((ListNode)first).bottomPadding = 0;
      }
      
      if (second instanceof Node) {
         ((Node)second).primaryCode = TypeCode.code72;
         ((Node)second).secondaryCode = TypeCode.code73;
         ((Node)second).tertiaryCode = TypeCode.code74;
      }
      
      if (second instanceof ListNode) {
         ((ListNode)second).leftMargin = 2;
         
         ((ListNode)second).rightMargin = 2;
         
         ((ListNode)second).topPadding = 0;
         ((ListNode)second).bottomPadding = 0;
      }
      
      if (last instanceof Node) {
         ((Node)last).primaryCode = TypeCode.code72;
         ((Node)last).secondaryCode = TypeCode.code73;
         ((Node)last).tertiaryCode = TypeCode.code74;
      }
      
      if (last instanceof ListNode) {
         ((ListNode)last).leftMargin = 2;
         
         ((ListNode)last).rightMargin = 2;
         
         ((ListNode)last).topPadding = 0;
         ((ListNode)last).bottomPadding = 0;
      }
      
      // The shared GameMain.revision counter is bumped once per call, even when no widget was
      // changed.
      GameMain.revision++;
   }

   public final String toString() {
      return "CLASS{72}";
   }
}
