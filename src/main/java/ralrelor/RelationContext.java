/*
 * Writes the SAL context for the operations specific to Z relations, and the header that
 * instantiates it at a call. A relation X <-> Y becomes a predicate on [X, Y], and the header
 * passes the two sides as plain types, with no bottoms, to match relation{X, Y : TYPE; }. The
 * context body defines domain, range, the four restrictions, image, inverse and override, each as
 * a LAMBDA over the pair or side type. Membership and the other set operations come from the set
 * context, not from here.
 */
package ralrelor;

/** SAL relations, represented as sets of pairs */
class RelationContext extends Context {

	/**
	 * A type that is not a RelationType fails this cast in the constructor.
	 */
	RelationType operandType;

	RelationContext(Type t) {
		operandType = (RelationType) t;
	}

	@Override
	void outputStartOfCallInSAL() throws SALException {
		addToContextsUsed();
		beginCallOutput();
		// The sides are passed as they are, not as bottomed versions, because a relation has no
		// undefined values.
		operandType.left().outputUseAsSAL();
		Generator.SALSymbolFor.COMMA.output();
		operandType.right().outputUseAsSAL();
		outputEndOfSALContextCall();
	}

	@Override
	void createContextFile(Exporter export) throws SALException {
		export.line("relation{X, Y : TYPE; } : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The relation context, which models a Z relation X <-> Y as a set of");
		export.line("%% pairs (x, y), that is a SAL function from [X, Y] to BOOLEAN.  This");
		export.line("%% context defines only the relational operations; membership, the empty");
		export.line("%% relation, insertion and removal of maplets and the other set operations");
		export.line("%% are those of the set context applied to the pair type.");
		export.blankLine();
		export.line("%% Local types - do not export; for internal use within this context only.");
		export.blankLine();
		export.line("\tPair : TYPE = [X, Y];");
		export.line("\tRelation : TYPE = [[X, Y] -> BOOLEAN];\t%% set{Pair;}!Set");
		export.line("\tDomain : TYPE = [X -> BOOLEAN];\t\t%% set{X;}!Set");
		export.line("\tRange : TYPE = [Y -> BOOLEAN];\t\t%% set{Y;}!Set");
		export.line("\tInverse : TYPE = [[Y, X] -> BOOLEAN];\t%% a relation from Y to X");
		export.blankLine();
		export.line("%% Domain and range.  In Z, dom R is the set of elements that R relates to");
		export.line("%% something, and ran R the set of elements that something is related to.");
		export.blankLine();
		export.line("\tdomain (rel : Relation) : Domain =");
		// x is in the domain if some y is paired with it, so with rel = {(1, a)} the domain is
		// {1}.
		export.line("\t\tLAMBDA (x : X) : EXISTS (y : Y) : rel((x, y));");
		export.blankLine();
		export.line("\trange (rel : Relation) : Range =");
		export.line("\t\tLAMBDA (y : Y) : EXISTS (x : X) : rel((x, y));");
		export.blankLine();
		export.line("%% Domain restriction S <| R keeps the pairs of R whose first element is");
		export.line("%% in S; domain subtraction S <<| R keeps those whose first element is not.");
		export.blankLine();
		export.line("\tdomainRestrict (set : Domain, rel : Relation) : Relation =");
		// With set = {1} and rel = {(1, a), (2, b)}, the result is {(1, a)}.
		export.line("\t\tLAMBDA (p : Pair) : set(p.1) AND rel(p);");
		export.blankLine();
		export.line("\tdomainSubtract (set : Domain, rel : Relation) : Relation =");
		// With set = {1} and the same rel, the result is {(2, b)}.
		export.line("\t\tLAMBDA (p : Pair) : rel(p) AND NOT set(p.1);");
		export.blankLine();
		export.line("%% Range restriction R |> T keeps the pairs of R whose second element is");
		export.line("%% in T; range subtraction R |>> T keeps those whose second element is not.");
		export.blankLine();
		export.line("\trangeRestrict (rel : Relation, set : Range) : Relation =");
		export.line("\t\tLAMBDA (p : Pair) : rel(p) AND set(p.2);");
		export.blankLine();
		export.line("\trangeSubtract (rel : Relation, set : Range) : Relation =");
		export.line("\t\tLAMBDA (p : Pair) : rel(p) AND NOT set(p.2);");
		export.blankLine();
		export.line("%% Relational image R(| S |) is the set of elements to which some element");
		export.line("%% of S is related.  The inverse R~ holds the pairs of R swapped round.");
		export.blankLine();
		export.line("\timage (rel : Relation, set : Domain) : Range =");
		// With set = {1, 2} and rel = {(1, a), (2, b), (3, c)}, the image is {a, b}.
		export.line("\t\tLAMBDA (y : Y) : EXISTS (x : X) : set(x) AND rel((x, y));");
		export.blankLine();
		export.line("\tinverse (rel : Relation) : Inverse =");
		// The pair is swapped back before testing, so (a, 1) is in the inverse exactly when (1, a)
		// is in rel.
		export.line("\t\tLAMBDA (q : [Y, X]) : rel((q.2, q.1));");
		export.blankLine();
		export.line("%% Override R (+) S = ((dom S) <<| R) \\cup S keeps the pairs of S, and the");
		export.line("%% pairs of R whose first element is not in the domain of S.");
		export.blankLine();
		export.line("\toverride (relA, relB : Relation) : Relation =");
		// With relA = {(1, a), (2, b)} and relB = {(1, c)}, the result is {(1, c), (2, b)}; (1, a)
		// is dropped because 1 is in the domain of relB.
		export.line("\t\tLAMBDA (p : Pair) : relB(p) OR");
		export.line("\t\t\t(relA(p) AND NOT (EXISTS (y : Y) : relB((p.1, y))));");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
