/*
 * Writes the SAL context that defines the transitive and reflexive transitive closures of a
 * homogeneous relation, and the call that instantiates it. outputStartOfCallInSAL fills the two
 * parameters X and n of the context written by createContextFile, in that order and separated by a
 * semicolon. X is the relation's element type and n is the count of its values.
 */
package ralrelor;

/** SAL transitive closures of homogeneous relations */
class RelClosureContext extends Context {

	/**
	 * Set once by the constructor. Its left side is parameter X, and through its count of values
	 * it also gives parameter n.
	 */
	SetOfPairsType operandType;

	RelClosureContext(Type t) {
		// Throws ClassCastException unless the type given is a set of pairs.
		operandType = (SetOfPairsType) t;
	}

	@Override
	void outputStartOfCallInSAL() throws SALException {
		// Records this context as used, so that it is exported along with the other contexts when
		// the output is finished.
		addToContextsUsed();
		beginCallOutput();
		operandType.left().outputUseAsSAL();
		Generator.SALSymbolFor.SEMICOLON.output();
		// The left side must be a ScalarType, or the cast fails. Its count of values becomes n,
		// which bounds the path lengths the closure has to cover.
		Generator.outputAsSAL(
				((ScalarType) operandType.left()).numberOfPossibleValues());
		Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
		Generator.SALSymbolFor.EXCALMATION.output();
	}

	@Override
	void createContextFile(Exporter export) throws SALException {
		export.line("relclosure{X : TYPE; n : NATURAL} : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The closure context, which defines the transitive closure R+ and the");
		export.line("%% reflexive transitive closure R* of a homogeneous relation R : X <-> X,");
		export.line("%% modelled as a set of pairs as in the relation context.  The parameter");
		export.line("%% n is the number of values of X (at least 1): a path through R longer");
		export.line("%% than n repeats an element, so it relates nothing that a shorter path");
		export.line("%% does not, and paths of length up to n are enough to compute R+.");
		export.blankLine();
		export.line("%% Local types - do not export; for internal use within this context only.");
		export.blankLine();
		export.line("\tPair : TYPE = [X, X];");
		export.line("\tRelation : TYPE = [[X, X] -> BOOLEAN];\t%% set{Pair;}!Set");
		export.line("\tLength : TYPE = [0..n];");
		export.blankLine();
		export.line("%% The closure is built by bounded recursion.  If acc contains every pair");
		export.line("%% joined by a path of length 1..k in the original relation, and nothing");
		export.line("%% outside R+, then acc together with acc composed with itself covers the");
		export.line("%% paths of length 1..2k.  The length k covered doubles at each step, up");
		export.line("%% to n, so the recursion stops after about log2(n) steps.");
		export.blankLine();
		// With n = 5, k goes 1, 2, 4 and is then capped at 5, so acc is composed with itself three
		// times before k >= n returns it. With n = 1 the relation is returned unchanged.
		export.line("\tclosureAux (acc : Relation, k : Length) : Relation =");
		export.line("\t\tIF k >= n THEN acc");
		export.line("\t\tELSE closureAux(");
		export.line("\t\t\tLAMBDA (p : Pair) : acc(p) OR");
		export.line("\t\t\t\t(EXISTS (z : X) : acc((p.1, z)) AND acc((z, p.2))),");
		export.line("\t\t\tIF 2 * k >= n THEN n ELSE 2 * k ENDIF)");
		export.line("\t\tENDIF;");
		export.blankLine();
		export.line("%% Transitive closure R+ relates x to y when a path of one or more steps");
		export.line("%% through R leads from x to y.");
		export.blankLine();
		export.line("\ttransitiveClosure (rel : Relation) : Relation =");
		export.line("\t\tclosureAux(rel, 1);");
		export.blankLine();
		export.line("%% Reflexive transitive closure R* adds the identity on the whole of X to");
		export.line("%% R+, as in Z, so the reflexive transitive closure of the empty relation");
		export.line("%% is the identity.");
		export.blankLine();
		export.line("\treflexiveTransitiveClosure (rel : Relation) : Relation =");
		export.line("\t\tLET plus : Relation = transitiveClosure(rel) IN");
		export.line("\t\t\tLAMBDA (p : Pair) : plus(p) OR p.1 = p.2;");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
