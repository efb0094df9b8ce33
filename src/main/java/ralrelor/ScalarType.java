package ralrelor;

import java.util.ArrayList;
import java.util.List;

/**
 * A type whose values are single elements rather than sets: numbers, booleans,
 * given and free types, literal sets of constants and tuples.
 */
abstract class ScalarType extends Type {

	/** The values of the type, bottom excluded, or null until they are instantiated */
	List<Constant> constants = null;

	/** True when the values of the type can be listed */
	boolean countable = true;

	public static ScalarType mostGeneralScalarOutOf(Type first, Type second) {
		if (first == second) return (ScalarType) first;
		// a literal set knows how to combine with the type it restricts
		if (second instanceof LiteralSetType) return ((ScalarType) second).mostGeneralThisOr((ScalarType) first);
		return ((ScalarType) first).mostGeneralThisOr((ScalarType) second);
	}

	/**
	 * Records that a number as big as <B>n</B>, such as the number of members of
	 * an enumerated type, must be representable in SAL
	 */
	static void setBiggest(int n) {
		NumericConstant.Bounds.mustAllow(n);
	}

	public abstract int numberOfPossibleValues();

	public abstract void instantiateAllConstants();

	public abstract ScalarType mostGeneralThisOr(ScalarType t);

	/**
	 * Returns a new list of all the values of the type, with its bottom value
	 * if this is the bottomed version of the type
	 */
	public List<Constant> allValuesIncludingBottomIfItHasOne() {
		ScalarType pure = aPureVersionExists() ? (ScalarType) thePureVersion() : this;
		pure.instantiateAllConstants();
		List<Constant> values = new ArrayList<Constant>(pure.constants);
		if (isTheBottomedVersion()) {
			boolean bottomIsListed = false;	// the values of a bottomed tuple include it already
			for (Constant c : values) bottomIsListed |= bottomConstant().isEqualTo(c);
			if (!bottomIsListed) values.add(bottomConstant());
		}
		return values;
	}

	/** A scalar variable needs no test in the invariant */
	@Override
	public PredicateTree checkOnVariable(Variable v) throws SALException {
		return null;
	}

}
