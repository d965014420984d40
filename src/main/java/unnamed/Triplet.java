/*
 * Groups two bytes and a char in one mutable, package-visible record.
 */
package unnamed;

final class Triplet
{
    public byte left;
    public byte right;
    public char symbol;

    Triplet(byte left, byte right, char symbol)
    {
        this.left = left;
        this.right = right;
        this.symbol = symbol;
    }
}
