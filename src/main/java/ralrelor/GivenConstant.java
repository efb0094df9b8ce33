/*
 * Represents an element of a Z given type; two such constants are equal when they are the same
 * object or share an identifier, and they print no SAL definition of their own.
 */
package ralrelor;

/**
 * An element of a given type.
 */

class GivenConstant extends Constant {

	static GivenConstant newOneOfType(GivenType g) {
		return (new GivenConstant(g));
	}

	static GivenConstant bottom(GivenType t) {
		GivenConstant b = new GivenConstant(t);
		b.setIdentifier(ArtificialIdentifier.forBottomOf(t));
		return (b);
	}

	@Override
	boolean isEqualTo(Constant c) {
		if (this == c) {
			return (true);
		} else if (c instanceof GivenConstant) {
			return (this.identifier().equals(c.identifier()));
		} else {
			return (false);
		}
	}

	private GivenConstant(GivenType t) {
		setType(t);
	}

	@Override
	public void outputDefinitionAsSAL() {
	}

}
