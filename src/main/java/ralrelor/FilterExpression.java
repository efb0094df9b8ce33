/*
 * Parses and represents Z sequence filtering, where a sequence keeps only the elements that belong
 * to a set. The parser is right-recursive, so "a filter b filter c" parses as a filter (b filter
 * c). The result keeps the left operand's type. Simplifying first simplifies both operands and
 * then collapses the expression to an empty expression when either side is empty. It is output in
 * SAL as a call to the FILTER context function.
 */
package ralrelor;

class FilterExpression extends Infix
    implements SequenceInterface, FunctionInterface, RelationInterface, SetInterface {

  protected static Expression parseIfAppliedUsing(final Dictionary dictionary) throws ZException {
    // <filter expression> ::= <concatenation expression> [ filter <filter expression> ]
    Expression operand = ConcatenationExpression.parseIfAppliedUsing(dictionary);
    if (Parser.nextTokenIs(TokenFor.FILTER)) {
      // The operand is checked before FILTER is accepted, so the error is reported while the
      // operator is still the next token.
      Parser.reportAnErrorUnless(operand instanceof EmptyExpression || operand.isASequence(),
          "This should have been a sequence");
      Parser.accept(TokenFor.FILTER);
      // The recursion makes filter right-associative, and the whole right-hand chain must be a
      // set.
      Expression sieve = parseIfAppliedUsing(dictionary);
      sieve.mustBeASetExpression();
      ((SequenceInterface) operand).elementType()
          .mustBeCompatibleWith(((SetInterface) sieve).memberType());
      return new FilterExpression(operand, sieve);
    }
    return operand;
  }

  public SequenceType sequence() {
    return (SequenceType) type();
  }

  public Type elementType() {
    return sequence().elementType();
  }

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

  private FilterExpression(final Expression l, final Expression r) {
    lhs = l;
    rhs = r;
    // The filtered sequence has the same type as the sequence it came from.
    assignType(lhs.type());
  }

  private FilterExpression(final FilterExpression f) {
    copyClassVariablesOf(f);
  }

  @Override
  Expression simplified() throws SALException {
    simplifyOperands();
    // An empty sequence stays empty. An empty sieve removes everything, so, for example, s filter
    // {} becomes an empty expression of s's type.
    if (lhs instanceof EmptyExpression) return lhs;
    if (rhs instanceof EmptyExpression) return EmptyExpression.of(lhs.type());
    return this;
  }

  @Override
  FilterExpression copied() {
    return new FilterExpression(this);
  }

  @Override
  void outputInSAL() throws SALException {
    outputContextCallWithArguments(ContextFunction.FILTER);
  }
}
