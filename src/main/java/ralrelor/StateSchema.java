package ralrelor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The state schema of a specification: its variables (each <code>x</code>
 * with its twin <code>x'</code> after an operation) and its predicate, which
 * is the invariant.
 */
class StateSchema extends Schema {

	/*
	 * SYNTAX: StateSchema ::= [ Declaration { (LineBreak | ;) Declaration } ] [ where PredicateList ]
	 * Declaration ::= NewVariable { , NewVariable } : Type
	 */

	/**
	 * Parses the body of the state schema <B>called</B>, declaring its
	 * variables and the schema under its name and under its name primed
	 */
	static StateSchema parseDeclarationUsing(String called, TokenFor terminator, Dictionary dictionary)
			throws ZException {
		StateSchema s = new StateSchema();
		dictionary.addEntryWithPrime(called, s);
		dictionary.addEntry(called, s);	// the schema keeps the unprimed name
		if (!Parser.nextTokenIsOneOf(schemaSeparatorFor(terminator), terminator)) {
			do {
				Set<String> names = Variable.parseListOfNewOnesWithNoSuffixUsing(dictionary);
				Type t = Type.parseDeclarationUsing(dictionary);
				for (String n : names) {
					StateVariable before = new StateVariable(t);
					dictionary.addEntry(n, before);
					StateVariable after = new StateVariable(before);
					dictionary.addEntryWithPrime(n, after);
					s.nowIncludesVariables(before, after);
				}
				Parser.nextTokenMustBeOneOf(TokenFor.LINEBREAK, TokenFor.SEMICOLON,
						schemaSeparatorFor(terminator), terminator);
			} while (Parser.acceptedTokenWas(TokenFor.LINEBREAK) || Parser.acceptedTokenWas(TokenFor.SEMICOLON));
		}
		s.parsePredicateUptoUsing(terminator, dictionary);
		s.makeVariablesOutOfScope();
		return s;
	}

	/**
	 * Returns the state schema named next (with or without a prime)
	 */
	static StateSchema parseNameUsing(Dictionary dictionary) throws ZException {
		Schema s = parseSchemaNameUsing(dictionary);
		Parser.reportAnEarlierErrorUnless(s instanceof StateSchema, "This should be the name of the state schema");
		return (StateSchema) s;
	}

	/**
	 * Returns the state schema named next, after an optional \Delta or \Xi,
	 * bringing its variables into scope
	 */
	static StateSchema parseInvocationUsing(Dictionary dictionary) throws ZException {
		if (!Parser.acceptedTokenWas(TokenFor.DELTA))
			Parser.acceptedTokenWas(TokenFor.XI);
		StateSchema s = parseNameUsing(dictionary);
		s.setVariablesScope();
		return s;
	}

	/** The variables before an operation */
	private List<StateVariable> before = new ArrayList<StateVariable>();

	/** The variables after an operation, in the same order */
	private List<StateVariable> after = new ArrayList<StateVariable>();

	private Invariant invariant;

	StateSchema() {
		invariant = new Invariant();
	}

	/** A copy of <B>original</B>, sharing its variables and its invariant */
	StateSchema(StateSchema original) {
		before.addAll(original.before);
		after.addAll(original.after);
		invariant = original.invariant;
	}

	private void nowIncludesVariables(StateVariable unprimed, StateVariable primed) {
		before.add(unprimed);
		after.add(primed);
	}

	/** Adds the variable recording which event took place */
	void addEventVariable(EventVariable unprimed, EventVariable primed) {
		nowIncludesVariables(unprimed, primed);
	}

	Invariant invariant() {
		return invariant;
	}

	@Override
	boolean hasVariables() {
		return !before.isEmpty();
	}

	void setVariablesScope() {
		for (StateVariable v : before) v.setAsInScope();
		for (StateVariable v : after) v.setAsInScope();
	}

	void makeVariablesOutOfScope() {
		for (StateVariable v : before) v.setAsOutOfScope();
		for (StateVariable v : after) v.setAsOutOfScope();
	}

	/**
	 * Returns the tests that each variable of the Z state is unchanged
	 * (the event variable is not part of it)
	 */
	PredicateTree variableUnchangedTests() {
		PredicateTree p = null;
		for (int i = 0; i < before.size(); i++)
			if (!(before.get(i) instanceof EventVariable))
				p = PredicateTree.both(p, PredicateTree.equals(after.get(i), before.get(i)));
		return p;
	}

	/** Outputs the tests that the variables after an operation lie within their types */
	void outputStateVariableTypeTestsInSAL() throws SALException {
		for (StateVariable v : after) v.outputTypeTestInSAL();
	}

	/** Nothing: the variables are declared with those of the specification */
	@Override
	public void outputAsSAL() throws SALException {
	}
}
