/*
 * Parses and translates a relational image R (| S |): an expression followed by an image bracket
 * must be a relation, the bracketed set must match the relation's left type, and the result is a
 * set of the relation's right type. Simplification returns an empty set when either side is empty,
 * and SAL output is a call to the image context function followed by both operands.
 */
package ralrelor;

class ImageExpression extends Infix implements SetInterface {
	
	/* SYNTAX:
	 * ImageExpression : Expression {'(|' Expression '|)'}
	 */

	static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		Expression soFar = TupleExpression.parseIfAppliedUsing(dictionary);
		if (Parser.nextTokenIs(TokenFor.LEFTIMAGE)) {
			// This check comes before the bracket is consumed, so the cast to RelationInterface
			// below can hold.
			soFar.mustBeARelationExpression();
			Parser.accept(TokenFor.LEFTIMAGE);
			Expression p = Expression.parseUsing(dictionary);
			p.typeMustBeCompatibleWith(SetType.of(((RelationInterface) soFar).left()));
			Parser.accept(TokenFor.RIGHTIMAGE);
			return new ImageExpression(soFar, p);
		}
		else return soFar;
	}
	
	public SetType set() {
		return (SetType) type();
	}
	@Override
	public Type memberType() {
		return set().memberType();
	}

	ImageExpression(Expression f, Expression p) throws ZException { 
		// 'f' and 'p' are the left- and right-hand sides of the image expression
		lhs = f;
		rhs = p;
		assignType(SetType.of(((RelationInterface) f).right()));
	}
	
	ImageExpression(Infix i) {
		copyClassVariablesOf(i);
	}

	@Override
	Expression simplified() throws SALException {
		lhs = lhs.simplified(); // Expression
		rhs = rhs.simplified(); // Expression
		if ((lhs instanceof EmptyExpression) || (rhs instanceof EmptyExpression)) {
			// An empty relation or an empty set gives an empty image, typed as this expression's
			// set type.
			return EmptyExpression.of(type());
		}
		// otherwise the "overflow" tests will not work
		Generator.reportASALErrorUnless(!(lhs instanceof ConcatenationExpression),
				"I can't translate Image applied to a concatination as there is nowhere to put the overflow test");
		return this;
	}

	@Override
	Expression copied() {
		return new ImageExpression(this);
	}
	
	void createEssentialDeclarations(Specification s) throws SALException {
		lhs.createEssentialDeclarations(s);
		rhs.createEssentialDeclarations(s);
		lhs.type().willBeUsedInSALVersionOf(s);
	}

	@Override
	void outputInSAL() throws SALException {
		ContextFunction.IMAGE.outputCallInSALFor(lhs.type());
		outputArgumentsInSAL();
	}

}
