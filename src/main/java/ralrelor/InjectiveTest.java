/*
 * Builds a system predicate that a sequence variable is injective, written in SAL as the
 * injectivity context function applied to that variable.
 */
package ralrelor;

class InjectiveTest extends SystemPredicate {

	public static InjectiveTest on(Variable v) {
		assert v.type() instanceof SequenceType;
		return new InjectiveTest(v);
	}
	
	InjectiveTest(Variable f) {
		argument = VariableExpression.of(f);
	}
	
	@Override
	void outputInSAL() throws SALException {
		ContextFunction.ISINJECTIVE.outputCallInSALFor(argument.type());
		argument.outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
	}
	

}
