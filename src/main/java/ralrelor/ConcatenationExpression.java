/*
 * Handles sequence concatenation, parsed with right grouping above composition, and the insert and
 * append forms that simplification turns it into. The operator field chooses the context function
 * that is output. Only CONCAT takes the most general type of both sides; other operators keep the
 * left operand's type. simplified drops empty sides, joins two constants or two explicit lists,
 * and turns a one-element list on either side into an insert or append.
 */
package ralrelor;

class ConcatenationExpression extends Infix
  implements SequenceInterface, FunctionInterface, RelationInterface, SetInterface {
  private ContextFunction operator;
  protected static Expression parseIfAppliedUsing(Dictionary dictionary)
  throws ZException {
    Expression operand;
    operand = CompoundExpression.parseIfAppliedUsing(dictionary);
    if (Parser.nextTokenIs(TokenFor.CONCAT)) {
      Parser.reportAnErrorUnless(operand.isASequence(),"This should have been a sequence");
      Parser.accept(TokenFor.CONCAT);
      // Recursing makes a ⁀ b ⁀ c group as a ⁀ (b ⁀ c).
      Expression r = parseIfAppliedUsing(dictionary);
      operand.typeMustBeCompatibleWith(r.type());
      return new ConcatenationExpression(operand,ContextFunction.CONCAT,r);  }
    return operand;  }
  @Override
  PredicateTree testThatItContains(Expression e) {
    return PredicateTree.either(PredicateTree.isAMemberOf(e,lhs),
                                PredicateTree.isAMemberOf(e,rhs));  }
  @Override
  public SequenceType sequence() {
    return (SequenceType)type();   }
  @Override
  public Type elementType() {
    return sequence().elementType();  }
  @Override
  public FunctionType function() {
    return (FunctionType) type();  }
  @Override
  public RelationType relation() {
    return (RelationType)type();  }
  @Override
  public PairType memberPair() {
    return relation().memberPair();  }
  @Override
  public Type left() {
    return relation().left();  }
  @Override
  public Type right() {
    return relation().right();  }
  @Override
  public SetType set() {
    return (SetType)type();  }
  @Override
  public Type memberType() {
    return set().memberType();  }
  ConcatenationExpression(Expression l, ContextFunction c, Expression r)
  throws ZException {
    lhs = l; rhs = r;
    operator = c;
    if (c == ContextFunction.CONCAT)
      assignType(Type.mostGeneralOf(l,r));
    else  assignType(l.type());  }
  // copies the operands and operator of another concatenation
  ConcatenationExpression(Infix i) {
    copyClassVariablesOf(i);
    operator = ((ConcatenationExpression)i).operator;  }
  @Override
  Expression simplified() throws SALException {
    simplifyOperands();
    if (lhs instanceof EmptyExpression)  return rhs;
    if (rhs instanceof EmptyExpression)  return lhs;
    // Two constant sequences join into one constant sequence.
    if (lhs instanceof ConstantExpression && rhs instanceof ConstantExpression)
      return ConstantExpression.of(SequenceConstant.of(SequenceConstant.from(lhs),
                                                       SequenceConstant.from(rhs)));
    // With ⟨e⟩ ⁀ s this node itself is rewritten to insert, with s first and e second. A longer
    // explicit list on the left is joined with an explicit list on the right into one
    // BracketedExpression.
    if (lhs.isAnExplicitSet()) {
      ExplicitSetExpression l = (ExplicitSetExpression) lhs;
      if (l.isSingleton()) {
        Expression e = l.onlyElement();
        lhs = rhs; operator = ContextFunction.INSERT; rhs = e;
        return this;  }
      else  if (rhs.isAnExplicitSet())
        return BracketedExpression.concatinationOf(l.asBracketedExpression(),
                                                   ((ExplicitSetExpression)rhs).asBracketedExpression());  }
    // With s ⁀ ⟨x⟩ the operator becomes append and the right side becomes x alone, again changing
    // this node in place.
    if (rhs.isAnExplicitSet()) {
      ExplicitSetExpression r = (ExplicitSetExpression) rhs;
      if (r.isSingleton()) {
        operator = ContextFunction.APPEND;
        rhs = r.onlyElement();  }  }
    return this;  }
  // COVERAGE: IGNORE
  @Override
  Expression copied() {
    return new ConcatenationExpression(this);  }
  // END COVERAGE
  @Override
  void outputInSAL() throws SALException {
    outputContextCallWithArguments(operator);  }  }
