/*
 * A predicate relating a max or min expression to a tested value, written in SAL as the extreme's
 * relation call on the set argument and that value, not as a function result. Copying,
 * substitution and declarations pass through to both operands.
 */
package ralrelor;

class SetExtremePredicate extends PredicateTree {
	
	protected SetExtremePredicate(Expression s, Expression t) {
		// s must be a SetExtremeExpression.
		assert s instanceof SetExtremeExpression;
		theSet = (SetExtremeExpression)s;
		theTest = t;
	}
	
	//override
	protected PredicateTree negated() { return PredicateTree.isnt(this); }
	
	PredicateTree copied() {
		return new SetExtremePredicate(theSet.copied(), theTest.copied());
	}
	
	//not expected to be reached
	PredicateTree simplified(boolean restrictingGlobals) throws SALException {
		// Not expected to be reached: reaching it fails the assertion, or returns null when
		// assertions are off.
		assert false;
		return null;
	}
	
	void createEssentialDeclarations(Specification s) throws SALException {
		theSet.createEssentialDeclarations(s);
		theTest.createEssentialDeclarations(s);
	}
	
	void replaceVariable(Variable oldOne, Expression newOne) {
		theSet.replaceVariable(oldOne, newOne);
		theTest.replaceVariable(oldOne, newOne);
	}
	
	void outputInSAL() throws SALException {
		// The context is chosen by the set argument's type, not the member type the extreme
		// expression carries.
		theSet.contextCall().outputCallInSALFor(theSet.argument.type());
		theSet.argument.outputInSAL();
		Generator.SALSymbolFor.COMMA.output();
		theTest.outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
	}
	
	///// FIELDS
	
	private SetExtremeExpression theSet;
	private Expression theTest;
	
}
