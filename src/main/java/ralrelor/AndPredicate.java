/*
 * Parses, simplifies, negates and writes out a conjunction of two predicate trees. Parsing
 * recurses to the right, so a chain of conjunctions nests in its right operand. Simplification may
 * return one operand, or a constant operand, in place of the node. Negation produces a disjunction
 * of the negated operands. SAL output brackets operands that are implications or disjunctions.
 */
package ralrelor;

class AndPredicate extends PredicateTree {

	private PredicateTree lhs, rhs;

	/**
	 * Reads a negation-level predicate first and only builds a conjunction if an AND token
	 * follows, so "a AND b AND c" becomes And(a, And(b, c)).
	 */
	public static PredicateTree parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		PredicateTree soFar = NegatePredicate.parseIfAppliedUsing(dictionary);
		if (Parser.acceptedTokenWas(TokenFor.LOGICALAND))
			return parseRightHandSideUsing(soFar, dictionary);
		return soFar;
	}

	protected static PredicateTree parseRightHandSideUsing(PredicateTree p, Dictionary dictionary)
			throws ZException {
		return new AndPredicate(p, parseIfAppliedUsing(dictionary));
	}

	/**
	 * Implication and disjunction operands are bracketed so that their own operators stay grouped
	 * inside the AND; every other predicate is printed bare.
	 */
	protected static void outputSubPredicateInSAL(PredicateTree p) throws SALException {
		if ((p instanceof ImplicationPredicate) || (p instanceof OrPredicate))
			p.outputInSALSurroundedByBrackets();
		else
			p.outputInSAL();
	}

	public static void outputOperatorInSAL() throws SALException {
		Generator.outputWord("AND");
	}

	/**
	 * Unlike outputOperatorInSAL, this also ends the line after AND, and prints nothing at all
	 * when necessary is false.
	 */
	public static void outputOperatorInSALIf(boolean necessary) throws SALException {
		if (!necessary)
			return;
		Generator.outputWord("AND");
		Generator.outputNewLineInSAL();
	}

	public PredicateTree lhs() {
		return lhs;
	}

	public PredicateTree rhs() {
		return rhs;
	}

	public AndPredicate(PredicateTree l, PredicateTree r) {
		lhs = l;
		rhs = r;
	}

	@Override
	public PredicateTree copied() {
		return new AndPredicate(lhs.copied(), rhs.copied());
	}

	@Override
	protected PredicateTree negated() {
		// De Morgan's law: NOT(a AND b) is built as (NOT a) OR (NOT b).
		return PredicateTree.either(lhs.negated(), rhs.negated());
	}

	@Override
	PredicateTree simplified(boolean restrictingGlobals) throws SALException {
		// Reassigns the fields, so the node is changed in place. If the simplified lhs is false it
		// is returned at once and rhs is never simplified.
		lhs = lhs.simplified(restrictingGlobals);
		if (lhs.isTrue())
			return rhs.simplified(restrictingGlobals);
		if (lhs.isFalse())
			return lhs;
		rhs = rhs.simplified(restrictingGlobals);
		if (rhs.isTrue())
			return lhs;
		if (rhs.isFalse())
			return rhs;
		return this;
	}

	@Override
	void replaceVariable(Variable oldOne, Expression newOne) {
		lhs.replaceVariable(oldOne, newOne);
		rhs.replaceVariable(oldOne, newOne);
	}

	@Override
	void createEssentialDeclarations(Specification s) throws SALException {
		lhs.createEssentialDeclarations(s);
		rhs.createEssentialDeclarations(s);
	}

	@Override
	void outputInSAL() throws SALException {
		outputSubPredicateInSAL(lhs);
		outputOperatorInSAL();
		outputSubPredicateInSAL(rhs);
	}

}
