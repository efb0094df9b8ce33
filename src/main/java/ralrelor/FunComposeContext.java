/*
 * Writes the SAL context that composes two partial functions, and the instantiation header used at
 * each call. The operand is a pair whose two sides are the function types being composed. Its
 * header arguments follow funcompose{X, YB, ZB : TYPE; yb : YB, zb : ZB} in that order.
 */
package ralrelor;

/** SAL composition of partial functions */
class FunComposeContext extends Context {

	PairType operandType;

	FunComposeContext(Type t) {
		operandType = (PairType) t;
	}

	@Override
	void outputStartOfCallInSAL() throws SALException {
		// Both casts assume the pair's sides are FunctionTypes, or a ClassCastException is thrown.
		FunctionType first = (FunctionType) operandType.left();
		FunctionType second = (FunctionType) operandType.right();
		addToContextsUsed();
		beginCallOutput();
		first.left().outputUseAsSAL();
		Generator.SALSymbolFor.COMMA.output();
		// The ranges are passed as bottomed versions because each function maps into its range
		// extended with bottom. The second function's domain is not passed; the context takes Y
		// from YB.
		first.right().theBottomedVersion().outputUseAsSAL();
		Generator.SALSymbolFor.COMMA.output();
		second.right().theBottomedVersion().outputUseAsSAL();
		Generator.SALSymbolFor.SEMICOLON.output();
		// The value parameters after the semicolon come in the same order as their types: first
		// yb, then zb.
		first.right().theBottomedVersion().bottomConstant().outputUseAsSAL();
		Generator.SALSymbolFor.COMMA.output();
		second.right().theBottomedVersion().bottomConstant().outputUseAsSAL();
		Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
		Generator.SALSymbolFor.EXCALMATION.output();
	}

	@Override
	void createContextFile(Exporter export) throws SALException {
		export.line("funcompose{X, YB, ZB : TYPE; yb : YB, zb : ZB} : CONTEXT =");
		export.line("BEGIN");
		export.blankLine();
		export.line("%% The functional composition context.  Partial functions are modelled");
		export.line("%% as in the function context, as total SAL functions into a range type");
		export.line("%% extended with a bottom value meaning undefined.  The forward");
		export.line("%% composition f ; g of f : X -+> Y and g : Y -+> Z is a function");
		export.line("%% X -+> Z; the backward composition g o f is translated as f ; g.");
		export.blankLine();
		export.line("%% Local types - do not export; for internal use within this context only.");
		export.blankLine();
		export.line("\tY : TYPE = {y : YB | y /= yb};");
		export.blankLine();
		export.line("\tFirst : TYPE = [X -> YB];\t\t%% X -+> Y");
		export.line("\tSecond : TYPE = [Y -> ZB];\t\t%% Y -+> Z");
		export.line("\tComposite : TYPE = [X -> ZB];\t\t%% X -+> Z");
		export.blankLine();
		export.line("%% f ; g maps x to g(f(x)).  It is undefined where f is undefined, and");
		export.line("%% where g is undefined at f(x).");
		export.blankLine();
		export.line("\tcompose (f : First, g : Second) : Composite =");
		// When f(x) is yb the result is zb and g is not applied, since g is defined only on Y,
		// which excludes yb.
		export.line("\t\tLAMBDA (x : X) : IF f(x) = yb THEN zb ELSE g(f(x)) ENDIF;");
		export.blankLine();
		export.line("END");
		export.finish();
	}

}
