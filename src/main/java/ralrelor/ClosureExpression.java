/*
 * Parses the postfix transitive-closure, reflexive-transitive-closure and identity operators that
 * may follow a filter expression. The operand must be a relation whose left and right types are
 * the same, and the result keeps the operand's type. The chosen operator is kept as the
 * ContextFunction used for output.
 */
package ralrelor;

import java.util.EnumSet;

class ClosureExpression extends Monadic
implements RelationInterface, SetInterface {
  static final EnumSet<TokenFor>
  OPERATORS = EnumSet.of(TokenFor.STAR, TokenFor.CLOSURE,
                         TokenFor.IDENTITY);
  private ContextFunction operator;
  protected static Expression parseIfAppliedUsing(Dictionary dictionary)
  throws ZException {
    RelationInterface r; Expression operand;
    operand = FilterExpression.parseIfAppliedUsing(dictionary);
    // Only one postfix operator is consumed; with none, the operand is returned unchanged.
    if (Parser.nextTokenIsOneOf(OPERATORS)) {
      operand.mustBeARelationExpression();
      r = (RelationInterface)operand;
      Parser.reportAnEarlierErrorUnless(r.left().isSameAs(r.right()),
          "Closures and identity only work if the relation is between two identical types");
      switch (Parser.acceptedToken()) {
        case CLOSURE:
          return new ClosureExpression(operand,ContextFunction.TRANSCLOSURE);
        case STAR:
          return new ClosureExpression(operand,ContextFunction.REFLEXIVETRANSCLOSURE);
        case IDENTITY:
          return new ClosureExpression(operand,ContextFunction.IDENTITY);
        default:
          return null;  }  }
    return operand;  }
  @Override
  public RelationType relation() {
    return (RelationType)type();  }
  @Override
  public PairType memberPair() {
    return relation().memberPair();  }
  @Override
  public Type left() {
    return memberPair().left();  }
  @Override
  public Type right() {
    return memberPair().right();  }
  @Override
  public SetType set() {
    return (SetType)type();  }
  @Override
  public Type memberType() {
    return set().memberType();  }
  private ClosureExpression(Expression operand, ContextFunction o) {
    argument = operand;
    assignType(operand.type());
    operator = o;  }
  @Override
  Expression simplified() throws SALException {
    argument = argument.simplified();
    if (argument instanceof EmptyExpression && operator == ContextFunction.TRANSCLOSURE)
      return argument;
    return this;  }
  // COVERAGE: IGNORE
  @Override
  ClosureExpression copied() {
    return new ClosureExpression(argument.copied(),operator);  }
  // END COVERAGE
  @Override
  void outputInSAL() throws SALException {
     operator.outputCallInSALFor(argument.type());
     outputArgumentInSAL();  }  }
