/*
 * Wraps a predicate tree so it can be used wherever an Expression is expected. Copying, variable
 * replacement and declarations are passed on to that tree.
 */
package ralrelor;

class BooleanExpression extends Expression {

	static BooleanExpression of(PredicateTree p) {
		return new BooleanExpression(p);
	}

	static BooleanExpression parseFromSchemaName(Dictionary dictionary) throws ZException {
		return new BooleanExpression(((Schema) dictionary.entryForAcceptedWord()).predicateAsTree());
	}

	/**
	 * Throws ClassCastException if e is not a BooleanExpression.
	 */
	static PredicateTree asPredicate(Expression e) {
		return ((BooleanExpression) e).predicate;
	}

	private PredicateTree predicate;

	private BooleanExpression(PredicateTree p) {
		predicate = p;
		assignType(BooleanType.PURE);
	}

	@Override
	Expression simplified() throws SALException {
		// Simplifies with restrictingGlobals false. A predicate that comes out simple is turned
		// back into a plain expression.
		predicate = predicate.simplified(false);
		if (predicate.isSimple())
			return SimplePredicate.asExpression(predicate);
		return this;
	}

	@Override
	Expression replaceVariable(Variable oldOne, Expression newOne) {
		// Changes the wrapped predicate in place and returns this same node.
		predicate.replaceVariable(oldOne, newOne);
		return this;
	}

	@Override
	Expression copied() {
		return new BooleanExpression(predicate.copied());
	}

	@Override
	void createEssentialDeclarations(Specification s) throws SALException {
		predicate.createEssentialDeclarations(s);
	}

	@Override
	void outputInSAL() throws SALException {
		predicate.outputInSAL();
	}

}
