/*
 * Parses and translates logical implication P => Q. The right operand is parsed through
 * parseIfAppliedUsing again, so a chain P => Q => R groups as P => (Q => R). Simplification folds
 * constant operands, and SAL output puts an operand in brackets when it is a conjunction,
 * disjunction or Xi predicate.
 */
package ralrelor;

class ImplicationPredicate extends PredicateTree {
	
	/* SYNTAX:
	 * ImplicationPredicate : OrPredicate [ '=>' ImplicationPredicate ]
	 */

	public static PredicateTree parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		return parseIfAppliedAfterUsing(OrPredicate.parseIfAppliedUsing(dictionary), dictionary);
	}
	public static PredicateTree parseIfAppliedAfterUsing(PredicateTree start, Dictionary dictionary) throws ZException {
		if (Parser.acceptedTokenWas(TokenFor.IMPLIES)) {
			return parseRightHandSideUsing(start, dictionary);
		}
		else return start;
	}
	public static PredicateTree parseRightHandSideUsing(PredicateTree l, Dictionary dictionary) throws ZException {
		return new ImplicationPredicate(l, parseIfAppliedUsing(dictionary));
	}
	
	private PredicateTree first; 	// LHS	(P)
	private PredicateTree second; 	// RHS	(Q)

	ImplicationPredicate(PredicateTree l, PredicateTree r) {
		first = l;
		second = r;
	}

	@Override
	public PredicateTree copied() {
		return new ImplicationPredicate(first.copied(), second.copied());
	}


	public PredicateTree negated() {
		return PredicateTree.both(first, second.negated()); // { ~(P -> Q) = (P ^ ~Q) }
	}
	
	@Override
	PredicateTree simplified(boolean restrictingGlobals) throws SALException {
		// Operands are simplified without restricting globals; the caller's flag is passed on only
		// when the whole implication reduces to Q or to not P.
		final boolean DONT_RESTRICT_GLOBALS = false;
		first = first.simplified(DONT_RESTRICT_GLOBALS);	// sub-tree
		if (first.isTrue()) return second.simplified(restrictingGlobals);	// (True -> Q) = Q
		// When P is false, Q is left unsimplified, because the result is True whatever Q is.
		if (first.isFalse()) return PredicateTree.WHICH_IS_TRUE;			// (False -> Q) = True
		second = second.simplified(DONT_RESTRICT_GLOBALS);					// sub-tree
		if (second.isTrue()) return PredicateTree.WHICH_IS_TRUE;			// (P -> True) = True
		if (second.isFalse()) return PredicateTree.isnt(first).simplified(restrictingGlobals); // (P -> False) = ~P
		return this;
	}

	@Override
	void replaceVariable(Variable oldOne, Expression newOne) {
		first.replaceVariable(oldOne, newOne);
		second.replaceVariable(oldOne, newOne);
	}
	
	@Override
	void createEssentialDeclarations(Specification s) throws SALException{
		first.createEssentialDeclarations(s);
		second.createEssentialDeclarations(s);
	}
	
	/**
	 * Any other predicate, including a nested implication, is written without brackets.
	 */
	static void outputSubPredicateInSAL(PredicateTree p) throws SALException {
		if ((p instanceof AndPredicate) || (p instanceof OrPredicate) || (p instanceof XiPredicate)) {
			p.outputInSALSurroundedByBrackets();
		}
		else p.outputInSAL();
	}

	@Override
	void outputInSAL() throws SALException {
		outputSubPredicateInSAL(first);
		Generator.SALSymbolFor.IMPLIES.output();
		outputSubPredicateInSAL(second);
	}
	
}
