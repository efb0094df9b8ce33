/*
 * Parses and translates selection of one element from a tuple, either with the keywords first and
 * second or with a '.' and a positive constant after a bracketed expression. The stored index
 * counts from 1 and is checked against the tuple's size at parse time, and the expression takes
 * that element's type. Simplification takes the element directly when the tuple is a constant or a
 * tuple literal, and SAL output writes the argument, a dot and the 1-based index.
 */
package ralrelor;

class IndexedExpression extends Monadic implements NumericInterface {	
	
	/* SYNTAX:
	 * IndexedExpression ::= 'first' PrefixExpression
	 * 						| 'second' PrefixExpression
	 *                      | BracketedExpression [ '.' NumericConstant ]
	 * (Indexing only applies to tuples/pairs)
	 */


	private static void expressionMustBeTuple(Expression e) throws ZException {
		Parser.reportAnErrorUnless(e.type() instanceof TupleType, "This should have been a tuple");
	}

	/**
	 *	returns an expression for 'first' or 'second' applied to a tuple; any token other than 'first' is taken as 'second'
	 */
	static Expression parseOneUsing(Dictionary dictionary) throws ZException {
		int i = Parser.nextTokenIs(TokenFor.FIRST) ? 1 : 2;
		// Consumes the 'first' or 'second' keyword that was just tested.
		Parser.acceptToken();
		Expression e = parsePrefixIfAppliedUsing(dictionary);
		expressionMustBeTuple(e);
		return new IndexedExpression(e, i);
	}
	
	static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		Expression soFar = BracketedExpression.parseIfAppliedUsing(dictionary);
		if (Parser.acceptedTokenWas(TokenFor.POINT)) {
			expressionMustBeTuple(soFar);
			int i = NumericConstant.parse().value();
			Parser.reportAnErrorUnless(i > 0, "This should have been >= 0");
			// A pair allows indices 1 and 2 only; any other tuple allows up to its element count,
			// so t.3 on a triple passes and t.4 is reported.
			if (soFar.type() instanceof PairType) {
				Parser.reportAnErrorUnless(2 >= i, "This tuple does not have enough values");
			}
			else {
				Parser.reportAnErrorUnless(((TupleType) soFar.type()).numberOfElements() >= i, "This tuple does not have enough values");
			}
			return new IndexedExpression(soFar, i);
		}
		else return soFar;
	}

	public NumberType number() {
		return (NumberType) type();
	}
	@Override
	public NumericConstant lowerBound() {
		return number().lowerBound();
	}
	@Override
	public NumericConstant upperBound() {
		return number().upperBound();
	}
	@Override
	public int lowestInteger() {
		return number().lowestInteger();
	}
	@Override
	public int highestInteger() {
		return number().highestInteger();
	}

	// Fields:
	int index;				// argument.(first | second) for a pair
							// argument.(first | second | THIRD...) for a Tuple, counting from 1

	private IndexedExpression(Expression a, int i) {
		index = i;
		argument = a;
		assignType(((TupleType) argument.type()).element(index - 1)); // -1 because element() counts from 0
	}
	
	private IndexedExpression(IndexedExpression e) {
		index = e.index;
		argument = e.argument.copied();
		assignType(e.type());
	}
	
	@Override
	Expression simplified() throws SALException {
		argument = argument.simplified();
		if (argument instanceof ConstantExpression) {
			// A constant tuple reduces to the constant element, so index 2 takes element(1).
			return ConstantExpression.of(((TupleConstant) Constant.from(argument)).element(index -1));
		}
		if (!(argument instanceof TupleExpression)) return this;
		// A tuple literal reduces to the selected element expression, and the other elements are
		// dropped.
		return ((TupleExpression) argument).element(index - 1);
	}

	@Override
	Expression copied() {
		return new IndexedExpression(this);
	}
	
	@Override
	void outputInSAL() throws SALException {
		argument.outputInSAL();
		Generator.SALSymbolFor.DOT.output();
		Generator.outputAsSAL(index);
	}
}
