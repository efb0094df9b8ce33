/*
 * Writes the SAL context that models Z partial functions as total functions into a range extended
 * with a bottom value, and the header that instantiates it at a call. outputStartOfCallInSAL emits
 * the arguments for function{X, YB : TYPE; yb : YB}: the domain type, the bottomed range type and
 * its bottom constant, in that order. createContextFile writes the context body, whose
 * constructors, mutators, domain and range operations, restrictions, image, inverse, override and
 * kind tests all treat f(x) = yb as f being undefined at x. The two methods must stay in step,
 * since the header they produce and the parameter list they declare have to match.
 */
package ralrelor;

/** SAL partial functions, represented as total functions with a bottom value */
class FunctionContext extends Context {

	/**
	 * Set once by the constructor; a type that is not a FunctionType fails the cast there.
	 */
	FunctionType operandType;

	FunctionContext(Type t) {
		operandType = (FunctionType) t;
	}

	@Override
	void outputStartOfCallInSAL() throws SALException {
		addToContextsUsed();
		beginCallOutput();
		operandType.left().outputUseAsSAL();
		Generator.SALSymbolFor.COMMA.output();
		// The bottomed version is passed because the SAL function maps into YB, not into the range
		// type itself.
		operandType.right().theBottomedVersion().outputUseAsSAL();
		Generator.SALSymbolFor.SEMICOLON.output();
		operandType.right().theBottomedVersion().bottomConstant().outputUseAsSAL();
		// After the braces, the exclamation mark lets the SAL context member be written next.
		Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
		Generator.SALSymbolFor.EXCALMATION.output();
	}

	@Override
	void createContextFile(Exporter export) throws SALException {
		// These parameters must match, in order and kind, the arguments written by
		// outputStartOfCallInSAL.
		export.line("function{X, YB : TYPE; yb : YB} : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The function context, which models a Z partial function X -+> Y as a");
		export.line("%% total SAL function from X to YB, where YB extends the range type Y");
		export.line("%% with a bottom element yb.  An element x is in the domain of a function");
		export.line("%% f exactly when f(x) /= yb.  The stronger kinds of Z function (total,");
		export.line("%% injective, surjective, bijective) are the same SAL type, restricted by");
		export.line("%% adding the matching test to the invariant.");
		export.blankLine();
		export.line("%% Local types - do not export; for internal use within this context only.");
		export.blankLine();
		export.line("\tY : TYPE = {y : YB | y /= yb};");
		export.blankLine();
		export.line("\tDomain : TYPE = [X -> BOOLEAN];\t\t%% set{X;}!Set");
		export.line("\tRange : TYPE = [Y -> BOOLEAN];\t\t%% set{Y;}!Set");
		export.line("\tPair : TYPE = [X, Y];");
		export.line("\tInverse : TYPE = [[Y, X] -> BOOLEAN];\t%% a relation from Y to X");
		export.blankLine();
		export.line("%% Exported type - use only if you do not wish to refer to the same type");
		export.line("%% by another name, in a different context.  If you do, use the underlying");
		export.line("%% base type [X -> YB] instead.");
		export.blankLine();
		// This is the same [X -> YB] text that FunctionType writes for its definition.
		export.line("\tFunction : TYPE = [X -> YB];");
		export.blankLine();
		export.line("%% Function constructors.  The empty function is undefined everywhere;");
		export.line("%% the singleton function {x |-> y} is defined only at x.");
		export.blankLine();
		// For every x, empty(x) = yb, so domain(empty) is false everywhere.
		export.line("\tempty : Function = LAMBDA (x : X) : yb;");
		export.blankLine();
		export.line("\tsingleton (p : Pair) : Function =");
		// For example singleton((1, 5)) maps 1 to 5 and every other element to yb.
		export.line("\t\tLAMBDA (x : X) : IF x = p.1 THEN p.2 ELSE yb ENDIF;");
		export.blankLine();
		export.line("%% Membership of a maplet: (x |-> y) in f holds when f maps x to y.");
		export.blankLine();
		export.line("\tcontains? (f : Function, p : Pair) : BOOLEAN =");
		// p.2 lies in Y, so p.2 is never yb, and a point where f is undefined never counts as
		// contained.
		export.line("\t\tf(p.1) = p.2;");
		export.blankLine();
		export.line("%% Function mutators.  Inserting a maplet x |-> y overrides any value");
		export.line("%% f already has at x, so the result is still a function.  Removing the");
		export.line("%% maplet x |-> y, as in f \\ {x |-> y}, makes x undefined only if f maps");
		export.line("%% x to y; otherwise f is unchanged.");
		export.blankLine();
		export.line("\tinsert (f : Function, p : Pair) : Function =");
		// If f(1) = 7, insert(f, (1, 5)) gives 5 at 1, replacing 7.
		export.line("\t\tLAMBDA (x : X) : IF x = p.1 THEN p.2 ELSE f(x) ENDIF;");
		export.blankLine();
		export.line("\tremove (f : Function, p : Pair) : Function =");
		export.line("\t\tLAMBDA (x : X) :");
		// If f(1) = 7, remove(f, (1, 5)) leaves f unchanged, while remove(f, (1, 7)) makes 1
		// undefined.
		export.line("\t\t\tIF x = p.1 AND f(x) = p.2 THEN yb ELSE f(x) ENDIF;");
		export.blankLine();
		export.line("%% Domain and range.  In Z, dom f is the set of elements at which f is");
		export.line("%% defined, and ran f is the set of values which f takes.");
		export.blankLine();
		export.line("\tdomain (f : Function) : Domain =");
		export.line("\t\tLAMBDA (x : X) : f(x) /= yb;");
		export.blankLine();
		export.line("\trange (f : Function) : Range =");
		// The quantifier ranges over Y, so yb is never in the range.
		export.line("\t\tLAMBDA (y : Y) : EXISTS (x : X) : f(x) = y;");
		export.blankLine();
		export.line("%% Domain restriction S <| f keeps f only at the elements of S; domain");
		export.line("%% subtraction S <<| f keeps f only at elements outside S.");
		export.blankLine();
		export.line("\tdomainRestrict (set : Domain, f : Function) : Function =");
		export.line("\t\tLAMBDA (x : X) : IF set(x) THEN f(x) ELSE yb ENDIF;");
		export.blankLine();
		export.line("\tdomainSubtract (set : Domain, f : Function) : Function =");
		export.line("\t\tLAMBDA (x : X) : IF set(x) THEN yb ELSE f(x) ENDIF;");
		export.blankLine();
		export.line("%% Range restriction f |> T keeps f only where its value is in T; range");
		export.line("%% subtraction f |>> T keeps f only where its value is outside T.  The");
		export.line("%% bottom value is tested first, since the set T holds only values in Y.");
		export.blankLine();
		export.line("\trangeRestrict (f : Function, set : Range) : Function =");
		export.line("\t\tLAMBDA (x : X) :");
		// The yb test must come first because set takes only values in Y, so set(f(x)) is well
		// typed only when f(x) /= yb.
		export.line("\t\t\tIF f(x) = yb THEN yb");
		export.line("\t\t\tELSIF set(f(x)) THEN f(x)");
		export.line("\t\t\tELSE yb ENDIF;");
		export.blankLine();
		export.line("\trangeSubtract (f : Function, set : Range) : Function =");
		export.line("\t\tLAMBDA (x : X) :");
		export.line("\t\t\tIF f(x) = yb THEN yb");
		export.line("\t\t\tELSIF set(f(x)) THEN yb");
		export.line("\t\t\tELSE f(x) ENDIF;");
		export.blankLine();
		export.line("%% Relational image f(| S |) is the set of values f takes on the elements");
		export.line("%% of S.  The inverse f~ is in general not a function, so it is returned");
		export.line("%% as a set of pairs (y, x).");
		export.blankLine();
		export.line("\timage (f : Function, set : Domain) : Range =");
		export.line("\t\tLAMBDA (y : Y) : EXISTS (x : X) : set(x) AND f(x) = y;");
		export.blankLine();
		export.line("\tinverse (f : Function) : Inverse =");
		// inverse(f)((5, 1)) holds exactly when f(1) = 5.
		export.line("\t\tLAMBDA (q : [Y, X]) : f(q.2) = q.1;");
		export.blankLine();
		export.line("%% Override f (+) g takes the value of g wherever g is defined, and the");
		export.line("%% value of f elsewhere.");
		export.blankLine();
		export.line("\toverride (f, g : Function) : Function =");
		// For example, if g(2) = yb and f(2) = 3, the override gives 3 at 2.
		export.line("\t\tLAMBDA (x : X) : IF g(x) /= yb THEN g(x) ELSE f(x) ENDIF;");
		export.blankLine();
		export.line("%% Tests for the kind of function, one for each Z arrow, to be added to");
		export.line("%% the invariant.  Every value of type Function is a partial function");
		export.line("%% (-+>).  A total function (-->) is defined at every x.  An injective");
		export.line("%% function (>+>, >->) never maps two elements to the same value.  A");
		export.line("%% surjective function (-+>>, -->>) takes every value in Y.  A bijection");
		export.line("%% (>->>) is total, injective and surjective.");
		export.blankLine();
		// Every [X -> YB] value already models a partial function, so this test is always true.
		export.line("\tpartial? (f : Function) : BOOLEAN = TRUE;");
		export.blankLine();
		export.line("\ttotal? (f : Function) : BOOLEAN =");
		export.line("\t\tFORALL (x : X) : f(x) /= yb;");
		export.blankLine();
		export.line("\tpartialInjective? (f : Function) : BOOLEAN =");
		export.line("\t\tFORALL (a, b : X) :");
		// Without the f(a) /= yb guard, two different undefined points a and b would have f(a) =
		// f(b) = yb and break injectivity.
		export.line("\t\t\t(f(a) /= yb AND f(a) = f(b)) => a = b;");
		export.blankLine();
		export.line("\tpartialSurjective? (f : Function) : BOOLEAN =");
		// Only values in Y must be reached; yb need not be.
		export.line("\t\tFORALL (y : Y) : EXISTS (x : X) : f(x) = y;");
		export.blankLine();
		export.line("\ttotalInjective? (f : Function) : BOOLEAN =");
		export.line("\t\ttotal?(f) AND partialInjective?(f);");
		export.blankLine();
		export.line("\ttotalSurjective? (f : Function) : BOOLEAN =");
		export.line("\t\ttotal?(f) AND partialSurjective?(f);");
		export.blankLine();
		export.line("\tbijective? (f : Function) : BOOLEAN =");
		export.line("\t\ttotal?(f) AND partialInjective?(f) AND partialSurjective?(f);");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
