/*
 * Lets an object report its one-byte type code.
 */
package unnamed;

public interface TypeCodeHolder
{
  byte getTypeCode();
}
