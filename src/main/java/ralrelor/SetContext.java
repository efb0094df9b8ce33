/*
 * Generates the SAL "set" context, parameterised by a member type T, in which a set is a function
 * from T to BOOLEAN. outputStartOfCallInSAL records the context as used and writes the context
 * reference instantiated with the operand set's member type. createContextFile writes the whole
 * context definition to the exporter and finishes it. The definitions cover constructors (empty,
 * full, singleton), tests (emptiness, membership, subset, proper subset) and operations (insert,
 * remove, union, intersection, difference), each a lambda or quantifier over that function.
 */
package ralrelor;

/** Optimized SAL sets
 */
class SetContext extends Context {

	void outputStartOfCallInSAL() throws SALException {
		// The context is recorded as used before any call text is written.
		addToContextsUsed();
		beginCallOutput();
		// The instantiation argument is the member type, matching the context's parameter T, not
		// the set type itself.
		operandType.memberType().outputUseAsSAL();
		outputEndOfSALContextCall();
	}

	void createContextFile(Exporter export) throws SALException {
		// The context header declares the single type parameter T.
		export.line("set{T : TYPE; } : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The standard set context, without cardinality.  A bespoke counting");
		export.line("%% context must be generated for sets of maximum cardinality N, which");
		export.line("%% defines the size? function for summing cardinality by brute force.");
		export.blankLine();
		export.line("%% Version revised by J Q Public on 1 September 2011.");
		export.blankLine();
		export.line("%% Exported type - use only if you do not wish to refer to the same type");
		export.line("%% by another name, in a different context.  If you do, use the underlying");
		export.line("%% base type [T -> BOOLEAN] instead.");
		export.blankLine();
		// Each set is its characteristic function, so every definition below is written as a
		// lambda or quantifier over elements of T.
		export.line("\tSet : TYPE = [T -> BOOLEAN];");
		export.blankLine();
		export.line("%% Set constructors.  These include the empty set, but also the full set,");
		export.line("%% since Z may have specifications where an entire set-type is used as");
		export.line("%% a value.  The singleton set is also used frequently in Z; however");
		export.line("%% optimised translations should avoid using union and difference with");
		export.line("%% singleton sets.");
		export.blankLine();
		export.line("\tempty : Set = LAMBDA (elem : T) : FALSE;");
		export.blankLine();
		export.line("\tfull : Set = LAMBDA (elem : T) : TRUE;");
		export.blankLine();
		export.line("\tsingleton (new : T) : Set = LAMBDA (elem : T) : elem = new;");
		export.blankLine();
		export.line("%% Set accessors.  These include a test for the empty set, the non-empty");
		export.line("%% set (viz. the Z set type P1), and predicates for testing set membership,");
		export.line("%% subset and proper subset.  Z distinguishes the set type P for infinite "); 
		export.line("%% sets and the set type F for finite sets.  All SAL sets are finite.");
		export.line("%% The non-empty Z set type P1 should be translated by adding the nonEmpty");
		export.line("%% predicate to the invariant.");
		export.blankLine();
		export.line("\tempty? (set : Set) : BOOLEAN =");
		// A set is empty when no element maps to TRUE.
		export.line("\t\tFORALL (elem : T) : set(elem) = FALSE;");
		export.blankLine();
		export.line("\tnotEmpty? (set : Set) : BOOLEAN =");
		export.line("\t\tEXISTS (elem : T) : set(elem) = TRUE;");
		export.blankLine();
		export.line("\tcontains? (set : Set, elem : T) : BOOLEAN = ");
		export.line("\t\tset(elem);");
		export.blankLine();
		export.line("\tsubset? (setA, setB: Set) : BOOLEAN =");
		// Subset holds when every element of setA is in setB.
		export.line("\t\tFORALL (elem : T) : setA(elem) => setB(elem);");
		export.blankLine();
		export.line("\tproperSubset? (setA, setB : Set) : BOOLEAN = ");
		// Proper subset adds an element of setB outside setA: {1} against {1,2} holds through 2,
		// while {1} against {1} fails.
		export.line("\t\tsubset?(setA, setB) AND\tEXISTS (elem : T) : ");
		export.line("\t\t\tsetB(elem) AND NOT setA(elem);");
		export.blankLine();
		export.line("%% Set constructors and mutators.  The insert and remove functions are");
		export.line("%% optimised versions of set union and difference with singletons.  The");
		export.line("%% translation should recognise these cases specially.");
		export.blankLine();
		// insert and remove add or drop one element directly, without building a singleton for
		// union or difference.
		export.line("\tinsert (set : Set, new : T) : Set = ");
		export.line("\t\tLAMBDA (elem : T) : elem = new OR set(elem);");
		export.blankLine();
		export.line("\tremove (set : Set, old : T) : Set = ");
		export.line("\t\tLAMBDA (elem : T) : elem /= old AND set(elem);");
		export.blankLine();
		export.line("\tunion (setA : Set, setB : Set) : Set =");
		export.line("\t\tLAMBDA (elem : T) : setA(elem) OR setB(elem);");
		export.blankLine();
		export.line("\tintersection (setA : Set, setB : Set) : Set =");
		export.line("\t\tLAMBDA (elem : T) : setA(elem) AND setB(elem);");
		export.blankLine();
		export.line("\tdifference (setA : Set, setB : Set) : Set =");
		export.line("\t\tLAMBDA (elem : T) : setA(elem) AND NOT setB(elem);");
		export.blankLine();
		// END closes the context before the exporter is finished.
		export.line("END");
		export.finish();
	}
	
	/**
	 * t must be a SetType, otherwise the cast fails.
	 */
	SetContext(Type t) { operandType = (SetType)t; }
	SetType operandType;
	
}
