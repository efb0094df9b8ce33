package ralrelor;

/**
 * A class representing a test that a variable is a valid sequence
 */
class ValidTest extends SystemPredicate {
    
    /**
     * Returns a ValidTest for a sequence variable <EM>v</EM>
     */
    public static ValidTest on(Variable v) {
	// Only a variable of sequence type may be tested. The output is the VALID call for that type,
	// then the variable, then a closing bracket.
	assert v.type() instanceof SequenceType;
	return new ValidTest(v);
    }
    
    /**
     * Creates a ValidTest for the variable <EM>f</EM>
     */
    ValidTest(Variable f) {
	argument = VariableExpression.of(f);
    }

    @Override
    void outputInSAL() throws SALException {
	ContextFunction.VALID.outputCallInSALFor(argument.type());
	argument.outputInSAL();
	Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }

}
