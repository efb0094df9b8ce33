package ralrelor;

/**
 * The class <kbd>PredicateTree</kbd> represents any predicate for which an internal representation is relevant.
 * 
 * The objects of this class form the nodes of a tree having predicates on its branches
 * (which are <kbd>And</kbd>, <kbd>Or</kbd>, <kbd>Implication</kbd>, <kbd>Negated</kbd>, <kbd>Quantified</kbd>, <kbd>Existential</kbd>, or <kbd>Comparison</kbd>)
 * where the leaves are simple predicates.
 * 
 */
public abstract class PredicateTree {
	
	/**
	 * The predicate which is always true.
	 */
	public static final SimplePredicate WHICH_IS_TRUE = new SimplePredicate(true);
	
	/**
	 * The predicate which is always false.
	 */
	public static final SimplePredicate WHICH_IS_FALSE = new SimplePredicate(false);
	
	/**
	 * Whether this predicate is a simple predicate.
	 * @return Whether it is a simple predicate or not
	 */
	public boolean isSimple() {
		return (this instanceof SimplePredicate);
	}
	
	/**
	 * Whether this predicate is one of the simple type that is always true and not in some greater expression.
	 * @return Always false. Can only be true for {@link SimplePredicate}s.
	 */
	public boolean isTrue() { return false; }
	
	/**
	 * Whether this predicate is one of the simple type that is always false and not in some greater expression.
	 * @return Always false. Can only be false for {@link SimplePredicate}s.
	 */
	public boolean isFalse() { return false; }
	

	/**
	 * Decide whether it is time the PredicateTree parser should now be invoked,
	 * which will then be called upon to read a word which might be an initial keyword of a predicate.
	 * 
	 * Simply tests whether the next word to be read is one which may be the first in a predicate.
	 * 
	 * @return Whether the next token is one which might be found at the start of a predicate
	 */
	public static boolean isAboutToStart() {
		// Only peeks at the next token. ISNT is in this list and also in the mid-predicate list
		// below, so a negation can begin a predicate or continue one.
		return Parser.nextTokenIsOneOf(TokenFor.EXISTS, TokenFor.FORALL, TokenFor.ISNT, TokenFor.XI);
		}
	
	/**
	 * Whether the next token is one which might be found towards the middle of a predicate.
	 * @return Whether the next token is one which might be found towards the middle of a predicate.
	 */
	public static boolean isPartWayThrough() {
		// Only peeks, like isAboutToStart, so the caller can decide whether to carry on parsing a
		// predicate.
		return Parser.nextTokenIsOneOf(TokenFor.EQUALS, TokenFor.GE, TokenFor.GT, TokenFor.IMPLIES, TokenFor.ISNT, TokenFor.LE,
				TokenFor.LOGICALAND, TokenFor.LOGICALOR, TokenFor.LT, TokenFor.MEMB, TokenFor.NEQ, TokenFor.NOTMEMB,
				TokenFor.SUBSET, TokenFor.SUBSETEQ);
	}
	
	/**
	 * Parse a predicate: or if it is the fuller variety, an appropriate sub-class of this.
	 * Decides what to do on seeing each new expression token.
	 * @param d The Dictionary in which to look up identifiers used in the predicate.
	 * @return The parsed predicate
	 * @throws ZException If the word to be parsed is unknown
	 */
	public static PredicateTree parseUsing(Dictionary d) throws ZException {
	
		// acceptedTokenWas consumes FORALL and EXISTS when they match, so the quantifier parsers
		// start just after the keyword.
		if (Parser.acceptedTokenWas(TokenFor.FORALL))
			return QuantificationPredicate.parseUniversalUsing(d);
		
		if (Parser.acceptedTokenWas(TokenFor.EXISTS))
			return QuantificationPredicate.parseExistentialUsing(d);
		
		// XI is only peeked at, not consumed, so XiPredicate.parseOneUsing still sees it.
		if (Parser.nextTokenIs(TokenFor.XI))
			return XiPredicate.parseOneUsing(d);
		
		// The next word is checked against the dictionary before it is tested as a schema name.
		d.checkNextWord();
		if (Parser.nextTokenIs(TokenFor.SCHEMANAME)) {
			OperationSchema o = OperationSchema.parseIdentifierUsing(d);
			// A schema whose predicate is the always-true simple predicate is reported as having
			// none, but its tree is still returned.
			Parser.reportAnEarlierErrorIf(o.predicate().isTrue(), "This schema has no predicate");
			return o.predicateAsTree();
			}
		return ImplicationPredicate.parseIfAppliedUsing(d);
		}
		
	/**
	 * The arguments are those that are normally provided to
	 * {@link PredicateTree#parseUsing(Dictionary d)}, but this
	 * time the first expression has already been parsed and the rest of the
	 * predicate is to be parsed.
	 * @param e The expression
	 * @param d The Dictionary of valid identifiers
	 * @return The predicate
	 * @throws ZException for syntactic errors
	 */
	public static PredicateTree parseAfterExpressionUsing(Expression e, Dictionary d) throws ZException {
		
		PredicateTree p;		// include any comparison that immediately follows the expression
		// Comparison operators are tried before membership and then set comparison. When none
		// follows, the expression itself becomes a simple predicate.
		if (Parser.nextTokenIsOneOf(ComparisonPredicate.OPERATORS))
			p = ComparisonPredicate.parseApplicationAfterExpressionUsing(e, d);
		else if (Parser.nextTokenIsOneOf(MembershipPredicate.OPERATORS))
			p = MembershipPredicate.parseApplicationAfterExpressionUsing(e, d);
		else if (Parser.nextTokenIsOneOf(SetComparisonPredicate.OPERATORS))
			p = SetComparisonPredicate.parseApplicationAfterExpressionUsing(e, d);
		else
			p = SimplePredicate.from(e);
			
		// Each connective is tried at most once, in the order AND, OR, IMPLIES. The result so far
		// becomes the left operand of the next one. So for "a AND b OR c" the AND is built first
		// and the OR wraps it, and another AND after the OR is not taken up here.
		if (Parser.acceptedTokenWas(TokenFor.LOGICALAND))
			p = AndPredicate.parseRightHandSideUsing(p, d);
		if (Parser.acceptedTokenWas(TokenFor.LOGICALOR))
			p = OrPredicate.parseRightHandSideUsing(p, d);
		if (Parser.acceptedTokenWas(TokenFor.IMPLIES))
			p = ImplicationPredicate.parseRightHandSideUsing(p, d);
		return p;
		}
		
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param a The first expression
	 * @param b The expression to which {@code a} is compared
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (a &ne; b)}
	 */
	public static PredicateTree areNotEqual(Expression a, Expression b) { 
		return new ComparisonPredicate(a, ComparisonPredicate.Operator.NEQ, b);
		}
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param a The first expression
	 * @param b The constant to which {@code a} is compared
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (a &ne; b)}
	 */
	protected static PredicateTree areNotEqual(Expression a, Constant b) {
		// Wraps the constant so every overload ends in the two-expression form.
		return areNotEqual(a, ConstantExpression.of(b));
		}
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param a The variable
	 * @param b The constant to which {@code a} is compared
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (a &ne; b)}
	 */
	public static PredicateTree areNotEqual(Variable a, Constant b) {
		// Wraps both sides the same way as the other overloads.
		return areNotEqual(VariableExpression.of(a), ConstantExpression.of(b));
		}
	
	/**
	 * Generates an {@link AndPredicate}.
	 * @param left The first predicate (or <kbd>null</kbd>)
	 * @param right The second predicate (or <kbd>null</kbd>)
	 * @return An {@link AndPredicate} representing {@code (left &and; right)}, or the other predicate if one is <kbd>null</kbd>
	 */
	public static PredicateTree both(PredicateTree left, PredicateTree right) {
		// null acts as the identity, so a conjunction can be built up from a null start. If both
		// are null, null is returned.
		if (left == null)
			return right;
		else if (right == null)
			return left;
		else
			return new AndPredicate(left, right);
		}
	
	/**
	 * Generates an {@link OrPredicate}.
	 * @param left The first predicate (or <kbd>null</kbd>)
	 * @param right The second predicate (or <kbd>null</kbd>)
	 * @return An {@link OrPredicate} representing {@code (left &or; right)}, or the other predicate if one is <kbd>null</kbd>
	 */
	public static PredicateTree either(PredicateTree left, PredicateTree right) {
		// Same null handling as both: either side may be null, and null is returned only when both
		// are.
		if (left == null)
			return right;
		else if (right == null)
			return left;
		else
			return new OrPredicate(left, right);
		}
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param left The first expression
	 * @param right The second expression
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (left = right)}
	 */
	public static PredicateTree equals(Expression left, Expression right) { 
		return new ComparisonPredicate(left, ComparisonPredicate.Operator.EQUALS, right);
		}
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param a The first expression
	 * @param b The constant to which {@code a} is compared for equality
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (a = b)}
	 */
	public static PredicateTree equals(Expression a, Constant b) {
		return equals(a, ConstantExpression.of(b)); }
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param a The first variable
	 * @param b The second variable to which {@code a} is compared for equality
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (a = b)}
	 */
	public static PredicateTree equals(Variable a, Variable b) {
		return equals(VariableExpression.of(a), VariableExpression.of(b)); }
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param a The first variable
	 * @param b The constant to which {@code a} is compared for equality
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (a = b)}
	 */
	public static PredicateTree equals(Variable a, Constant b) {
		return equals(VariableExpression.of(a), ConstantExpression.of(b)); }
	
	/**
	 * Generates a {@link ComparisonPredicate} whose right hand side is left open.
	 * @param v A reference to the variable
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (v = #)}
	 */
	public static PredicateTree equalsSomething(Variable v) {
		// Passes null as the right-hand expression to stand for the open side.
		return new ComparisonPredicate(VariableExpression.of(v), ComparisonPredicate.Operator.EQUALS, null); }
	
	/**
	 * Generates a {@link MembershipPredicate}.
	 * @param v A reference to the variable
	 * @param s A reference to an expression
	 * @return A {@link MembershipPredicate} representing the membership {@code (v &isin; s)}
	 */
	public static PredicateTree isAMemberOf(Variable v, Expression s) {
		return isAMemberOf(VariableExpression.of(v), s); }
	
	/**
	 * Generates a {@link MembershipPredicate}.
	 * @param e The expression
	 * @param s A reference to the set expression
	 * @return A {@link MembershipPredicate} representing the membership {@code (e &isin; s)}
	 */
	public static PredicateTree isAMemberOf(Expression e, Expression s) {
		// The true flag gives the membership form documented above.
		return new MembershipPredicate(e, true, s); }
	
	/**
	 * Generates a {@link NegatePredicate}.
	 * @param p The predicate
	 * @return A {@link NegatePredicate} representing {@code &not; p}
	 */
	protected static PredicateTree isnt(PredicateTree p) {
		return new NegatePredicate(p);
		}
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param left The first expression
	 * @param right The second expression
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (left &ge; right)}
	 */
	public static PredicateTree greaterThanOrEqualTo(Expression left, Expression right) {
		return new ComparisonPredicate(left, ComparisonPredicate.Operator.GE, right);
		}
	
	/**
	 * Generates a {@link ComparisonPredicate}.
	 * @param left The first expression
	 * @param right The second expression
	 * @return A {@link ComparisonPredicate} representing the comparison {@code (left &le; right)}
	 */
	public static PredicateTree lessThanOrEqualTo(Expression left, Expression right) {
		return new ComparisonPredicate(left, ComparisonPredicate.Operator.LE, right);
		}
	
	/**
	 * Produce the negation of this predicate.
	 * @return A predicate equivalent to this predicate, but negated
	 */
	protected abstract PredicateTree negated();
	
	
	/**
	 * Produce a copy of this predicate.
	 * @return The copied predicate
	 */
	abstract PredicateTree copied();
	
	/**
	 * Produce a predicate which is the simplified version of this one.
	 * When not possible to simplify further, this predicate itself may be returned.
	 * @param restrictingGlobals
	 *            Whether global variables are being restricted.
	 * @return The simplified version
	 * @throws SALException 		if some type is found that is not representable in SAL.
	 */
	abstract PredicateTree simplified(boolean restrictingGlobals) throws SALException;
	
	/**
	 * Swap a variable for a given expression.
	 * @param oldOne	The variable to be substituted out
	 * @param newOne	The expression to be substituted in its place
	 */
	abstract void replaceVariable(Variable oldOne, Expression newOne);
	
	/**
	 * Create in the given {@link Specification} every type and constant needed for this predicate.
	 * @param output 	The Specification involved
	 * @throws SALException on discovering any constructs of Z for which equivalents in SAL do not seem to exist.
	 */
	abstract void createEssentialDeclarations(Specification output) throws SALException;
	
	/**
	 * Write this predicate in SAL.
	 * <p>
	 * All the constants and TypeValues used in the predicate will already have been output
	 * preceding this call.
	 * @throws SALException	on discovering any constructs of Z for which equivalents in SAL do not seem to exist.
	 */
	abstract void outputInSAL() throws SALException;
	
	/**
	 * Write this predicate in SAL, but surrounded by brackets.
	 * <p>
	 * Default implementation simply opens a bracket, performs {@code outputInSAL()}
	 * followed by closing the bracket.
	 * <p>
	 * All the constants and TypeValues used in the predicate will already have been output
	 * preceding this call.
	 * @throws SALException	on discovering any constructs of Z for which equivalents in SAL do not seem to exist.
	 */
	protected void outputInSALSurroundedByBrackets() throws SALException {
		// Default bracketing. Subclasses that already bracket their own output may override it.
		Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
		outputInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
		}
	
	/**
	 * Write this predicate ignoring all primes on variables.
	 * <p>
	 * All the constants and TypeValues used in the predicate will already have been output
	 * preceding this call.
	 * @throws SALException	on discovering any constructs of Z for which equivalents in SAL do not seem to exist.
	 */
	void outputInSALWithoutPrimes() throws SALException {
		// Primes are suppressed only around this one output call and reinstated afterwards.
		Generator.suppressPrimes();
		outputInSAL();
		Generator.reinstatePrimes();
		}

	}
