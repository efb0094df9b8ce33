/*
 * Wraps one boolean expression as a leaf of a predicate tree. Truth is decided only for a constant
 * expression, compared by identity with the shared boolean constants. Simplification reduces the
 * expression and collapses it to the shared true or false predicates, or turns a boolean
 * expression into its own predicate tree. Output and declarations are passed on to the wrapped
 * expression.
 */
package ralrelor;

class SimplePredicate extends PredicateTree {
	
	protected static SimplePredicate of(boolean b) {
		// Returns the shared constant predicates rather than new instances, so identity tests such
		// as those in negated() recognise them.
		if (b) return PredicateTree.WHICH_IS_TRUE;
		return PredicateTree.WHICH_IS_FALSE;
	}

	protected static SimplePredicate from(Expression e) throws ZException {
		Parser.reportAnEarlierErrorUnless(e.type() instanceof BooleanType,"The expression should have been boolean");
		return new SimplePredicate(e);
	}
	
	/**
	 * The argument must be a SimplePredicate; any other PredicateTree fails the cast.
	 */
	public static Expression asExpression(PredicateTree p) {
		return ((SimplePredicate)p).value;
	}
	public static SimplePredicate from(Variable v) {
		return new SimplePredicate(VariableExpression.of(v));
	}
	
	@Override public boolean isTrue() {
		if (value instanceof ConstantExpression) {
			return Constant.from(value) == BooleanConstant.of(true);
		}
		return false;
	}
	@Override public boolean isFalse() {
		if (value instanceof ConstantExpression) {
			return Constant.from(value) == BooleanConstant.of(false);
		}
		return false;
	}

	protected SimplePredicate(boolean b) {
		super();
		value = ConstantExpression.of(b);
	}

	private Expression value;

	private SimplePredicate(Expression e) {
		super();
		value = e;
	}

	@Override PredicateTree copied() {
		return new SimplePredicate(value.copied());
	}
	
	@Override protected PredicateTree negated() {
		if (this == PredicateTree.WHICH_IS_TRUE) return PredicateTree.WHICH_IS_FALSE;
		if (this == PredicateTree.WHICH_IS_FALSE) return PredicateTree.WHICH_IS_TRUE;
		return PredicateTree.isnt(this);
	}
	
	@Override PredicateTree simplified(boolean restrictingGlobals) throws SALException {
		// The wrapped expression is replaced by its simplified form, so this predicate changes
		// even when it is itself returned.
		value = value.simplified();
		if (isTrue()) return PredicateTree.WHICH_IS_TRUE;
		if (isFalse()) return PredicateTree.WHICH_IS_FALSE;
		if (value instanceof BooleanExpression) return BooleanExpression.asPredicate(value);
		return this;
	}

	
	@Override void replaceVariable(Variable oldOne, Expression newOne) {
		value.replaceVariable(oldOne,newOne);		
	}
	
	@Override void createEssentialDeclarations(Specification s) throws SALException {
		// The shared constant predicates need no declarations.
		if (this == PredicateTree.WHICH_IS_TRUE) return;
		if (this == PredicateTree.WHICH_IS_FALSE) return;
		value.createEssentialDeclarations(s);
	}

	@Override void outputInSAL() throws SALException {
		value.outputInSAL();
	}

	
}
