/*
 * Represents set union, intersection, difference, single-element insertion and single-element
 * removal over two operand expressions. Parsing reads an optional infix operator after an
 * arithmetic expression and checks that both sides are sets of compatible type. simplified() folds
 * empty and constant operands through the Operator constants. It also rewrites unions with a
 * singleton explicit set into insertions, numeric intersections with disjoint ranges into empty
 * sets, and differences with a singleton into removals. Output in SAL is a call to the operator's
 * context function, after createEssentialDeclarations has registered both operands and the result
 * type.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

class SetOperationExpression extends Infix implements RelationInterface, SetInterface {
	/**
	 * The union is simplified at once, so callers may get an empty, constant or insertion
	 * expression rather than a SetOperationExpression.
	 */
	static Expression unionOf(Expression l, Expression r) throws SALException {
		return new SetOperationExpression(l,Operator.UNION,r).simplified(); }
	/**
	 * The set goes on the left and the element on the right; simplified() leaves INSERT as it is.
	 */
	static Expression insertNewElementInto(Expression e, Expression s) throws SALException {
		return new SetOperationExpression(s,Operator.INSERT,e).simplified(); }
	static final EnumSet<TokenFor> 
		OPERATORS = EnumSet.of(TokenFor.INTERSECTION,TokenFor.UNION,TokenFor.SETMINUS);
	static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		Expression soFar = ArithmeticExpression.parseIfAppliedUsing(dictionary);
		if (Parser.nextTokenIsOneOf(OPERATORS)) {
			soFar.mustBeASetExpression();
			Operator o = Operator.parse();
			Expression r = parseUsing(dictionary);
			r.mustBeASetExpression();
			r.typeMustBeCompatibleWith(soFar.type());
			// The result is built unsimplified.
			return new SetOperationExpression(soFar,o,r);
		}
		return soFar;
	}
	
	enum Operator {
		UNION {
			// An empty operand adds nothing, so the other operand is the union; when both are
			// empty the right one is returned.
			@Override Expression appliedToAnEmpty(Expression l, Expression r) {
				if (l instanceof EmptyExpression) return r;
				return l;
			}

			// A set containing every element absorbs the other. Otherwise, right elements not
			// already present are appended, so {1,2} ∪ {2,3} gives {1,2,3}.
			@Override Expression appliedToConstants(SetConstant l, SetConstant r) {
				if (l.containsEveryElement()) return ConstantExpression.of(l);
				if (r.containsEveryElement()) return ConstantExpression.of(r);
				List<Constant> u = new ArrayList<>(l.elements());
				for (Constant c:r.elements()) if (!u.contains(c)) u.add(c);
				return setOf(u,Type.mostGeneralOf(l.type(),r.type()));
			}
			
			@Override ContextFunction contextFunction() {
				return ContextFunction.UNION;
			}
		},
		INTERSECTION {
			// Whichever operand is empty is the result, and the left one when both are.
			@Override Expression appliedToAnEmpty(Expression l, Expression r) {
				if (l instanceof EmptyExpression) return l;
				return r;
			}
			@Override Expression appliedToConstants(SetConstant l, SetConstant r) {
				// A full set acts as the identity. Otherwise every pair of elements is compared
				// with isEqualTo, so {1,2} ∩ {2,3} gives {2}, and an empty result becomes an
				// EmptyExpression.
				if (l.containsEveryElement()) return ConstantExpression.of(r);
				if (r.containsEveryElement()) return ConstantExpression.of(l);
				List<Constant> i = new ArrayList<>();
				for (Constant cl:l.elements()) {
					for (Constant cr:r.elements()) {
						if (cl.isEqualTo(cr)) i.add(cl);
					}
				}
				return setOf(i,SetType.mostGeneralSetOutOf(l.type(),r.type()));
			}
			
			@Override ContextFunction contextFunction() {
				return ContextFunction.INTERSECTION;
			}
			
		},
		DIFFERENCE {
			// This is reached only with an empty operand. An empty left gives an empty result, and
			// removing an empty right leaves the left, so the left is returned in both cases.
			@Override Expression appliedToAnEmpty(Expression l, Expression r) {return l;}
			@Override Expression appliedToConstants(SetConstant l, SetConstant r) {
				// Removing everything leaves nothing. A left set holding every element is
				// enumerated from its member type, bottom included, so that branch needs a
				// ScalarType member.
				if (r.containsEveryElement()) return EmptyExpression.of(l.type());
				List<Constant> dif = new ArrayList<>();
				if (l.containsEveryElement()) {
					for (Constant c:((ScalarType)l.memberType()).allValuesIncludingBottomIfItHasOne()) {
						if (!r.contains(c)) dif.add(c);
					}
				} else {
					for (Constant c:l.elements()) if (!r.contains(c)) dif.add(c);
				}
				return setOf(dif,SetType.mostGeneralSetOutOf(l.type(),r.type()));
			}
			
			@Override ContextFunction contextFunction() {
				return ContextFunction.DIFFERENCE;
			}

			
		},
		INSERT {
			// simplified() returns before folding for INSERT and REMOVE, so these null results are
			// not reached from there.
			Expression appliedToAnEmpty(Expression l, Expression r) {return null;}
			Expression appliedToConstants(SetConstant l, SetConstant r) {return null;}
			@Override ContextFunction contextFunction() {
				return ContextFunction.INSERT;
			}
		},
		REMOVE {
			Expression appliedToAnEmpty(Expression l, Expression r) {return null;}
			Expression appliedToConstants(SetConstant l, SetConstant r) {return null;}
			@Override ContextFunction contextFunction() {
				return ContextFunction.REMOVE;
			}
		};

		/**
		 * An empty result is represented by an EmptyExpression of the given type, not by an empty
		 * SetConstant.
		 */
		Expression setOf(List<Constant> e, Type t) {
			if (e.isEmpty()) return EmptyExpression.of(t);
			return ConstantExpression.of(SetConstant.of(e,t));
		}
		
		abstract Expression appliedToAnEmpty(Expression l, Expression r);
		abstract Expression appliedToConstants(SetConstant l, SetConstant r);

		abstract ContextFunction contextFunction();

		/**
		 * Only the three tokens in OPERATORS map to operators; any other token yields null, and
		 * INSERT and REMOVE come only from simplification.
		 */
		static Operator parse() throws ZException {
			switch (Parser.acceptedToken()) {
			case INTERSECTION: return INTERSECTION;
			case UNION: return UNION;
			case SETMINUS: return DIFFERENCE;
			default: return null;
			}
		}
	}
	Operator operator;
	@Override public SetType set() {return (SetType)type();}
	@Override public Type memberType() {return set().memberType();}
	@Override public RelationType relation() {return (RelationType)type();}
	@Override public PairType memberPair() {return relation().memberPair();}
	@Override public Type left() {return memberPair().left();}
	@Override public Type right() {return memberPair().right();}

	@Override SetOperationExpression copied() {
		return new SetOperationExpression(lhs.copied(),operator,rhs.copied());
	}


	/**
	 * The expression takes the type of the left operand, which for INSERT and REMOVE is the set.
	 */
	SetOperationExpression(Expression l, Operator o, Expression r) {
		lhs=l;
		operator = o;
		rhs=r;
		assignType(lhs.type());
	}

	@Override Expression simplified() throws SALException {
		// Insertions and removals are returned as they are, without simplifying their operands.
		if (EnumSet.of(Operator.INSERT,Operator.REMOVE).contains(operator)) {
			return this;
		}
		// Operands are simplified in place first, so the checks below see their reduced forms.
		lhs=lhs.simplified();
		rhs=rhs.simplified();
		if (lhs instanceof EmptyExpression || rhs instanceof EmptyExpression) {
			return operator.appliedToAnEmpty(lhs,rhs);
		}
		if (lhs instanceof ConstantExpression && rhs instanceof ConstantExpression) {
			return operator.appliedToConstants(SetConstant.from(lhs),SetConstant.from(rhs));
		}
		switch (operator) {
		case UNION:
			// Two explicit sets merge into one bracketed set. A singleton on one side becomes an
			// insertion of its element into the other operand, so {x} ∪ S becomes S with x
			// inserted.
			if (lhs.isAnExplicitSet()) {
				ExplicitSetExpression l = (ExplicitSetExpression)lhs;
				if (rhs.isAnExplicitSet()) {
					return BracketedExpression.unionOf(l.asBracketedExpression(),
							((ExplicitSetExpression)rhs).asBracketedExpression(),type());
				} else if (l.isSingleton()) {
					return insertNewElementInto(l.onlyElement(),rhs);
				}
			} else if (rhs.isAnExplicitSet()) {
				ExplicitSetExpression r = (ExplicitSetExpression)rhs;
				if (r.isSingleton()) {
					return insertNewElementInto(r.onlyElement(),lhs);
				} 
			}
			break;
		case INTERSECTION: 
			// Number ranges that do not overlap, such as 1..3 and 5..9, give an empty intersection
			// without looking at any elements.
			if (memberType() instanceof NumberType) {
				NumberType l = (NumberType)((SetInterface)lhs).memberType();
				NumberType r = (NumberType)((SetInterface)rhs).memberType();
				if (l.lowerBound().isGreaterThan(r.upperBound()) 
						|| l.upperBound().isLessThan(r.lowerBound())) {
					return EmptyExpression.of(type());
				}
			}
			break;
		case DIFFERENCE:
			// Subtracting a one-element explicit set becomes a REMOVE of that element, which is
			// returned unsimplified.
			if (rhs.isAnExplicitSet() && ((ExplicitSetExpression)rhs).isSingleton()) {
				return new SetOperationExpression(
						lhs,
						SetOperationExpression.Operator.REMOVE,
						((ExplicitSetExpression)rhs).onlyElement());
			}
			break;
		case INSERT:
		case REMOVE:
			assert false;
			break;
		default:
			break;
		}
		return this;
	}

	/**
	 * Registers both operands and the result type with the specification so that they can be
	 * declared in its SAL version.
	 */
	@Override void createEssentialDeclarations(Specification s) throws SALException {
		lhs.createEssentialDeclarations(s);
		rhs.createEssentialDeclarations(s);
		type().willBeUsedInSALVersionOf(s);
	}
	@Override void outputInSAL() throws SALException {
		outputContextCallWithArguments(operator.contextFunction());
	}
}
