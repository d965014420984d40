/*
 * Draws a background image loaded by name through ResourceManager at the given position. The name
 * is the whole serialized body, read and written as one string. It is also the only field used by
 * equals and hashCode.
 */
package unnamed;

import java.io.IOException;

// Class 14
public class NamedImage extends Background {
   public String name;
   
   public String toString() {
      return "CLASS{14}";
   }
   
   public NamedImage() {
   }
   
   public NamedImage(String name) {
      this.name = name;
   }
      
   public final void draw(ClipPainter painter, int x, int y) {
      ScaledImage image = ResourceManager.INSTANCE.loadImage(this.name, true);
      
      // A load that returns null skips drawing without error.
      if (image == null) {
         return;
      }
      
      painter.drawImage(image, x, y);
   }
   
   public void readBody(InputReader stream) throws IOException {
      this.name = stream.readString();
   }
   
   public void writeBody(OutputWriter stream) throws IOException {
      stream.writeString(this.name);
   }
   
   public boolean equals(Object object) {
      if (object == null) {
         return false;
      } else {
         // Requires the exact same class, so a subclass instance never equals a NamedImage. Two
         // null names count as equal, matching the 0 that hashCode gives for null.
         if (this.getClass() != object.getClass()) {
            return false;
         } else {
            NamedImage image = (NamedImage)object;
            
            if (this.name == null) {
               if (image.name != null) {
                  return false;
               }
            } else if (!(this.name.equals(image.name))) {
               return false;
            }

            return true;
         }
      }
   }

   public int hashCode() {
      return this.name == null ? 0 : this.name.hashCode();
   }
}
