/*
 * Parses dom or ran applied to a relation and builds a node whose type is the set of the
 * relation's left or right side. An empty relation becomes the empty set at parse time, and
 * simplification folds constant relations and sequences into constants. Otherwise the node is
 * written as a call of the DOMAIN or RANGE context function.
 */
package ralrelor;

/**
 * The domain or the range of a relation, <code>\dom r</code> or <code>\ran r</code>.
 */
class FunctionSideExpression extends Monadic implements SetInterface {

	/*
	 * SYNTAX: FunctionSideExpression ::= ( \dom | \ran ) PrefixExpression
	 */
	static Expression parseOneUsing(Dictionary dictionary) throws ZException {
		// Any accepted token other than DOM, which is ran here, gives the range.
		boolean isDomain = Parser.acceptedToken() == TokenFor.DOM;
		Expression r = parsePrefixIfAppliedUsing(dictionary);
		r.mustBeARelationExpression();
		// The dom or ran of the empty relation is the empty set straight away, and no node is
		// built.
		if (r instanceof EmptyExpression) return EmptyExpression.of(SetType.EMPTY_SET);
		return new FunctionSideExpression(isDomain, r);
	}

	/** True for the domain, false for the range */
	private boolean isDomain;

	public SetType set() {
		return (SetType) type();
	}

	public Type memberType() {
		return set().memberType();
	}

	private FunctionSideExpression(boolean domain, Expression r) {
		isDomain = domain;
		argument = r;
		RelationInterface relation = (RelationInterface) r;
		// For example, the domain of a relation X <-> Y has the type of a set of X.
		assignType(SetType.of(isDomain ? relation.left() : relation.right()));
	}

	@Override
	Expression simplified() throws SALException {
		argument = argument.simplified();
		if (argument instanceof EmptyExpression) return EmptyExpression.of(type());
		if (argument instanceof ConstantExpression) {
			// A constant sequence is folded through SequenceConstant, and every other constant
			// relation through SetConstant.
			if (argument.isASequence()) return ConstantExpression.of(SequenceConstant.from(argument).side(isDomain));
			return ConstantExpression.of(SetConstant.from(argument).side(isDomain));
		}
		return this;
	}

	@Override
	Expression copied() {
		return new FunctionSideExpression(isDomain, argument.copied());
	}

	@Override
	void createEssentialDeclarations(Specification s) throws SALException {
		argument.createEssentialDeclarations(s);
		// The relation's type is marked for use, so the SAL types the context call names are
		// declared.
		argument.type().willBeUsedInSALVersionOf(s);
	}

	@Override
	void outputInSAL() throws SALException {
		outputContextCallWithArgument(isDomain ? ContextFunction.DOMAIN : ContextFunction.RANGE);
	}
}
