package ralrelor;

/** SAL identity functions */
class FunIdentityContext extends Context {

	FunctionType operandType;

	FunIdentityContext(Type t) {
		// The cast means this context can only be built for a FunctionType; any other Type fails
		// with a ClassCastException.
		operandType = (FunctionType) t;
	}

	// Only the bottomed type XB and its bottom value are passed: the
	// context defines X as XB without the bottom value, since SAL could
	// not otherwise use an element of X as a value of XB.

	@Override
	void outputStartOfCallInSAL() throws SALException {
		addToContextsUsed();
		beginCallOutput();
		// Parameters go in the order the header declares them, the type XB before the semicolon
		// and then the value xb after it.
		operandType.right().theBottomedVersion().outputUseAsSAL();
		Generator.SALSymbolFor.SEMICOLON.output();
		operandType.right().theBottomedVersion().bottomConstant().outputUseAsSAL();
		Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
		Generator.SALSymbolFor.EXCALMATION.output();
	}

	@Override
	void createContextFile(Exporter export) throws SALException {
		export.line("funidentity{XB : TYPE; xb : XB} : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The identity context for a homogeneous partial function f : X -+> X,");
		export.line("%% modelled as in the function context, as a total SAL function from X");
		export.line("%% to XB, where XB extends X with a bottom value xb meaning undefined.");
		export.blankLine();
		export.line("%% Local types - do not export; for internal use within this context only.");
		export.blankLine();
		// X is XB without xb, so the identity's results are never the bottom value: the function
		// it gives is total.
		export.line("\tX : TYPE = {x : XB | x /= xb};");
		export.blankLine();
		export.line("\tFunction : TYPE = [X -> XB];");
		export.blankLine();
		export.line("%% The identity of f maps each element of X to itself, whatever f maps:");
		export.line("%% f gives only the type X.  The identity of the empty function is");
		export.line("%% therefore the identity on X.");
		export.blankLine();
		export.line("\tidentity (f : Function) : Function =");
		export.line("\t\tLAMBDA (x : X) : x;");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
