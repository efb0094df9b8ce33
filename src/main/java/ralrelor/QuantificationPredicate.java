package ralrelor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The <kbd>QuantificationPredicate</kbd> class represents any universal or existential quantification of a predicate.
 * <p>
 * This has three fields: one {@code forall} flag that is true if quantification is universal and false if it is existential;
 * then an array of {@link TransientVariable}s being the list of bound variables;
 * then the predicate that is quantified.
 * @see PredicateTree
 */
class QuantificationPredicate extends PredicateTree {
	
	/**
	 * Whether the quantification is universal (as opposed to existential).
	 */
	private boolean forall;
	
	/**
	 * The list of bound variables.
	 */
	private TransientVariable[] variables;
	
	// The predicate for which the quantification is being performed
	private PredicateTree test;



	/**
	 * Create and parse a universally quantified ("<kbd>FORALL</kbd>") predicate.
	 * @param d The Dictionary containing the relevant identifiers, which is updated with the newly declared variables.
	 * @return The parsed predicate
	 * @throws ZException At lexical or syntactic fault.
	 */
	protected static QuantificationPredicate parseUniversalUsing(Dictionary d) throws ZException {
		return parseUsing(true, d);
		}

	/**
	 * Create and parse an existentially quantified ("<kbd>EXISTS</kbd>") predicate.
	 * @param d The Dictionary containing the relevant identifiers, which is updated with the newly declared variables.
	 * @return The parsed predicate
	 * @throws ZException At lexical or syntactic fault.
	 */
	protected static QuantificationPredicate parseExistentialUsing(Dictionary d) throws ZException {
		return parseUsing(false, d);
		}

	/**
	 * f is true for FORALL. Reads groups of "names : set" separated by semicolons, then an
	 * optional "| restriction", then "." and the body.
	 */
	private static QuantificationPredicate parseUsing(boolean f, Dictionary d) throws ZException {
		List<TransientVariable> variables = new ArrayList<TransientVariable>();
		List<Expression> belongsTo = new ArrayList<Expression>();
		PredicateTree test = null;
		
		do {
			Set<String> names = Variable.parseListOfNewOnesWithNoSuffixUsing(d);
			Expression values = Expression.parseUsing(d);
			values.mustBeASetExpression();
			// A set type gives its member type to the bound variables, while a sequence type is
			// used as the variable type itself. Any other type fails the cast.
			Type t = values.type();
			if (!(t instanceof SequenceType))
				t = ((SetType) t).memberType();
			for (String n : names) {
				// belongsTo stays parallel to variables, one entry per name, so "x, y : S" adds S
				// twice and index i pairs each variable with its set.
				belongsTo.add(values);
				TransientVariable v = new TransientVariable(t);
				d.addEntry(n, v);
				v.clearIdentifier();
				variables.add(v);
				}
			Parser.nextTokenMustBeOneOf(TokenFor.SEMICOLON, TokenFor.BAR, TokenFor.DOT);
			} while (Parser.acceptedTokenWas(TokenFor.SEMICOLON));

		if (Parser.acceptedTokenWas(TokenFor.BAR)) {
			PredicateTree restriction = PredicateTree.parseUsing(d);
			Parser.accept(TokenFor.DOT);
			// The restriction joins the body as R implies P for FORALL and as R and P for EXISTS.
			if (f)
				test = ImplicationPredicate.parseRightHandSideUsing(restriction, d);
			else
				test = AndPredicate.parseRightHandSideUsing(restriction, d);
			}
		else {
			Parser.accept(TokenFor.DOT);
			test = PredicateTree.parseUsing(d);
			}
		
		// Runs in reverse so the first declared variable's membership ends up outermost. For "x :
		// A; y : B" under FORALL this gives (x in A) implies ((y in B) implies body). The
		// memberships are added only after the body is parsed, while the variables are still in
		// scope.
		for (int i = variables.size()-1; i >= 0; i--) {		// add the "x in T" as new top-level conjunction, or implication for forall
			PredicateTree isIn = isAMemberOf(variables.get(i), belongsTo.get(i));
			test = f ? new ImplicationPredicate(isIn, test) : both(isIn, test);
			variables.get(i).setAsOutOfScope();		// their scope has now been left
			}
		return new QuantificationPredicate(f, variables.toArray(new TransientVariable[variables.size()]), test);
		}


	private QuantificationPredicate(boolean f, TransientVariable[] v, PredicateTree t) {
		forall = f;
		variables = v;
		test = t;
		}
		

	@Override
	QuantificationPredicate copied() {
		// The copy gets a new array and a copied test, but shares the same TransientVariable
		// objects.
		TransientVariable[] vl = new TransientVariable[variables.length];
		for (int i = 0; i < variables.length; i++)
			vl[i] = variables[i];
		return new QuantificationPredicate(forall, vl, test.copied());
		}
	

	@Override
	protected PredicateTree negated() {
		// Negates in place and returns this, using "not forall x. P" equals "exists x. not P".
		// Anyone holding this object sees the change.
		forall = ! forall;
		test = test.negated(); 
		return this;
		}
	

	@Override
	PredicateTree simplified(boolean restrictingGlobals) throws SALException {
		// The body is always simplified with false, whatever restrictingGlobals is.
		test = test.simplified(false);
		if (test.isTrue())
			return WHICH_IS_TRUE;
		else if (test.isFalse())
			return WHICH_IS_FALSE;
		else
			return this;
		}


	@Override
	void replaceVariable(Variable o, Expression n) {
		test.replaceVariable(o, n);
		}
	

	@Override
	void createEssentialDeclarations(Specification output) throws SALException {
		test.createEssentialDeclarations(output);
		
		// Sequence-typed variables need their own type declared; the others need the set type over
		// their type.
		for (Variable v : variables)
			if (v.type() instanceof SequenceType)
				v.type().willBeUsedInSALVersionOf(output);
			else
				SetType.of(v.type()).willBeUsedInSALVersionOf(output);
		}

	
	@Override
	void outputInSAL() throws SALException {
		// Writes "(FORALL (x: T, y: U): body)", with EXISTS in place of FORALL when existential.
		Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
		if (forall)
			Generator.outputWord("FORALL");
		else
			Generator.outputWord("EXISTS");
		Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
		boolean start = true;
		for (TransientVariable v : variables) {
			if (start)
				start = false;
			else
				Generator.SALSymbolFor.COMMA.output();
			v.outputUseAsSAL();
			Generator.SALSymbolFor.COLON.output();
			v.type().outputUseAsSAL();
			}
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
		Generator.SALSymbolFor.COLON.output();
		test.outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
		}
	
	
	}	// end of QuantificationPredicate class
