/*
 * Parses an initialisation schema that names a state schema and gives predicates over its
 * variables. It is written to SAL as that predicate joined by AND with an equality for each local
 * variable.
 */
package ralrelor;

class InitSchema extends Schema {

	/* SYNTAX:	
	 * InitSchema ::= StateSchemaName [ LineBreak ] PredicateList
	 */
	
	static InitSchema parseDeclarationUsing(String called, TokenFor terminator, Dictionary dictionary) throws ZException {
		InitSchema i = new InitSchema();	
		dictionary.addEntry(called, i);
		dictionary.checkNextWord();
		Parser.nextTokenMustBe(TokenFor.SCHEMANAME);
		StateSchema state = StateSchema.parseInvocationUsing(dictionary);
		if (Parser.acceptedTokenWas(TokenFor.LINEBREAK)) {} // an optional line break is skipped
		i.parsePredicateUptoUsing(terminator, dictionary);
		state.makeVariablesOutOfScope();
		return i;
	}

	@Override
	public boolean hasNoPredicate() {
		return predicate().isTrue() && ! hasVariables();
	}

	@Override
	public void outputAsSAL() throws SALException{
		assert ! hasNoPredicate();
		if ( ! predicate().isTrue()) outputPredicateAsSAL();
		// first starts true only when no predicate was written, so AND precedes the first equality
		// exactly when a predicate has been output before it.
		boolean first = predicate().isTrue();
		for (LocalVariable v : variables()) { // all LocalVariables
			if (first)  {
				first = false;
			}
			else {
				AndPredicate.outputOperatorInSAL();
				Generator.outputNewLineInSAL();
			}
			ComparisonPredicate.equalsSomething(v).outputInSAL();
		}
	}
}
