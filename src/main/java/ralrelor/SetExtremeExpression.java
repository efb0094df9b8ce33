/*
 * Represents Z max or min of a numeric set, typed as the set's member type. Parsing consumes the
 * MAX or MIN token and a prefix-level set argument whose members must be numbers. simplified()
 * evaluates constant sets and singleton bracketed sets directly; otherwise the expression remains,
 * and in SAL it appears only inside SetExtremePredicate, since outputInSAL here asserts false.
 */
package ralrelor;

class SetExtremeExpression extends Monadic implements NumericInterface {
	
	///// STATIC FACTORY METHOD
	
	//parses Max or Min followed by its set argument
	static Expression parseOneUsing(Dictionary dictionary) throws ZException {
		TokenFor t = Parser.acceptedToken();
		Expression a = Expression.parsePrefixIfAppliedUsing(dictionary);
		a.mustBeASetExpression();
		Parser.reportAnErrorUnless(
			((SetInterface)a).memberType() instanceof NumberType,
			"This should have been a number");
		// Any token other than MAX gives min.
		return new SetExtremeExpression(t == TokenFor.MAX, a);
	}
	
	///// OVERRIDDEN METHODS
		
	public ContextFunction contextCall() {
		if (isMax)
			return ContextFunction.SETMAX;
		else
			return ContextFunction.SETMIN;
	}
	
	//derived interface NumericInterface
	public NumberType number() { return (NumberType)type(); }
	public NumericConstant lowerBound() { return number().lowerBound(); }
	public NumericConstant upperBound() { return number().upperBound(); }
	public int lowestInteger() { return number().lowestInteger(); }
	public int highestInteger() { return number().highestInteger(); }
	
	SetExtremeExpression(boolean m, Expression a) {
		isMax = m;
		argument = a;
		// The result type is the member type, which parsing has checked to be a NumberType, so
		// number() can cast it.
		assignType(((SetInterface)a).memberType());
	}
	
	Expression simplified() throws SALException {
		argument = argument.simplified();
		if (argument instanceof EmptyExpression)
			Generator.reportASALError("Trying to find the " + (isMax? "max" : "min") + "imum of an empty set");
		if (argument instanceof ConstantExpression) {
			SetConstant c = SetConstant.from(argument);
			Constant goal = null;
			// A linear scan keeps the largest or smallest integer value: for {4,9,2} with max,
			// goal is 4, then 9, and 2 is skipped, giving 9.
			for (Constant e : c.elements())
				if (goal == null 
				|| (isMax && e.integerValue() > goal.integerValue())
				|| (!isMax && e.integerValue() < goal.integerValue()))
					goal = e;
			return ConstantExpression.of(goal);
		}
		if (argument instanceof BracketedExpression) {
			BracketedExpression a = (BracketedExpression)argument;
			// The maximum or minimum of a one-element set is that element.
			if (a.isSingleton())
				return a.onlyElement();
		}
		return this;
	}
	
	SetExtremeExpression copied() {
		return new SetExtremeExpression(isMax, argument.copied());
	}
		
	void createEssentialDeclarations(Specification s) throws SALException {
		argument.createEssentialDeclarations(s);
		argument.type().willBeUsedInSALVersionOf(s);
	}
	
	void outputInSAL() throws SALException {
		// Never written directly; SetExtremePredicate writes the set argument as a relation call
		// instead.
		assert false;
	}
	
	///// INSTANCE FIELDS
	
	private boolean isMax;
	
}
