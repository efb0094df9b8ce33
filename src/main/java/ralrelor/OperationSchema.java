/*
 * Parses and outputs an operation schema tied to a state schema. Parsing registers the schema in
 * the dictionary, reads declaration lines (state schema inclusions, Xi inclusions that also set a
 * flag, and new local variables) up to a separator, then parses the predicate, and finally takes
 * the state and local variables out of scope. SAL output writes a guarded command: the schema's
 * predicate joined by AND with the unchanged-state tests under Xi and with the state invariant,
 * then an arrow followed by type tests for the state and local variables.
 */
package ralrelor;

import java.util.HashSet;
import java.util.Set;

class OperationSchema extends Schema {
	
	// Public factory methods
	
	public static OperationSchema newOneCalled(String name, StateSchema state, PredicateList predicate)  {
		OperationSchema o = new OperationSchema(state, predicate);
		o.setIdentifier(name);
		return o;
	}
	
	public static OperationSchema parseDeclarationUsing(
			StateSchema state, String schemaCalled, TokenFor terminator, Dictionary dictionary)
				throws ZException  {
		OperationSchema newOne = new OperationSchema(state);
		// The schema is already in the dictionary while its declarations and predicate are parsed.
		dictionary.addEntry(schemaCalled, newOne);
		Set<LocalVariable> localVariables = new HashSet<>();
		// An empty declaration part goes straight to the predicate; otherwise each pass reads one
		// declaration, and the loop continues only after a line break or semicolon.
		if (!Parser.nextTokenIs(schemaSeparatorFor(terminator)))  {
			do  {
				dictionary.checkNextWord();
				switch (Parser.nextToken())  {
				case DELTA:
				case SCHEMANAME:
					 StateSchema.parseInvocationUsing(dictionary);
					 break;
				case XI:
					 newOne.setXi();
					 StateSchema.parseInvocationUsing(dictionary);
					 break;
				case NEWWORD:
				case VARIABLE:  {
					 // Every name in the list gets a local variable of the single type that
					 // follows; they are collected so they can be taken out of scope after the
					 // predicate.
					 Set<String> names = Variable.parseListOfNewOnesUsing(dictionary);
					 Set<LocalVariable> variables = 
						 LocalVariable.newOnesCalled(
							 schemaCalled, names, Type.parseDeclarationUsing(dictionary), dictionary);
					 newOne.includesVariables(variables);
					 localVariables.addAll(variables);
					 break;
				}
				default:
					Parser.nextTokenMustBeOneOf(
						TokenFor.DELTA, TokenFor.XI, TokenFor.NEWWORD, TokenFor.SCHEMANAME, 
						schemaSeparatorFor(terminator), terminator);
				}
				// After each declaration the next token must end the line or the whole declaration
				// part.
				Parser.nextTokenMustBeOneOf(
					TokenFor.LINEBREAK, TokenFor.SEMICOLON, schemaSeparatorFor(terminator), terminator);
			} while (Parser.acceptedTokenWas(TokenFor.LINEBREAK)
					|| Parser.acceptedTokenWas(TokenFor.SEMICOLON));
		}
		newOne.parsePredicateUptoUsing(terminator, dictionary);
		// Scope is closed only after the predicate, so the predicate can refer to the state and
		// local variables.
		state.makeVariablesOutOfScope();
		for (LocalVariable v : localVariables)
			v.setAsOutOfScope();
		return newOne;
	}
	
	public static OperationSchema parseIdentifierUsing(Dictionary dictionary) 
			throws ZException  {
		Schema o = parseSchemaNameUsing(dictionary);
		Parser.reportAnErrorUnless(o instanceof OperationSchema, 
			"Only an operation schema can be used here");
		Parser.acceptToken();
		return (OperationSchema)o;
	}

	// Public methods
	
	public final void setState(StateSchema s)  {
		stateSchema = s;
	}
	
	// Implementation
	
	private StateSchema stateSchema=null;
	private boolean xi = false;
	
	private void setXi()  {
		xi = true;
	}
	
	private OperationSchema(StateSchema s)  {
		setState(s);
	}

	private OperationSchema(StateSchema s, PredicateList p)  {
		setState(s);
		if (p!=null)
			setPredicate(p);
	}

	private void outputVariableTypeTestsInSAL(
			) throws SALException {
		if (!hasVariables())
			return;
		for (LocalVariable v : variables())  {
			v.outputTypeTestInSAL();
		}
	}
	
	// Implementation of Schema
	
	@Override
	public void outputAsSAL(
			) throws SALException {
		outputIdentifierInSAL();
		Generator.outputWord(":");  Generator.outputNewLineInSAL();
		// Margins rise twice for the guard, fall once for the arrow, rise once for the action and
		// fall twice at the end, so they return to where they started.
		Generator.increaseMarginOnSALOutput();
		Generator.increaseMarginOnSALOutput();
		outputPredicateAsSAL();
		// An AND is written only when an unchanged-state test or an invariant test follows the
		// predicate.
		AndPredicate.outputOperatorInSALIf(
			xi && stateSchema.hasVariables() || stateSchema.invariant().hasTest());
		if (xi && stateSchema.hasVariables())  {
			stateSchema.variableUnchangedTests().outputInSAL();
			AndPredicate.outputOperatorInSALIf(stateSchema.invariant().hasTest());
		}
		stateSchema.invariant().outputTestInSAL();
		Generator.outputNewLineInSAL();
		Generator.decreaseMarginOnSALOutput();
		Generator.outputWord("-->");  Generator.outputNewLineInSAL();
		Generator.increaseMarginOnSALOutput();
		stateSchema.outputStateVariableTypeTestsInSAL();
		outputVariableTypeTestsInSAL();
		Generator.outputNewLineInSAL();
		Generator.decreaseMarginOnSALOutput();   Generator.decreaseMarginOnSALOutput();
	}
}
