package ralrelor;

/**
 * A variable declared in the state schema. In SAL it is a local variable of
 * the module; its twin after an operation (<code>x'</code>) is not declared
 * but is tested against its type after each operation.
 */
class StateVariable extends Variable {

	/** The variable before an operation */
	StateVariable(Type t) {
		setType(t);
	}

	/** The twin of <B>original</B> after an operation */
	StateVariable(StateVariable original) {
		setType(original.type());
		setSortOfVariableToBe(UsedFor.LOCAL_AFTER_OPERATION);
	}

	/** The test on the type goes into the invariant once, for the variable before */
	@Override
	public void convertToSAL(Specification s) throws SALException {
		type().willBeUsedInSALVersionOf(s);
		if (!variableIs(UsedFor.LOCAL_AFTER_OPERATION))
			s.invariantNowIncludesPredicate(type().checkOnVariable(this));
	}
}
