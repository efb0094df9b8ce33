package ralrelor;

import java.util.List;

public class Invariant {

	public static void outputDefinition(List<StateSchema> stateSchemas) throws SALException {
		// The first pass counts the schemas that have a test, so the last one written can leave
		// out its semicolon. With three tests, the first two end with ';' and the third has none.
		int last = 0;
		for (StateSchema s : stateSchemas) {
			if (s.invariant().hasTest()) {
				last += 1;
			}
		}
		Generator.increaseMarginOnSALOutput();
		Generator.outputWord("DEFINITION");
		Generator.outputNewLineInSAL();
		// Primes are suppressed only while the definitions are written, and reinstated afterwards.
		Generator.suppressPrimes();
		int count = 0;
		for (StateSchema s : stateSchemas) {
			if (s.invariant().hasTest()) {
				count += 1;
				s.invariant().outputDefinitionInSAL(count != last);
			}
		}
		Generator.reinstatePrimes();
		Generator.decreaseMarginOnSALOutput();
	}
	
	private PredicateList predicate;			// general predicate
	private PredicateTree invariantTest; 		// expression for safety test (the definition)
	private InvariantVariable invariantVariable;// variable
	private String simpleIdentifier;
	
	public Invariant() {
		predicate = new PredicateList();
		invariantTest = null;
		invariantVariable = null;
		simpleIdentifier = "invariant";
	}
	
	public void renameAs(String newName) {
		simpleIdentifier = newName;
	}

	void predicateNowIncludes(PredicateTree p) {
		predicate.nowIncludes(p);
	}
	void predicateNowIncludes(PredicateList p) {
		predicate.nowIncludes(p);
	}

	
	public boolean hasTest() {
		return invariantTest != null;
	}

	public void outputTestInSAL() throws SALException {
		// This does nothing until outputVariableDeclarationInSAL has created the test.
		if (invariantTest == null) return;
		invariantTest.outputInSAL();
	}

	void outputVariableDeclarationInSAL() throws SALException {
		// With a true predicate no variable or test is created, so hasTest stays false and the
		// schema is left out of the definition.
		if (predicate.isTrue()) return;
		/*
invariant': BOOLEAN;
		 */
		Generator.increaseMarginOnSALOutput();
		invariantVariable = new InvariantVariable();
		invariantVariable.setIdentifier(ArtificialIdentifier.ofPrimed(simpleIdentifier));
		invariantVariable.outputDeclarationAsSAL();
		invariantTest = SimplePredicate.from(invariantVariable);
		Generator.decreaseMarginOnSALOutput();
	}

	/**
	 * This requires that outputVariableDeclarationInSAL already created the variable, because
	 * invariantVariable is null before that.
	 */
	void outputDefinitionInSAL(boolean needsSemicolon) throws SALException {
		/*
invariant' = (
    condition AND
    condition );
		 */
		Generator.increaseMarginOnSALOutput();
		invariantVariable.outputUseAsSAL();
		Generator.SALSymbolFor.EQUALS.output();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
		// A single condition stays on the opening line. More conditions start on a new line with
		// an extra margin.
		if (predicate.noOfConditions() == 1) { // all on 1 line
			predicate.outputInSAL();
			Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
			if (needsSemicolon) Generator.SALSymbolFor.SEMICOLON.output();
			Generator.outputNewLineInSAL();
		}
		else {
			Generator.outputNewLineInSAL();
			Generator.increaseMarginOnSALOutput();
			predicate.outputInSAL();
			Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
			if (needsSemicolon) Generator.SALSymbolFor.SEMICOLON.output();
			Generator.outputNewLineInSAL();
			Generator.decreaseMarginOnSALOutput();
		}
		Generator.decreaseMarginOnSALOutput();
	}


}
