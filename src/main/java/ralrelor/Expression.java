/*
 * Abstract base for parsed Z expressions, holding the type that parsing assigns. The static
 * parsers choose what to build by looking at the next token. parseUsing wraps a predicate as a
 * boolean expression and otherwise descends through ClosureExpression, while the prefix parser
 * sends each prefix operator token to its own subclass. The type checks report errors through
 * Parser. Subclasses supply simplification, copying, variable substitution, the collection of
 * needed declarations, and SAL output.
 */
package ralrelor;

public abstract class Expression {

  private Type typeOfExpression;

  /**
   * True for any token in this list, and also whenever a predicate could begin.
   */
  public static boolean isAboutToStart() throws ZException {
    return Parser.nextTokenIsOneOf(TokenFor.BOOLEAN, TokenFor.CONSTANTNAME, TokenFor.DOM,
        TokenFor.EMPTYSEQUENCE, TokenFor.EMPTYSET, TokenFor.FALSEVALUE, TokenFor.EXISTS,
        TokenFor.FIRST, TokenFor.FORALL, TokenFor.FRONT, TokenFor.HASH, TokenFor.HEAD,
        TokenFor.INTEGER, TokenFor.LAST, TokenFor.LEFTBRACKET, TokenFor.LEFTSEQ, TokenFor.MAX,
        TokenFor.MIN, TokenFor.MINUS, TokenFor.NATURAL, TokenFor.NATURALFROM1, TokenFor.OPENSET,
        TokenFor.RANGE, TokenFor.SECOND, TokenFor.SCHEMANAME, TokenFor.TAIL, TokenFor.TRUEVALUE,
        TokenFor.TYPENAME, TokenFor.VARIABLE) || PredicateTree.isAboutToStart();
  }

  public static Expression parseUsing(final Dictionary dictionary) throws ZException {
    // The predicate test comes first, so anything that can start a predicate is parsed as one and
    // then wrapped as a BooleanExpression.
    if (PredicateTree.isAboutToStart()) return BooleanExpression.of(PredicateTree.parseUsing(dictionary));
    return ClosureExpression.parseIfAppliedUsing(dictionary);
  }

  protected static Expression parsePrefixIfAppliedUsing(final Dictionary dictionary) throws ZException {
    // A word token is refined using this dictionary's entries before the switch inspects it.
    dictionary.checkNextWord();
    switch (Parser.nextToken()) {
      // DOM and RANGE both go to FunctionSideExpression; FIRST and SECOND go to IndexedExpression;
      // FRONT, HEAD, LAST and TAIL go to PartOfSequenceExpression.
      case DOM:
        return FunctionSideExpression.parseOneUsing(dictionary);
      case FIRST:
        return IndexedExpression.parseOneUsing(dictionary);
      case FRONT:
        return PartOfSequenceExpression.parseOneUsing(dictionary);
      case HASH:
        return CardinalityExpression.parseOneUsing(dictionary);
      case HEAD:
        return PartOfSequenceExpression.parseOneUsing(dictionary);
      case INVERSE:
        return InverseExpression.parseOneUsing(dictionary);
      case LAST:
        return PartOfSequenceExpression.parseOneUsing(dictionary);
      case MAX:
      case MIN:
        return SetExtremeExpression.parseOneUsing(dictionary);
      case MINUS:
        return NegativeExpression.parseOneUsing(dictionary);
      case RANGE:
        return FunctionSideExpression.parseOneUsing(dictionary);
      case SECOND:
        return IndexedExpression.parseOneUsing(dictionary);
      case TAIL:
        return PartOfSequenceExpression.parseOneUsing(dictionary);
      // Every other token, such as a name or a bracket, is left to IndexedExpression.
      default:
        return IndexedExpression.parseIfAppliedUsing(dictionary);
    }
  }

  /**
   * ConstantExpression counts as a literal set here. For example, if l is a BracketedExpression
   * and r is a variable, only the left side is literal, so l is coerced to r's type. If both are
   * literal, an error is reported and no coercion happens.
   */
  static void checkLiteralSetTypes(final Expression l, final Expression r, final String where)
      throws SALException {
    // two literal sets are an error; if only one side is a literal set its type is coerced
    // to that of the other side
    boolean leftIsLiteralSet = (l instanceof BracketedExpression)
        || (l instanceof SubrangeExpression) || (l instanceof ConstantExpression);
    boolean rightIsLiteralSet = (r instanceof BracketedExpression)
        || (r instanceof SubrangeExpression) || (r instanceof ConstantExpression);
    if (leftIsLiteralSet && rightIsLiteralSet)
        Generator.reportASALError("the use of two variable literal sets in a " + where);
    if (leftIsLiteralSet != rightIsLiteralSet) {
      if (leftIsLiteralSet) {
        coerceLiteralSetType(l, r.type(), where);
      } else {
        coerceLiteralSetType(r, l.type(), where);
      }
    }
  }

  /**
   * Because && binds tighter than ||, coercion is attempted only for bracketed, subrange or
   * comprehension expressions. A constant then gets a second try: as a sequence constant when t is
   * a SequenceType, and otherwise as a set constant. Anything left over is reported as an error.
   */
  static void coerceLiteralSetType(final Expression e, final Type t, final String where)
      throws SALException {
    if (!(e instanceof BracketedExpression) && !(e instanceof SubrangeExpression)
        && !(e instanceof SetComprehensionExpression) || !e.typeCanBeCoercedTo(t)) {
      if (e instanceof ConstantExpression) {
        if (t instanceof SequenceType && SequenceConstant.from(e).typeHasBeenCoercedTo(t)) return;
        if (SetConstant.from(e).typeHasBeenCoercedTo(t)) return;
      }
      Generator.reportASALError("Z literal set is an incompatible type in " + where);
    }
  }

  protected void assignType(final Type t) {
    typeOfExpression = t;
  }

  Type type() {
    return typeOfExpression;
  }

  boolean isASequence() {
    return type() instanceof SequenceType;
  }

  boolean isASet() {
    return type() instanceof SetType;
  }

  void mustBeANumericExpression() throws ZException {
    Parser.reportAnErrorUnless(type() instanceof NumberType, "This should have been a number");
  }

  void mustBeASetExpression() throws ZException {
    // An empty expression passes this check, and the relation and function checks, whatever its
    // type.
    Parser.reportAnErrorUnless(this instanceof EmptyExpression || isASet(),
        "This should have been a set");
  }

  void mustBeARelationExpression() throws ZException {
    Parser.reportAnErrorUnless(type().isRelation() || this instanceof EmptyExpression,
        "This can only be applied to a relation");
  }

  void mustBeAFunctionExpression() throws ZException {
    Parser.reportAnErrorUnless(type().isFunction() || this instanceof EmptyExpression,
        "This should have been a function");
  }

  void typeMustBeCompatibleWith(final Type t) throws ZException {
    type().mustBeCompatibleWith(t);
  }

  /**
   * This default and the two below assert false, so they may only be called on subclasses that
   * override them.
   */
  Expression cardinality() {
    // only works if the actual expression is a set itself
    assert (false);
    return null;
  }

  boolean isAnExplicitSet() {
    // true for bracketed expressions and constants
    return ((this instanceof BracketedExpression) || (this instanceof ConstantExpression));
  }

  PredicateTree testThatItContains(final Expression e) {
    assert false;
    return null;
  }

  boolean typeCanBeCoercedTo(final Type t) throws SALException {
    assert false;
    return false;
  }

  abstract Expression simplified() throws SALException;
  abstract Expression copied();
  abstract Expression replaceVariable(final Variable oldOne, final Expression newOne);
  abstract void createEssentialDeclarations(final Specification s) throws SALException;
  abstract void outputInSAL() throws SALException;

}
