/*
 * Models the # operator on sets and sequences. It parses a prefix operand that must be a set
 * expression and rejects operands whose members are themselves sets. Its type is always natural,
 * from 0 up to a limit taken from the operand. simplified reduces it to a constant, a sum or the
 * operand's own cardinality where the operand's shape allows, and the output is a size call on the
 * operand.
 */
package ralrelor;

class CardinalityExpression extends Monadic implements NumericInterface {
  static Expression parseOneUsing(Dictionary dictionary)
  throws ZException {
    Parser.accept(TokenFor.HASH);
    Expression operand = parsePrefixIfAppliedUsing(dictionary);
    operand.mustBeASetExpression();
    Parser.reportAnEarlierErrorIf(((SetInterface)operand).memberType() instanceof SetType,
                                 "Imogen can't cope with the cardinality of a powerset");
    return new CardinalityExpression(operand);  }
  @Override
  public NumberType number() {
    return NumberType.NATURAL;  }
  @Override
  public NumericConstant lowerBound() {
    return NumericConstant.of(0);  }
  @Override
  public NumericConstant upperBound() {
    return NumericConstant.of(highestInteger());  }
  @Override
  public int lowestInteger() {
    return 0;  }
  @Override
  public int highestInteger() {
    if (argument.isASequence()) return SequenceType.MAXIMUM_LENGTH;
    return ((ScalarType)((SetInterface)argument).memberType()).numberOfPossibleValues();  }
  private CardinalityExpression(Expression operand) {
    argument = operand;
    assignType(NumberType.NATURAL);  }
  @Override
  Expression simplified() throws SALException {
    argument = argument.simplified();
    if (argument instanceof EmptyExpression)
      return ConstantExpression.of(0);
    if (argument instanceof ConstantExpression)
      return ConstantExpression.of(Constant.from(argument).size());
    if (argument instanceof BracketedExpression ||
        argument instanceof SubrangeExpression )
      return argument.cardinality();
    if (argument instanceof ConcatenationExpression)
      return ArithmeticExpression.sumOf(new CardinalityExpression(((ConcatenationExpression)argument).lhs),
                                        new CardinalityExpression(((ConcatenationExpression)argument).rhs)).simplified();
    return this;  }
  // COVERAGE: IGNORE
  @Override
  Expression copied() {
    return new CardinalityExpression(argument.copied());  }
  // END COVERAGE
  @Override
  void createEssentialDeclarations(Specification specification)
  throws SALException {
    argument.createEssentialDeclarations(specification);
    if (argument.isASequence()) {
      argument.type().willBeUsedInSALVersionOf(specification);
      return; }
    Type m = ((SetInterface)argument).memberType();
    m.willBeUsedInSALVersionOf(specification);
    m.mustBeDeclaredInSALVersionOf(specification);
    specification.needsACounterFor((SetType)argument.type());  }
  @Override
  void outputInSAL() throws SALException {
    ContextFunction.SIZE.outputCallInSALFor(argument.type());
    outputArgumentInSAL();  }  }
