/*
 * Parses domain and range restriction and subtraction, checks that the set operand's member type
 * fits the matching side of the relation, and builds a node typed as the relation operand. The
 * domain operators take the set on the left and the relation on the right, while the range
 * operators are the other way round, so several methods choose the operands by whether the
 * operator works on the domain. Simplification removes empty operands and coerces a literal set to
 * the relation's side type, and output is one context call named by the operator.
 */
package ralrelor;

/**
 * The restriction or subtraction of the domain or the range of a relation,
 * <code>S \dres r</code>, <code>S \ndres r</code>, <code>r \rres T</code>
 * and <code>r \nrres T</code>. The result is of the type of the relation.
 */
class RestrictionExpression extends Infix implements RelationInterface, FunctionInterface, SetInterface {

	/*
	 * SYNTAX: RestrictionExpression ::= OverrideExpression [ ( \dres | \ndres ) RestrictionExpression ]
	 *                                 | OverrideExpression ( \rres | \nrres ) OverrideExpression
	 */
	static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		// Domain operators recurse on their right operand, so S <| T <| r groups as S <| (T <| r).
		// A range operator takes one OverrideExpression on its right, and a second range operator
		// is not read by this call.
		Expression soFar = OverrideExpression.parseIfAppliedUsing(dictionary);
		if (Parser.nextTokenIsOneOf(TokenFor.DRES, TokenFor.DSUB)) {
			soFar.mustBeASetExpression();
			ContextFunction o = Parser.acceptedToken() == TokenFor.DRES ? ContextFunction.DOMRES : ContextFunction.DOMSUB;
			Expression r = parseIfAppliedUsing(dictionary);
			r.mustBeARelationExpression();
			// The member-type check is made only when neither operand is the empty expression.
			if (!(soFar instanceof EmptyExpression || r instanceof EmptyExpression))
				((SetInterface) soFar).memberType().mustBeCompatibleWith(((RelationInterface) r).left());
			return new RestrictionExpression(soFar, o, r);
		}
		if (Parser.nextTokenIsOneOf(TokenFor.RANRES, TokenFor.RANSUB)) {
			soFar.mustBeARelationExpression();
			ContextFunction o = Parser.acceptedToken() == TokenFor.RANRES ? ContextFunction.RANRES : ContextFunction.RANSUB;
			Expression s = OverrideExpression.parseIfAppliedUsing(dictionary);
			s.mustBeASetExpression();
			if (!(soFar instanceof EmptyExpression || s instanceof EmptyExpression))
				((SetInterface) s).memberType().mustBeCompatibleWith(((RelationInterface) soFar).right());
			return new RestrictionExpression(soFar, o, s);
		}
		return soFar;
	}

	/** One of DOMRES, DOMSUB, RANRES and RANSUB */
	private ContextFunction operator;

	private boolean restrictsTheDomain() {
		return operator == ContextFunction.DOMRES || operator == ContextFunction.DOMSUB;
	}

	/**
	 * Valid only when the relation operand's type is a FunctionType; otherwise the cast fails.
	 */
	public FunctionType function() {
		return (FunctionType) type();
	}

	public RelationType relation() {
		return (RelationType) type();
	}

	public PairType memberPair() {
		return relation().memberPair();
	}

	public Type left() {
		return relation().left();
	}

	public Type right() {
		return relation().right();
	}

	public SetType set() {
		return (SetType) type();
	}

	public Type memberType() {
		return set().memberType();
	}

	private RestrictionExpression(Expression l, ContextFunction o, Expression r) {
		lhs = l;
		rhs = r;
		operator = o;
		// The result has the relation's type: the right operand for a domain operator and the left
		// operand for a range operator.
		assignType(restrictsTheDomain() ? rhs.type() : lhs.type());
	}

	private RestrictionExpression(RestrictionExpression e) {
		copyClassVariablesOf(e);
		operator = e.operator;
	}

	@Override
	Expression simplified() throws SALException {
		simplifyOperands();
		Expression relation = restrictsTheDomain() ? rhs : lhs;
		Expression set = restrictsTheDomain() ? lhs : rhs;
		// Restricting or subtracting from the empty relation gives the empty relation.
		if (relation instanceof EmptyExpression) return EmptyExpression.of(type());
		if (set instanceof EmptyExpression) {
			// An empty set gives the empty relation under restriction and leaves the relation
			// unchanged under subtraction, so {} <<| r simplifies to r.
			if (operator == ContextFunction.DOMRES || operator == ContextFunction.RANRES) return EmptyExpression.of(type());
			return relation;
		}
		// A literal set is given the set type of the side it restricts, the domain for a domain
		// operator and the range otherwise.
		if (set.isAnExplicitSet())
			coerceLiteralSetType(set, SetType.of(restrictsTheDomain() ? left() : right()), "restriction");
		return this;
	}

	@Override
	Expression copied() {
		return new RestrictionExpression(this);
	}

	@Override
	void outputInSAL() throws SALException {
		outputContextCallWithArguments(operator);
	}
}
