/*
 * Builds, bounds, folds and prints integer sums and differences. Parsing groups to the left, and
 * each operand must be numeric. The Operator enum holds the per-operator rules: interval bounds,
 * constant evaluation, inversion and SAL symbol. Simplification evaluates constant pairs, narrows
 * the number type, and folds a constant into a neighbouring arithmetic node.
 */
package ralrelor;

import java.util.EnumSet;

class ArithmeticExpression extends Infix implements NumericInterface {

	/**
	 * e must really be an ArithmeticExpression or the cast fails. Negating the left operand and
	 * inverting the operator turns -(a + b) into -a - b.
	 */
	static ArithmeticExpression negativeVersionOf(Expression e) throws SALException {
		ArithmeticExpression a = (ArithmeticExpression) e;
		return new ArithmeticExpression(NegativeExpression.of(a.lhs), a.op.inverse(),
				a.rhs);
	}

	static ArithmeticExpression subtraction(Expression l, Expression r) {
		return new ArithmeticExpression(l, Operator.SUBTRACT, r);
	}

	static ArithmeticExpression sumOf(Expression l, Expression r) {
		return new ArithmeticExpression(l, Operator.ADD, r);
	}

	static final EnumSet<TokenFor> OPERATORS = EnumSet.of(TokenFor.PLUS, TokenFor.MINUS);

	/**
	 * Loops rather than recursing, so "a - b + c" becomes ((a - b) + c). Each side is checked as
	 * numeric before the next operator is consumed.
	 */
	static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		Expression soFar = ImageExpression.parseIfAppliedUsing(dictionary);
		while (Parser.nextTokenIsOneOf(OPERATORS)) {
			soFar.mustBeANumericExpression();
			Operator o = Operator.parse();
			Expression r = ImageExpression.parseIfAppliedUsing(dictionary);
			r.mustBeANumericExpression();
			soFar = new ArithmeticExpression(soFar, o, r);
		}
		return soFar;
	}

	/**
	 * The bound methods do interval arithmetic with plain int, so large bounds can wrap. For
	 * example, with l in [0, 5] and r in [1, 3], ADD gives [1, 8] and SUBTRACT gives [0 - 3, 5 -
	 * 1] = [-3, 4].
	 */
	public enum Operator {

		ADD {
			@Override
			int lowestInteger(NumericInterface l, NumericInterface r) {
				return l.lowestInteger() + r.lowestInteger();
			}

			@Override
			int highestInteger(NumericInterface l, NumericInterface r) {
				return l.highestInteger() + r.highestInteger();
			}

			@Override
			ConstantExpression workOut(NumericConstant x, NumericConstant y) {
				return ConstantExpression.of(x.value() + y.value());
			}

			@Override
			int applyTo(NumericConstant x) {
				return x.value();
			}

			@Override
			Operator inverse() {
				return SUBTRACT;
			}

			@Override
			void outputInSAL() throws SALException {
				Generator.SALSymbolFor.PLUS.output();
			}
		},

		SUBTRACT {
			@Override
			int lowestInteger(NumericInterface l, NumericInterface r) {
				return l.lowestInteger() - r.highestInteger();
			}

			@Override
			int highestInteger(NumericInterface l, NumericInterface r) {
				return l.highestInteger() - r.lowestInteger();
			}

			@Override
			ConstantExpression workOut(NumericConstant x, NumericConstant y) {
				return ConstantExpression.of(x.value() - y.value());
			}

			// Gives the constant with the sign this operator puts on its right operand: x for ADD,
			// -x for SUBTRACT.
			@Override
			int applyTo(NumericConstant x) {
				return -x.value();
			}

			@Override
			Operator inverse() {
				return ADD;
			}

			@Override
			void outputInSAL() throws SALException {
				Generator.SALSymbolFor.MINUS.output();
			}
		};

		ConstantExpression workOut(Expression l, Expression r) {
			return workOut(NumericConstant.from(l), NumericConstant.from(r));
		}

		abstract int lowestInteger(NumericInterface l, NumericInterface r);

		abstract int highestInteger(NumericInterface l, NumericInterface r);

		abstract ConstantExpression workOut(NumericConstant x, NumericConstant y);

		abstract int applyTo(NumericConstant x);

		abstract Operator inverse();

		abstract void outputInSAL() throws SALException;

		/**
		 * Combines the signs of two nested operators. Two alike give ADD and two unlike give
		 * SUBTRACT, as in a - (b - c) = a - b + c.
		 */
		static Operator addIfSame(Operator o1, Operator o2) {
			return ((o1 == o2) ? Operator.ADD : Operator.SUBTRACT);
		}

		/**
		 * Consumes the token whatever it is and returns null for anything but PLUS or MINUS, so
		 * callers check nextTokenIsOneOf(OPERATORS) first.
		 */
		static Operator parse() throws ZException {
			switch (Parser.acceptedToken())
			{
			case PLUS:
				return ADD;
			case MINUS:
				return SUBTRACT;
			default:
				return null;
			}
		}
	}

	Operator op;

	/**
	 * Searches nested arithmetic on both sides. It reports a SAL error when both sides hold a set
	 * extreme, and otherwise says whether either side does.
	 */
	public boolean containsSetExtreme() throws SALException {
		boolean onLeft = (lhs instanceof SetExtremeExpression);
		boolean onRight = (rhs instanceof SetExtremeExpression);
		if (lhs instanceof ArithmeticExpression)
			onLeft = ((ArithmeticExpression) lhs).containsSetExtreme();
		if (rhs instanceof ArithmeticExpression)
			onRight = ((ArithmeticExpression) rhs).containsSetExtreme();
		if (onLeft) {
			Generator.reportASALErrorUnless(!onRight,
					"Can't cope with expressions involving two set minimum or maximums");
			return true;
		}
		return onRight;
	}

	@Override
	public NumberType number() {
		return (NumberType) type();
	}

	@Override
	public NumericConstant lowerBound() {
		return NumericConstant.of(lowestInteger());
	}

	@Override
	public NumericConstant upperBound() {
		return NumericConstant.of(highestInteger());
	}

	@Override
	public int lowestInteger() {
		return op.lowestInteger((NumericInterface) lhs, (NumericInterface) rhs);
	}

	@Override
	public int highestInteger() {
		return op.highestInteger((NumericInterface) lhs, (NumericInterface) rhs);
	}

	private ArithmeticExpression(Expression l, Operator o, Expression r) {
		lhs = l;
		rhs = r;
		op = o;
		// Starts every new node as INTEGER. simplified() may later narrow it to NATURAL or
		// MORETHANZERO.
		assignType(NumberType.INTEGER);
	}

	private ArithmeticExpression(ArithmeticExpression e) {
		copyClassVariablesOf(e);
		op = e.op;
	}

	@Override
	Expression simplified() throws SALException {
		// Operands are simplified first, so two constants anywhere below have already been folded
		// into one constant here.
		lhs = lhs.simplified();
		rhs = rhs.simplified();
		if ((lhs instanceof ConstantExpression) && (rhs instanceof ConstantExpression))
			return op.workOut(lhs, rhs);

		NumberType.Base lhsType = ((NumberType) lhs.type()).base;
		NumberType.Base rhsType = ((NumberType) rhs.type()).base;
		// Subtraction, or any INT operand, gives INTEGER. Two NAT operands give NATURAL, and the
		// remaining mixes give MORETHANZERO.
		if ((op == Operator.SUBTRACT) || (lhsType == NumberType.Base.INT)
				|| (rhsType == NumberType.Base.INT))
			assignType(NumberType.INTEGER);
		else if ((lhsType == NumberType.Base.NAT) && (rhsType == NumberType.Base.NAT))
			assignType(NumberType.NATURAL);
		else
			assignType(NumberType.MORETHANZERO);

		// Fold a constant operand into a constant inside a neighbouring arithmetic expression
		ArithmeticExpression a;
		if ((lhs instanceof ConstantExpression) || (rhs instanceof ConstantExpression))
			if ((lhs instanceof ArithmeticExpression) || (rhs instanceof ArithmeticExpression))
				if (lhs instanceof ConstantExpression) {
					// Example: 3 - (5 - x) takes the branch below, giving (3 - 5) with ADD, which
					// is -2 + x. 3 - (x - 5) takes the next branch: ADD works out 3 + 5, giving 8
					// - x.
					a = (ArithmeticExpression) rhs;
					if (a.lhs instanceof ConstantExpression)
						return new ArithmeticExpression(op.workOut(lhs, a.lhs),
								Operator.addIfSame(op, a.op), a.rhs);
					if (a.rhs instanceof ConstantExpression)
						return new ArithmeticExpression(Operator.addIfSame(op, a.op).workOut(lhs, a.rhs),
								op, a.lhs);
					// If the inner node has no constant operand, nothing is folded.
					return this;
				}
				else {
					// Example: (x + 2) - 5 takes the a.rhs branch. addIfSame(SUBTRACT, ADD) is
					// SUBTRACT, so it works out 2 - 5 and gives x + (-3).
					a = (ArithmeticExpression) lhs;
					if (a.lhs instanceof ConstantExpression)
						return new ArithmeticExpression(op.workOut(a.lhs, rhs), a.op, a.rhs);
					if (a.rhs instanceof ConstantExpression)
						return new ArithmeticExpression(a.lhs, a.op,
								Operator.addIfSame(op, a.op).workOut(a.rhs, rhs));
				}
		return this;
	}

	@Override
	ArithmeticExpression copied() {
		return new ArithmeticExpression(this);
	}

	@Override
	void createEssentialDeclarations(Specification s) throws SALException {
		lhs.createEssentialDeclarations(s);
		rhs.createEssentialDeclarations(s);
	}

	@Override
	void outputInSAL() throws SALException {
		lhs.outputInSAL();
		op.outputInSAL();
		// Only the right operand is bracketed, because left-grouped parsing already makes an
		// unbracketed left chain read correctly. Brackets keep a - (b - c) apart from a - b - c.
		if (rhs instanceof ArithmeticExpression) {
			Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
			rhs.outputInSAL();
			Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
		}
		else rhs.outputInSAL();
	}

}
