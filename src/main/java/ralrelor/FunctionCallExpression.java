/*
 * Represents applying a function expression to an argument, as f(x). While parsing, the argument's
 * type is checked against the function's domain. The result type is the function's range, and the
 * numeric accessors read that type as a NumberType.
 */
package ralrelor;

/**
 * The application of a function to an argument, <code>f(x)</code>.
 * <p>
 * In SAL a function is a SAL function, so it is applied directly.
 */
class FunctionCallExpression extends Infix implements NumericInterface {

	/*
	 * SYNTAX: FunctionCallExpression ::= Variable PrefixExpression
	 */
	static Expression parseAfterUsing(VariableExpression function, Dictionary dictionary) throws ZException {
		Expression argument = parsePrefixIfAppliedUsing(dictionary);
		// left() is the domain of the function, so f : X -+> Y accepts only an argument compatible
		// with X.
		argument.typeMustBeCompatibleWith(function.left());
		return new FunctionCallExpression(function, argument);
	}

	static Expression of(Expression function, Expression argument) {
		return new FunctionCallExpression(function, argument);
	}

	@Override
	public NumberType number() {
		// The cast succeeds only when the function's range is a NumberType, so the numeric
		// accessors hold only for numeric results.
		return (NumberType) type();
	}

	@Override
	public NumericConstant lowerBound() {
		return number().lowerBound();
	}

	@Override
	public NumericConstant upperBound() {
		return number().upperBound();
	}

	@Override
	public int lowestInteger() {
		return number().lowestInteger();
	}

	@Override
	public int highestInteger() {
		return number().highestInteger();
	}

	private FunctionCallExpression(Expression function, Expression argument) {
		lhs = function;
		rhs = argument;
		// The type is the plain range, not its bottomed version, even though the SAL function
		// returns values of the bottomed type.
		assignType(((RelationInterface) function).right());
	}

	private FunctionCallExpression(FunctionCallExpression f) {
		copyClassVariablesOf(f);
	}

	@Override
	Expression simplified() throws SALException {
		simplifyOperands();
		return this;
	}

	@Override
	Expression copied() {
		return new FunctionCallExpression(this);
	}

	@Override
	void outputInSAL() throws SALException {
		// The SAL text is a direct application, as in f(x).
		lhs.outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputOpeningWithNoSpaceBefore();
		rhs.outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
	}
}
