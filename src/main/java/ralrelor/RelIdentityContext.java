/*
 * Writes the SAL context that gives the identity relation on the element type of a homogeneous
 * relation, and the call that passes that type as the context's only parameter X.
 */
package ralrelor;

/** SAL identity relations */
class RelIdentityContext extends Context {

	RelationType operandType;

	RelIdentityContext(Type t) {
		// Throws ClassCastException unless the type given is a relation type.
		operandType = (RelationType) t;
	}

	@Override
	void outputStartOfCallInSAL() throws SALException {
		addToContextsUsed();
		beginCallOutput();
		// Only the left side is passed, because the context takes a single type X for both sides
		// of the relation.
		operandType.left().outputUseAsSAL();
		outputEndOfSALContextCall();
	}

	@Override
	void createContextFile(Exporter export) throws SALException {
		export.line("relidentity{X : TYPE; } : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The identity context for a homogeneous relation R : X <-> X, modelled");
		export.line("%% as a set of pairs as in the relation context.");
		export.blankLine();
		export.line("%% Local types - do not export; for internal use within this context only.");
		export.blankLine();
		export.line("\tPair : TYPE = [X, X];");
		export.line("\tRelation : TYPE = [[X, X] -> BOOLEAN];\t%% set{Pair;}!Set");
		export.blankLine();
		export.line("%% The identity of R relates each element of X to itself, and nothing");
		export.line("%% else, whatever R relates: R gives only the type X.  The identity of");
		export.line("%% the empty relation is therefore the identity on X.");
		export.blankLine();
		export.line("\tidentity (rel : Relation) : Relation =");
		// The result ignores rel entirely. It depends only on X, so every relation of the same
		// type yields the same identity.
		export.line("\t\tLAMBDA (p : Pair) : p.1 = p.2;");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
