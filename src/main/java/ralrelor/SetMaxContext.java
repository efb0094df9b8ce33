/*
 * Generates the SAL "setmax" context, parameterised by a numeric member type T, where max and min
 * are relations setmax? and setmin? between a set and an element rather than functions. Call
 * output records the context as used and instantiates it with the operand set's member type;
 * createContextFile writes the definition and finishes the exporter.
 */
package ralrelor;

/** Optimized SAL sets with max and min
 */
class SetMaxContext extends Context {

	void outputStartOfCallInSAL() throws SALException {
		addToContextsUsed();
		beginCallOutput();
		// The instantiation argument is the member type, matching the context's parameter T.
		operandType.memberType().outputUseAsSAL();
		outputEndOfSALContextCall();
	}

	void createContextFile(Exporter export) throws SALException {
		export.line("setmax{T : TYPE; } : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The extended set context, defining max and min relations on the numerical");
		export.line("%% elements of a set. T is any numerical type subject to comparison.  For");
		export.line("%% other set operations, use the standard set context.");
		export.blankLine();
		export.line("%% Version revised by J Q Public on 1 September 2011.");
		export.blankLine();
		export.line("%% Exported type - use only if you do not wish to refer to the same type");
		export.line("%% by another name, in a different context.  If you do, use the underlying");
		export.line("%% base type [T -> BOOLEAN] instead.");
		export.blankLine();
		export.line("\tSet : TYPE = [T -> BOOLEAN];");
		export.blankLine();
		export.line("%% Maximum and minimum elements of a set.  These may best be expressed as");
		export.line("%% relations in SAL, rather than as functions, since it is not possible to");
		export.line("%% iterate over sets in SAL.");
		export.blankLine();
		export.line("\tsetmax? (set : Set, elem : T) : BOOLEAN =");
		// The element must be in the set and bound all members: for {2,5}, elem 5 holds and elem 2
		// fails since 5 > 2.
		export.line("\t\tset(elem) AND FORALL (x : T) : set(x) => x <= elem;");
		export.blankLine();
		export.line("\tsetmin? (set : Set, elem : T) : BOOLEAN =");
		// Mirror of setmax?: for {2,5}, only elem 2 holds.
		export.line("\t\tset(elem) AND FORALL (x : T) : set(x) => elem <= x;");
		export.blankLine();
		export.line("END");
		export.finish();
	}
	
	/**
	 * t must be a SetType, otherwise the cast fails.
	 */
	SetMaxContext(Type t) { operandType = (SetType)t; }
	SetType operandType;
	
}
