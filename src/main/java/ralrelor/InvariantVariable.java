package ralrelor;

class InvariantVariable extends Variable { // boolean variable holding the result of an invariant test

	InvariantVariable() {
		setType(BooleanType.PURE);
	}
	
	/**
	 * This variable is declared through Invariant's own output, so conversion adds nothing here.
	 */
	public void convertToSAL(Specification s) throws SALException {}

}
