/*
 * Parses and represents a Z subset or subset-or-equal comparison between two set expressions, then
 * simplifies it and writes it as a SAL context call. Parsing reads a left expression first and,
 * when a SUBSET or SUBSETEQ token follows, reads the right side; otherwise the left expression is
 * handed to membership parsing. simplified() folds comparisons involving subranges, empty sets and
 * literal sets into other predicates, falling back to this node. outputInSAL writes a subset or
 * proper-subset call on (smaller, bigger).
 */
package ralrelor;

import java.util.EnumSet;

class SetComparisonPredicate extends PredicateTree {
	
	static final EnumSet<TokenFor> OPERATORS = EnumSet.of(TokenFor.SUBSET, TokenFor.SUBSETEQ);
	
	protected static PredicateTree parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		Expression l = Expression.parseUsing(dictionary);
		// Without a comparison operator, the already-parsed expression goes to membership parsing
		// so it is not read twice.
		if (Parser.nextTokenIsOneOf(OPERATORS))
			return parseApplicationAfterExpressionUsing(l, dictionary);
		else
			return MembershipPredicate.parseIfAppliedAfterExpressionUsing(l, dictionary);
	}
	
	protected static PredicateTree parseApplicationAfterExpressionUsing(Expression l, Dictionary dictionary) throws ZException {
		Parser.reportAnEarlierErrorUnless(l.isASet(), "this can only be applied to a set");
		// The token is inspected before acceptToken consumes it; OPERATORS holds only SUBSET
		// besides SUBSETEQ, so false means proper subset.
		boolean subseteq = Parser.nextToken() == TokenFor.SUBSETEQ;
		Parser.acceptToken();
		Expression r = Expression.parseUsing(dictionary);
		// Empty against empty: subset-or-equal holds and proper subset fails, which is exactly the
		// value of subseteq.
		if (l instanceof EmptyExpression && r instanceof EmptyExpression)
			return SimplePredicate.of(subseteq);
		// The types are compared only when neither side is the untyped empty set.
		if (!(l instanceof EmptyExpression) && !(r instanceof EmptyExpression))
			r.typeMustBeCompatibleWith(l.type());
		Parser.reportAnErrorIf(
			l.type().isFunction() || r.type().isFunction(),
			"Sam hasn't written a SUBSET or SUBSETEQ for functions yet");
		return new SetComparisonPredicate(l, subseteq, r);
	}
	
	SetComparisonPredicate(Expression l, boolean subseteq, Expression r) {
		smaller = l;
		bigger = r;
		includingEquality = subseteq;
	}
	
	@Override PredicateTree copied() {
		return new SetComparisonPredicate(smaller.copied(), includingEquality, bigger.copied());
	}
	
	@Override protected PredicateTree negated() { return PredicateTree.isnt(this); }
	
	@Override PredicateTree simplified(boolean restrictingGlobals) throws SALException {
		// Two subranges are tested before either operand is simplified.
		if (smaller instanceof SubrangeExpression && bigger instanceof SubrangeExpression) {
			if (includingEquality)
				return ((SubrangeExpression)smaller).testIsSubsetOfOrEqualTo(bigger).simplified(restrictingGlobals);
			else
				return ((SubrangeExpression)smaller).testIsSubsetOf(bigger).simplified(restrictingGlobals);
		}
		smaller = smaller.simplified();
		bigger = bigger.simplified();
		// An empty right side: A subset-or-equal to empty holds only if A is empty itself, and
		// nothing is a proper subset of empty.
		if (bigger instanceof EmptyExpression) {
			if (includingEquality)
				return SimplePredicate.of(smaller instanceof EmptyExpression);
			else
				return PredicateTree.WHICH_IS_FALSE;
		}
		if (smaller instanceof EmptyExpression)
			return SimplePredicate.of(includingEquality);
		// When both sides are literal sets, the test is delegated to the smaller side's subset
		// method and the resulting predicate is simplified again.
		if ((smaller instanceof BracketedExpression || smaller instanceof ConstantExpression)
		&& (bigger instanceof BracketedExpression || bigger instanceof ConstantExpression)) {
			if (includingEquality)
				return ((ExplicitSetExpression)smaller).testIsSubsetOfOrEqualTo(bigger).simplified(restrictingGlobals);
			else
				return ((ExplicitSetExpression)smaller).testIsSubsetOf(bigger).simplified(restrictingGlobals);
		}
		// Comparisons not folded above stay as this node once the literal set types are checked.
		Expression.checkLiteralSetTypes(smaller, bigger, "Set comparison");
		return this;
	}
	
	void replaceVariable(Variable oldOne, Expression newOne) {
		smaller.replaceVariable(oldOne, newOne);
		bigger.replaceVariable(oldOne, newOne);
	}
	
	void createEssentialDeclarations(Specification s) throws SALException {
		//any implied declarations must be generated here
		smaller.createEssentialDeclarations(s);
		bigger.createEssentialDeclarations(s);
	}
	
	void outputInSAL() throws SALException {
		// The SAL function is chosen from the bigger set's type; the two operands follow, and the
		// closing bracket ends the call.
		if (includingEquality)
			ContextFunction.ISSUBSET.outputCallInSALFor(bigger.type());
		else
			ContextFunction.ISPROPERSUBSET.outputCallInSALFor(bigger.type());
		smaller.outputInSAL();
		Generator.SALSymbolFor.COMMA.output();
		bigger.outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
	}

	////////// FIELDS
	private Expression smaller;
	/**
	 * The right operand of the comparison; smaller above it is the left.
	 */
	private Expression bigger;
	/**
	 * True for SUBSETEQ, false for SUBSET.
	 */
	boolean includingEquality;

}
