/*
 * Parses relational composition written with either operator in OPERATORS on top of restriction
 * expressions, grouping to the right through recursion. The stored order is always forward, so a
 * CIRC expression has its operands swapped. The result relates the first stored relation's left
 * type to the second's right type. An empty operand cuts things short both when parsing and when
 * simplifying, and the output is a compose call typed by both operand types.
 */
package ralrelor;

import java.util.EnumSet;

class CompoundExpression extends Infix implements RelationInterface, SetInterface {
  static final EnumSet<TokenFor>
    OPERATORS = EnumSet.of(TokenFor.COMPOSITION, TokenFor.CIRC);
  protected static Expression parseIfAppliedUsing(Dictionary dictionary)
    throws ZException {
    Expression operand;
    RelationInterface r, l;
    operand = RestrictionExpression.parseIfAppliedUsing(dictionary);
    if (Parser.nextTokenIsOneOf(OPERATORS)) {
      operand.mustBeARelationExpression();
      l = (RelationInterface)operand;
      boolean isCircular = Parser.nextTokenIs(TokenFor.CIRC);
      Parser.acceptToken();
      // Recursing here makes a ; b ; c group as a ; (b ; c).
      Expression rhs = parseIfAppliedUsing(dictionary);
      rhs.mustBeARelationExpression();
      r = (RelationInterface)rhs;
      // An empty side is returned as it stands, before any type compatibility check.
      if (operand instanceof EmptyExpression) return operand;
      if (rhs instanceof EmptyExpression) return rhs;
      // For p CIRC q, q is stored first and p second, so q's right type must fit p's left type.
      if (isCircular) {
        r.right().mustBeCompatibleWith(l.left());
        return new CompoundExpression(r,l);  }
      l.right().mustBeCompatibleWith(r.left());
      return new CompoundExpression(l,r);  }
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
  /**
   * Both outer types must be ScalarTypes for the casts to succeed.
   */
  private CompoundExpression(RelationInterface l, RelationInterface r) {
    lhs = (Expression)l;  rhs= (Expression)r;
    assignType(RelationType.ofScalar((ScalarType)l.left(),(ScalarType)r.right()));  }
  /**
   * Takes lhs, rhs and the type from another Infix through copyClassVariablesOf.
   */
  private CompoundExpression(Infix i) {
    copyClassVariablesOf(i);  }
  @Override
  Expression simplified() throws SALException {
    simplifyOperands();
    if (lhs instanceof EmptyExpression || rhs instanceof EmptyExpression)
      return EmptyExpression.of(type());
    return this;  }
  // COVERAGE: IGNORE
  @Override
  CompoundExpression copied() {
    return new CompoundExpression(this);  }
  // END COVERAGE
  @Override
  void outputInSAL() throws SALException {
    ContextFunction.COMPOSE.outputCallInSALFor(PairType.of(lhs.type(),rhs.type()));
    outputArgumentsInSAL();  }  }
