/*
 * Abstract MessageBase subtype that passes its integer id to the superclass.
 */
package unnamed;

public abstract class TypedElement extends MessageBase {
	public TypedElement(final int id) {
		super(id);
	}
}
