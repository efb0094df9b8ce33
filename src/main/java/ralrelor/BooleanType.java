/*
 * Describes the built-in BOOLEAN scalar type, with true and false as its values plus any bottom
 * values. It is compatible only with other BooleanType instances and needs no SAL definition of
 * its own.
 */
package ralrelor;

import java.util.ArrayList;

class BooleanType extends ScalarType {

	public static final BooleanType PURE = new BooleanType("BOOLEAN");

	private BooleanType(String i) {
		setIdentifier(i);
	}

	protected BooleanType() {
	}

	@Override
	public int numberOfPossibleValues() {
		// Counts any bottom values on top of true and false; for example, one bottom value gives
		// 3.
		return (2 + bottomCount());
	}

	@Override
	public void instantiateAllConstants() {
		// The list is sized for three entries, though only the two Boolean constants are added
		// here.
		constants = new ArrayList<Constant>(3);
		constants.add(BooleanConstant.of(true));
		constants.add(BooleanConstant.of(false));
	}

	@Override
	public boolean isBasic() {
		return true;
	}

	@Override
	public boolean isCompatibleWith(Type t) {
		return (t instanceof BooleanType);
	}

	@Override
	public boolean isWithin(Type t) {
		// Accepts any type t. mostGeneralThisOr likewise always returns this.
		return true;
	}

	@Override
	public ScalarType mostGeneralThisOr(ScalarType t) {
		return this;
	}

	@Override
	public void willBeUsedInSALVersionOf(Specification s) {
	}

	@Override
	protected void makeBottomedVersion() {
		// Must never be reached for a Boolean type.
		assert false;
	}

	@Override
	public Constant arbitraryValue() {
		return BooleanConstant.of(true);
	}

	@Override
	public void outputDefinitionAsSAL() throws SALException {
	}

}
