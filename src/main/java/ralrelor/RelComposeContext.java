/*
 * Writes the SAL context that composes two relations, and the header that instantiates it at a
 * call. Relations here are plain sets of pairs, so the header passes three type arguments and no
 * bottom values, following relcompose{X, Y, Z : TYPE; }.
 */
package ralrelor;

/** SAL composition of relations */
class RelComposeContext extends Context {

	PairType operandType;

	RelComposeContext(Type t) {
		operandType = (PairType) t;
	}

	@Override
	void outputStartOfCallInSAL() throws SALException {
		// Both casts assume the pair's sides are sets of pairs, or a ClassCastException is thrown.
		SetOfPairsType first = (SetOfPairsType) operandType.left();
		SetOfPairsType second = (SetOfPairsType) operandType.right();
		addToContextsUsed();
		beginCallOutput();
		// X is the first relation's left side, Y is its right side and Z is the second relation's
		// right side. The second relation's left side is not passed and is taken to be Y.
		first.left().outputUseAsSAL();
		Generator.SALSymbolFor.COMMA.output();
		first.right().outputUseAsSAL();
		Generator.SALSymbolFor.COMMA.output();
		second.right().outputUseAsSAL();
		outputEndOfSALContextCall();
	}

	@Override
	void createContextFile(Exporter export) throws SALException {
		export.line("relcompose{X, Y, Z : TYPE; } : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The relational composition context.  Relations are modelled as sets of");
		export.line("%% pairs, as in the relation context.  The forward composition R ; S of");
		export.line("%% R : X <-> Y and S : Y <-> Z is a relation X <-> Z; the backward");
		export.line("%% composition S o R is translated as R ; S.");
		export.blankLine();
		export.line("%% Local types - do not export; for internal use within this context only.");
		export.blankLine();
		export.line("\tFirst : TYPE = [[X, Y] -> BOOLEAN];\t%% X <-> Y");
		export.line("\tSecond : TYPE = [[Y, Z] -> BOOLEAN];\t%% Y <-> Z");
		export.line("\tComposite : TYPE = [[X, Z] -> BOOLEAN];\t%% X <-> Z");
		export.blankLine();
		export.line("%% R ; S relates x to z when R relates x to some y that S relates to z.");
		export.blankLine();
		export.line("\tcompose (relA : First, relB : Second) : Composite =");
		export.line("\t\tLAMBDA (p : [X, Z]) :");
		// With relA = {(1, 2)} and relB = {(2, 3)}, the pair (1, 3) holds, with witness y = 2.
		export.line("\t\t\tEXISTS (y : Y) : relA((p.1, y)) AND relB((y, p.2));");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
