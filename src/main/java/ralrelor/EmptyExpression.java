/*
 * Represents an empty set or empty sequence literal whose type can be swapped for any type it is
 * coerced to. It implements all four collection interfaces, and each accessor casts whatever type
 * is current at the time of the call. Simplifying it or replacing a variable in it returns it
 * unchanged, and it is output in SAL as the EMPTY context function for its type.
 */
package ralrelor;

class EmptyExpression extends Expression
    implements SequenceInterface, FunctionInterface, RelationInterface, SetInterface {

  static EmptyExpression of(final Type t) {
    return new EmptyExpression(t);
  }

  /**
   * Tries the empty-set token first, then the empty-sequence token; on any other token it reports
   * an error and returns null.
   */
  static Expression parseIfApplied() throws ZException {
    if (Parser.acceptedTokenWas(TokenFor.EMPTYSET))
      return new EmptyExpression(SetType.EMPTY_SET);
    if (Parser.acceptedTokenWas(TokenFor.EMPTYSEQUENCE))
      return new EmptyExpression(SequenceType.EMPTY_SEQUENCE);
    Parser.reportAnError("This should have been an expression not " + Parser.nextToken().inWords());
    return null;
  }

  @Override
  boolean typeCanBeCoercedTo(final Type t) throws SALException {
    // Coercion can never fail here, and it overwrites the type, so the accessors below then see t.
    assignType(t); // an empty expression can take on any type
    return true;
  }

  /**
   * The cast fails unless the current type is a SequenceType; the same holds for the other
   * accessors with their own kinds.
   */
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

  private EmptyExpression(final Type t) {
    assignType(t);
  }

  @Override
  Expression simplified() throws SALException {
    return this;
  }

  @Override
  Expression copied() {
    return new EmptyExpression(type());
  }

  @Override
  Expression replaceVariable(final Variable oldOne, final Expression newOne) {
    return this;
  }

  @Override
  void createEssentialDeclarations(final Specification s) {
    // Its type must be declared in the SAL output for the EMPTY call to refer to it.
    type().willBeUsedInSALVersionOf(s);
  }

  @Override
  void outputInSAL() throws SALException {
    ContextFunction.EMPTY.outputCallInSALFor(type());
  }
}
