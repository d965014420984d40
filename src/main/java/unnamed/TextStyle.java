/*
 * Holds a text style: four on/off flags, a size, an alignment, text and background colours, and
 * two bytes named top and bottom. readBody and writeBody use the same layout. That layout is one
 * packed byte, with the flags in bits 0 to 3, size in bits 4 and 5 and align in bits 6 and 7,
 * followed by the two colours as ints and then top and bottom as bytes. copy rebuilds an instance
 * through the private all-field constructor, and equals and hashCode both cover every field.
 */
package unnamed;

import java.io.IOException;

public final class TextStyle extends Style {
   /**
    * The flags hold 0 or 1 when set by the constructors or readBody. writeBody and hashCode treat
    * any positive value as set, while equals compares the raw bytes.
    */
   public byte bold = 0;
   public byte italic = 0;
   public byte underline = 0;
   public byte strikeout = 0;
   
   public byte top = 1;
   public byte bottom = 0;   
   
   /**
    * align and size survive writeBody and readBody only in the range 0 to 3, since each gets two
    * bits. A size of 5 would set bit 6 and read back as size 1, with one added to align.
    */
   public byte align;
   public byte size;
   public int colorText;
   /**
    * Defaults to 1, and every constructor without a background argument, including the no-argument
    * one, leaves it at 1.
    */
   public int colorBackground = 1;
   
   /**
    * Leaves strikeout at 0, top at 1, bottom at 0 and colorBackground at 1 from the field
    * initialisers.
    */
   public TextStyle() {
      this.align = 0;
      this.size = 3;
      this.colorText = 0;
      this.underline = 0;
      this.italic = 0;
      this.bold = 0;
   }
   
   /**
    * Copies every field, so the result equals the source.
    */
   public TextStyle(TextStyle style) {
      this.bold = style.bold;
      this.italic = style.italic;
      this.underline = style.underline;
      this.strikeout = style.strikeout;

      this.colorText = style.colorText;
      this.colorBackground = style.colorBackground;

      this.align = style.align;
      this.size = style.size;
      
      this.top = style.top;
      this.bottom = style.bottom;
   }
   
   public TextStyle(
         boolean bold,
         boolean italic,
         boolean underline,
         boolean strikeout,
         int colorText,
         int colorBackground,
         byte align,
         byte size) {
      this.bold = (byte) (bold ? 1 : 0);
      this.italic = (byte) (italic ? 1 : 0);
      this.underline = (byte) (underline ? 1 : 0);
      this.strikeout = (byte) (strikeout ? 1 : 0);
      this.colorText = colorText;
      this.colorBackground = colorBackground;
      this.align = align;
      this.size = size;
   }
   
   /**
    * Sets no colorBackground, top or bottom, so they keep the defaults 1, 1 and 0.
    */
   public TextStyle(
         boolean bold,
         boolean italic,
         boolean underline,
         boolean strikeout,
         int colorText,
         byte align,
         byte size) {
      if (bold) {
         this.bold = 1;
      } else {
         this.bold = 0;
      }
      
      this.italic = (byte) (italic ? 1 : 0);
      
      if (underline) {
         this.underline = 1;
      } else {
         this.underline = 0;
      }
      
      this.strikeout = (byte) (strikeout ? 1 : 0);
      this.colorText = colorText;
      this.align = align;
      this.size = size;
   }

   /**
    * Takes top and bottom but no background colour, which stays 1.
    */
   public TextStyle(
         boolean bold,
         boolean italic,
         boolean underline,
         boolean strikeout,
         int colorText,
         byte align,
         byte size,
         byte top,
         byte bottom) {
      this.bold = (byte) (bold ? 1 : 0);
      this.italic = (byte) (italic ? 1 : 0);
      this.underline = (byte) (underline ? 1 : 0);
      this.strikeout = (byte) (strikeout ? 1 : 0);
      this.colorText = colorText;
      this.align = align;
      this.size = size;
      
      this.top = top;
      this.bottom = bottom;
   }

   private TextStyle(
         boolean bold,
         boolean italic,
         boolean underline,
         boolean strikeout,
         int colorText,
         int colorBackground,
         byte align,
         byte size,
         byte top,
         byte bottom) {
      if (bold) {
         this.bold = 1;
      } else {
         this.bold = 0;
      }
      
      if (italic) {
         this.italic = 1;
      } else {
         this.italic = 0;
      }
      
      if (underline) {
         this.underline = 1;
      } else {
         this.underline = 0;
      }
      
      if (strikeout) {
         this.strikeout = 1;
      } else {
         this.strikeout = 0;
      }
      
      this.colorText = colorText;
      this.colorBackground = colorBackground;
      
      this.align = align;
      this.size = size;
      
      this.top = top;
      this.bottom = bottom;
   }
   
   public final void readBody(InputReader stream) {
      // The packed byte is sign-extended when shifted, so the & 3 masks are what keep size and
      // align in 0 to 3. A byte of -77 (bold, italic, size 3, align 2) reads back as size 3 and
      // align 2.
      byte flags = stream.readByte();

      if ((flags & 1) > 0) {
         this.bold = 1;
      } else {
         this.bold = 0;
      }

      if ((flags & 2) > 0) {
         this.italic = 1;
      } else {
         this.italic = 0;
      }

      if ((flags & 4) > 0) {
         this.underline = 1;
      } else {
         this.underline = 0;
      }

      if ((flags & 8) > 0) {
         this.strikeout = 1;
      } else {
         this.strikeout = 0;
      }

      this.size = (byte)(flags >>> 4 & 3);
      this.align = (byte)(flags >>> 6 & 3);

      this.colorText = stream.readInt();
      this.colorBackground = stream.readInt();
      
      this.top = stream.readByte();
      this.bottom = stream.readByte();
   }
   
   public final void writeBody(OutputWriter stream) throws IOException {
      byte flags = 0;
      
      if (this.bold > 0) {
         flags |= 1;
      }
      
      if (this.italic > 0) {
         flags |= 2;
      }
      
      if (this.underline > 0) {
         flags |= 4;
      }
      
      if (this.strikeout > 0) {
         flags |= 8;
      }
      
      // The compound |= narrows back to byte, so an align of 2 or 3 makes the written byte
      // negative. For example, bold and italic with size 3 and align 2 give 1|2|48|128 = 179,
      // written as -77.
      flags |= this.size << 4;
      flags |= this.align << 6;
      stream.writeByte(flags);

      stream.writeInt(this.colorText);
      stream.writeInt(this.colorBackground);
      
      stream.writeByte(this.top);
      stream.writeByte(this.bottom);
   }
   
   public final Style copy() {
      // The flags pass through as booleans, so any nonzero flag byte comes back as 1 in the copy.
      return new TextStyle(
            this.bold != 0,
            this.italic != 0,
            this.underline != 0,
            this.strikeout != 0,
            this.colorText,
            this.colorBackground,
            this.align,
            this.size,
            this.top,
            this.bottom);
   }
   
   public final TextStyle getLayoutStyle(AbstractSource source) {
      // Returns this instance itself, not a copy, so a caller that changes the result changes this
      // style.
      return this;
   }
   
   public final LinkText getFontStyle(AbstractSource source) {
      return null;
   }
   
   public final boolean isVisible() {
      return false;
   }

   public final void handleEvent(Action event) {
   }
   
   public final boolean applyFlag(boolean flag) {
      return false;
   }

   public final boolean equals(Object object) {
      if (object == null) {
         return false;
      } else {
         if (this.getClass() != object.getClass()) {
            return false;
         } else {
            TextStyle style = (TextStyle)object;
            
            // Compares all ten fields, each by exact value.
            if (this.size != style.size) {
               return false;
            }
            if (this.colorText != style.colorText) {
               return false;
            }
            if (this.colorBackground != style.colorBackground) {
               return false;
            }
            if (this.align != style.align) {
               return false;
            }
            if (this.bold != style.bold) {
               return false;
            }
            if (this.italic != style.italic) {
               return false;
            }
            if (this.underline != style.underline) {
               return false;
            }
            if (this.strikeout != style.strikeout) {
               return false;
            }
            
            if (this.top != style.top) {
               return false;
            }
            if (this.bottom != style.bottom) {
               return false;
            }
            
            return true;
         }
      }
   }

   public final int hashCode() {
      int code = 0;
      
      if (this.bold > 0) {
         code |= 1;
      }
      if (this.italic > 0) {
         code |= 2;
      }
      if (this.underline > 0) {
         code |= 4;
      }
      if (this.strikeout > 0) {
         code |= 8;
      }
      
      // align is shifted by 7 here, not by 6 as in the stream byte. The colours are XORed in
      // whole, so styles that differ only by swapped text and background colours hash alike.
      code = code ^ (this.top << 24 | this.bottom << 16
            | this.align << 7
            | this.size << 4);

      return code ^ colorText ^ colorBackground;
   }
   
   public final String toString() {
      String string = "F_Simple[";

      if (this.bold != 0) {
         string += "B";
      }

      if (this.italic != 0) {
         string += "I";
      }

      if (this.underline != 0) {
         string += "U";
      }

      if (this.strikeout != 0) {
         // Strikeout shows as P.
         string += "P";
      }

      string += " Size=" + this.size;
      string += " ColorText=" + this.colorText;
      string += " ColorBackground=" + this.colorBackground;
      string += " Align=" + this.align;
      string += " Top=" + this.top;
      string += " Bottom=" + this.bottom;
      string += "]";
      
      return string;
   }
}
