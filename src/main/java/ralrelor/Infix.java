/*
 * Holds the two operands of binary expressions and gives them shared operand simplification,
 * copying, variable replacement, declaration and SAL argument output.
 */
package ralrelor;

abstract class Infix extends Expression {
	// used for Expressions that have a left- and a right-hand operand

	protected Expression lhs; // left-hand side
	protected Expression rhs; // right-hand side

	void simplifyOperands() throws SALException {
		lhs = lhs.simplified();
		rhs = rhs.simplified();
	}

	void copyClassVariablesOf(Infix i) {
		lhs = i.lhs.copied();
		rhs = i.rhs.copied();
		assignType(i.type());
	}

	@Override
	Expression replaceVariable(Variable oldOne, Expression newOne) {
		// Replacement rewrites the operands in place and returns this same node.
		lhs = lhs.replaceVariable(oldOne, newOne);
		rhs = rhs.replaceVariable(oldOne, newOne);
		return this;
	}

	@Override
	void createEssentialDeclarations(Specification s) throws SALException {
		lhs.createEssentialDeclarations(s);
		rhs.createEssentialDeclarations(s);
		type().willBeUsedInSALVersionOf(s);
	}

	void outputArgumentsInSAL() throws SALException {
		// Writes 'lhs, rhs)' with only a closing bracket, so the opening bracket must already have
		// been written, as the context call does in outputContextCallWithArguments.
		lhs.outputInSAL();
		Generator.SALSymbolFor.COMMA.output();
		rhs.outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
	}
	
	void outputContextCallWithArguments(ContextFunction contextFunction) throws SALException {
		contextFunction.outputCallInSALFor(type());
		outputArgumentsInSAL();
	}

}
