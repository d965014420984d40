/*
 * Serializes an enabled flag followed by four SectorLayer items, written and read in the same
 * order: the flag first, then each item by index.
 */
package unnamed;

import java.io.IOException;

public final class SettingsGroup implements Streamable{
  @Override
  public final String toString() {return "CLASS{35}";}
  public boolean enabled = true;
  /**
   * Always four entries; no count goes into the stream, so both sides rely on this length.
   */
  public final SectorLayer[] items={
    new SectorLayer(), new SectorLayer(), new SectorLayer(),new SectorLayer()
  };

  public final void read(final InputReader reader)  throws IOException{
    this.enabled = reader.readBoolean();
    for(int i=0;i<items.length;i++){
      this.items[i].read(reader);
    }
  }

  public final void write(final OutputWriter writer)  throws IOException {
    writer.writeBoolean(this.enabled);
    for(int i=0;i<items.length;i++){
      this.items[i].write(writer);
    }
  }
}
