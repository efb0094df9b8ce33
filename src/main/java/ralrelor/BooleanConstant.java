/*
 * Models the two Boolean constants as shared instances. Because the constructor is private and
 * only these two instances exist, equality can compare references.
 */
package ralrelor;

class BooleanConstant extends Constant {

	private static final BooleanConstant TRUE_CONSTANT = new BooleanConstant(true);
	private static final BooleanConstant FALSE_CONSTANT = new BooleanConstant(false);

	static BooleanConstant of(Boolean b) {
		return (b ? TRUE_CONSTANT : FALSE_CONSTANT);
	}

	static BooleanConstant parse() throws ZException {
		assert Parser.nextTokenIsOneOf(TokenFor.TRUEVALUE, TokenFor.FALSEVALUE);
		// The assert only runs when assertions are enabled; without it, any token other than
		// TRUEVALUE yields FALSE.
		BooleanConstant t = (Parser.nextTokenIs(TokenFor.TRUEVALUE) ? TRUE_CONSTANT : FALSE_CONSTANT);
		Parser.acceptToken();
		return t;
	}

	@Override
	boolean isEqualTo(Constant c) {
		return this == c;
	}

	private boolean yes;

	private BooleanConstant(boolean b) {
		setType(BooleanType.PURE);
		yes = b;
	}

	@Override
	void outputDefinitionAsSAL() throws SALException {
		if (yes)
			Generator.outputWord("TRUE");
		else
			Generator.outputWord("FALSE");
	}

}
