package ralrelor;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * The type of a Z function <code>X &#8696; Y</code> and of the other arrows.
 * <p>
 * In SAL a function is a total function <code>[X -> YB]</code>, where
 * <code>YB</code> extends the range with a bottom value meaning undefined.
 * The kind of arrow becomes a test in the invariant.
 */
class FunctionType extends RelationType {

	static final EnumSet<TokenFor> TOKENS = EnumSet.of(TokenFor.PARTIALFUNCTION, TokenFor.TOTALFUNCTION,
			TokenFor.PARTIALINJ, TokenFor.TOTALINJ, TokenFor.PARTIALSUR, TokenFor.TOTALSUR, TokenFor.BIJECTION);

	private static final EnumMap<TokenFor, ContextFunction> TESTS = new EnumMap<TokenFor, ContextFunction>(TokenFor.class);

	static {
		TESTS.put(TokenFor.PARTIALFUNCTION, ContextFunction.ISPARTIAL);
		TESTS.put(TokenFor.TOTALFUNCTION, ContextFunction.ISTOTAL);
		TESTS.put(TokenFor.PARTIALINJ, ContextFunction.ISPARTIALINJ);
		TESTS.put(TokenFor.TOTALINJ, ContextFunction.ISTOTALINJ);
		TESTS.put(TokenFor.PARTIALSUR, ContextFunction.ISPARTIALSURJ);
		TESTS.put(TokenFor.TOTALSUR, ContextFunction.ISTOTALSURJ);
		TESTS.put(TokenFor.BIJECTION, ContextFunction.ISBIJECTIVE);
	}

	static Type of(Type from, TokenFor arrow, Type to) throws ZException {
		Parser.reportAVersionProblemIf(from instanceof SetType || to instanceof SetType, "functions of sets");
		to.withBottom();
		FunctionType f = new FunctionType(PairType.of(from, to));
		f.test = TESTS.get(arrow);
		return f;
	}

	/** The test in the invariant for the kind of arrow */
	private ContextFunction test;

	private FunctionType(PairType m) {
		super(m);
	}

	protected FunctionType() {
		super();
	}

	/** A function from the natural numbers, as a sequence is */
	protected FunctionType(ScalarType element) {
		super(PairType.of(NumberType.NATURAL, element));
	}

	@Override
	public void willBeUsedInSALVersionOf(Specification s) {
		if (hasIdentifier()) mustBeDeclaredInSALVersionOf(s);
		else markAsToBeUsedInSALVersionOf(s);
		left().willBeUsedInSALVersionOf(s);
		left().mustBeDeclaredInSALVersionOf(s);
		right().theBottomedVersion().willBeUsedInSALVersionOf(s);
		right().theBottomedVersion().mustBeDeclaredInSALVersionOf(s);
	}

	@Override
	public PredicateTree checkOnVariable(Variable v) throws SALException {
		return new KindTest(v, test);
	}

	@Override
	public void outputDefinitionAsSAL() throws SALException {
		Generator.SALSymbolFor.SQUAREBRACKETS.outputOpening();
		left().outputUseAsSAL();
		Generator.SALSymbolFor.FUNCTION.output();
		right().theBottomedVersion().outputUseAsSAL();
		Generator.SALSymbolFor.SQUAREBRACKETS.outputClosing();
	}

	/**
	 * A test that a variable is a function of the kind its arrow declares
	 */
	private static class KindTest extends SystemPredicate {

		private ContextFunction kind;

		KindTest(Variable f, ContextFunction k) {
			argument = VariableExpression.of(f);
			kind = k;
		}

		@Override
		void outputInSAL() throws SALException {
			kind.outputCallInSALFor(argument.type());
			argument.outputInSAL();
			Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
		}
	}

}
