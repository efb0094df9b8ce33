/*
 * Parses and translates the inverse of a function expression, typed as a relation whose pairs swap
 * the function's sides, so a function from A to B gives a relation from B to A. The same type
 * answers both the relation view and the set view.
 */
package ralrelor;

class InverseExpression extends Monadic implements RelationInterface, SetInterface {
	// The inverse of a function, giving a relation from its range to its domain

	static Expression parseOneUsing(Dictionary dictionary) throws ZException {
		Parser.accept(TokenFor.INVERSE);
		Expression e = parsePrefixIfAppliedUsing(dictionary);
		e.mustBeAFunctionExpression();
		return new InverseExpression(e);
	}
	
	public RelationType relation() {
		return (RelationType) type();
	}
	public PairType memberPair() {
		return relation().memberPair();
	}
	@Override
	public Type left() {
		return relation().left();
	}
	@Override
	public Type right() {
		return relation().right();
	}
	public SetType set() {
		return (SetType) type();
	}
	@Override
	public Type memberType() {
		return set().memberType();
	}


	private InverseExpression(Expression e) {
		argument = e;
		FunctionType f = (FunctionType) argument.type();
		assignType(RelationType.of(PairType.of(f.right(), f.left())));
	}

	private InverseExpression(InverseExpression e) {
		argument = e.argument;
		assignType(e.type());
	}

	@Override
	Expression simplified() throws SALException {
		
		// Only the argument is simplified; the inverse itself is never folded away.
		argument = argument.simplified();
		return this;
	}

	@Override
	Expression copied() {
		return new InverseExpression(this);
	}

	void createEssentialDeclarations(Specification s) throws SALException{
		argument.createEssentialDeclarations(s);
		// Declares the argument's function type, not this expression's relation type.
		argument.type().willBeUsedInSALVersionOf(s);
	}
	
	void outputInSAL() throws SALException {
		outputContextCallWithArgument(ContextFunction.INVERSE);
	}
}
