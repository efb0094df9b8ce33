package ralrelor;

/** SAL identity relations */
class RelIdentityContext extends Context {

	RelationType operandType;

	RelIdentityContext(Type t) {
		operandType = (RelationType) t;
	}

	@Override
	void outputStartOfCallInSAL() throws SALException {
		addToContextsUsed();
		beginCallOutput();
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
		export.line("%% The identity of R relates each element that R relates (each element");
		export.line("%% in its domain or range) to itself, and nothing else.  The identity of");
		export.line("%% the empty relation is therefore empty.");
		export.blankLine();
		export.line("\tidentity (rel : Relation) : Relation =");
		export.line("\t\tLAMBDA (p : Pair) : p.1 = p.2 AND");
		export.line("\t\t\t(EXISTS (z : X) : rel((p.1, z)) OR rel((z, p.1)));");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
