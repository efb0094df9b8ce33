/*
 * Represents a set or sequence written out element by element, such as {a, b} or ⟨a, b⟩. It holds
 * a list of element expressions plus an assigned type, and answers the set, sequence, relation,
 * function and numeric views by casting that type. Static helpers build instances from parsed text
 * or from constant sets and sequences, or combine two instances by concatenation, union or
 * override. simplified folds a list whose elements are all constant into one constant expression.
 * outputInSAL writes the list as nested insert calls wrapped around a singleton or empty base.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class BracketedExpression extends Expression
  implements SequenceInterface, FunctionInterface, RelationInterface,
             SetInterface, NumericInterface, ExplicitSetExpression {
  /**
   * Puts r's elements after l's, and both arguments must really be BracketedExpressions or the
   * casts fail. A result longer than SequenceType.MAXIMUM_LENGTH is reported through Generator.
   * The result is simplified, so two all-constant lists come back as a single constant sequence.
   */
  static Expression concatinationOf(Expression l, Expression r)
  throws SALException {
    assert l.isASequence();
    assert l.type().isCompatibleWith(r.type());
    List<Expression> c = new ArrayList<Expression>(((BracketedExpression)l).contents);
    c.addAll(((BracketedExpression)r).contents);
    Generator.reportASALErrorUnless(c.size() <= SequenceType.MAXIMUM_LENGTH, " The concatination of two explicit sequences will overflow");
    return new BracketedExpression(c,Type.mostGeneralOf(l,r)).simplified();
    }
  static BracketedExpression of(List<Expression> l, Type t) {
    return new BracketedExpression(l,t);
    }
  /**
   * Keeps l's order but replaces each element of l with an element of r that has the same leading
   * tuple component, judged as constants. Each replacement is used only once, and r's unused
   * elements are added at the end. Example: l = {(1,a),(2,b)} and r = {(2,c),(3,d)} give
   * {(1,a),(2,c),(3,d)}. Because replacements is a HashSet, the leftovers are added in no fixed
   * order.
   */
  static BracketedExpression oplusOf(BracketedExpression l, BracketedExpression r) {
    List<Expression> newContents = new ArrayList<Expression>();
    Set<Expression> replacements = new HashSet<Expression>(r.contents);
    for (Expression le: l.contents) {
      Expression found = null;
      for (Expression re: replacements) {
        if (Constant.fromFirstElementOf(le).isEqualTo(Constant.fromFirstElementOf(re))) {
          found = re;  break;  }  }
      if (found == null)  newContents.add(le);
      else {
        newContents.add(found);  replacements.remove(found);  }  }
    newContents.addAll(replacements);
    return new BracketedExpression(newContents,
                                   SetType.mostGeneralSetOutOf(l.type(),r.type()));  }
  /**
   * Same override scheme as oplusOf, but constant elements are keyed through
   * TupleConstant.firstElement. The result keeps l's type rather than widening it. Example: l =
   * {(1,a)} and r = {(1,b),(4,c)} give {(1,b),(4,c)}.
   */
  static BracketedExpression overridden(BracketedExpression l, BracketedExpression r) {
    List<Expression> c = new ArrayList<Expression>();
    Expression found;
    Constant key;
    Set<Expression> rs = new HashSet<Expression>(r.contents());
    for (Expression element: l.contents()) {
      if (element instanceof ConstantExpression)
        key = ((TupleConstant)Constant.from(element)).firstElement(); 
      else
        key = Constant.fromFirstElementOf(element);
      found = null;
      for (Expression candidate: rs) {
        if (candidate instanceof ConstantExpression) {
          // A constant candidate whose key differs is skipped; a matching one falls through to the
          // shared assignment and break below.
          if (!((TupleConstant)Constant.from(candidate)).firstElement().isEqualTo(key))
            continue;
          found = candidate;
          } 
       else if (!Constant.fromFirstElementOf(candidate).isEqualTo(key))
             continue;
       found= candidate;
       break;
       }
      if (found == null)
        c.add(element);
      else {  c.add(found);  rs.remove(found);  }  }
    c.addAll(rs);
    return new BracketedExpression(c,l.type());  }
  /**
   * Joins the two lists without removing duplicates; the caller chooses the result type.
   */
  static BracketedExpression unionOf(BracketedExpression l, BracketedExpression r, Type t) {
    List<Expression> c = new ArrayList<Expression>(l.contents());
    c.addAll(r.contents);
    return new BracketedExpression(c,t);  }
  private static List<Expression> listOfExpressionsFrom(Collection<Constant> cl){
    List<Expression> el = new ArrayList<Expression>();
    for (Constant c: cl)  el.add(ConstantExpression.of(c));
    return el;  }
  /**
   * Turns a constant sequence into one constant expression per element, keeping the sequence type,
   * so that list-level operations such as concatinationOf can be applied to it.
   */
  static BracketedExpression from(Expression e) {
    assert e instanceof ConstantExpression;
    assert e.isASequence();
    SequenceConstant s = SequenceConstant.from(e);
    return new BracketedExpression(listOfExpressionsFrom(s.elements()),s.type());  }
  static BracketedExpression from(SetConstant s) {
    return new BracketedExpression(listOfExpressionsFrom(s.elements()),s.set());  }
  /**
   * Chooses by the next token. A sequence bracket is reported as a version problem. A brace starts
   * an empty set, a set comprehension or an explicit set. An open bracket starts a tuple, a
   * bracketed expression or a bracketed predicate. Anything else is parsed as a variable
   * expression.
   */
  static Expression parseIfAppliedUsing(Dictionary dictionary)
  throws ZException {
    if (Parser.acceptedTokenWas(TokenFor.LEFTSEQ)) {
      Parser.reportAVersionProblem("sequences but an unreleased version does so email in your Z and we will try to translate it");
      }
    if (Parser.acceptedTokenWas(TokenFor.OPENSET)) {
      if (Parser.acceptedTokenWas(TokenFor.CLOSESET))
        return EmptyExpression.of(SetType.EMPTY_SET);
      if (Variable.declarationIsAboutToStartUsing(dictionary))
        return SetComprehensionExpression.parseAfterOpenBracketUsing(dictionary);
      return parseRestOfSetUsing(dictionary);  }
    if (Parser.acceptedTokenWas(TokenFor.LEFTBRACKET)) {
      Expression soFar = Expression.parseUsing(dictionary);
      // A comma after the first expression makes it a tuple, and the expression is passed on as
      // that tuple's first component.
      if (Parser.acceptedTokenWas(TokenFor.COMMA))
        return TupleExpression.parseAfterUsing(soFar,dictionary);
      if (PredicateTree.isPartWayThrough()) // accept bracketed predicate
        soFar = BooleanExpression.of(PredicateTree.parseAfterExpressionUsing(soFar,dictionary));
      Parser.accept(TokenFor.RIGHTBRACKET);
      return soFar;  }
    return VariableExpression.parseIfAppliedUsing(dictionary);  }
  /**
   * Reads comma-separated elements up to the closing sequence bracket, and the first element's
   * type must be a ScalarType. Each later element is checked against the element type so far,
   * which is then widened to cover it. The length check runs before each later element is read, so
   * a sequence of up to MAXIMUM_LENGTH elements passes without error.
   */
  static BracketedExpression parseRestOfSequenceUsing(Dictionary dictionary)
  throws ZException {
    List<Expression> contents = new ArrayList<Expression>();
    Expression next = Expression.parseUsing(dictionary);
    ScalarType elementType = (ScalarType)next.type();
    contents.add(next);
    while (Parser.acceptedTokenWas(TokenFor.COMMA)) {
      Parser.reportAnErrorUnless(contents.size() < SequenceType.MAXIMUM_LENGTH,
                                "This sequence longer than " + SequenceType.MAXIMUM_LENGTH);
      next = Expression.parseUsing(dictionary);
      next.typeMustBeCompatibleWith(elementType);
      elementType = ScalarType.mostGeneralScalarOutOf(elementType,next.type());
      contents.add(next);  }
    Parser.accept(TokenFor.RIGHTSEQ);
    return new BracketedExpression(contents,SequenceType.of(elementType,true));  }
  /**
   * Same scheme as the sequence parser, but it closes on the set brace and has no length limit. A
   * first element that is itself a set is reported as an error.
   */
  static BracketedExpression parseRestOfSetUsing(Dictionary dictionary)
  throws ZException {
    List<Expression> contents = new ArrayList<Expression>();
    Expression next = Expression.parseUsing(dictionary);
    Parser.reportAnEarlierErrorIf(next.isASet(),
                                 "Imogen can't deal with sets inside bracketed expressions");
    ScalarType elementType = (ScalarType)next.type();
    contents.add(next);
    while (Parser.acceptedTokenWas(TokenFor.COMMA)) {
      next = Expression.parseUsing(dictionary);
      next.typeMustBeCompatibleWith(elementType);
      elementType = ScalarType.mostGeneralScalarOutOf(elementType,next.type());
      contents.add(next);  }
    Parser.accept(TokenFor.CLOSESET);
    return new BracketedExpression(contents,SetType.of(elementType));  }
  @Override
  Expression cardinality() {
    return ConstantExpression.of(contents.size());  }
  @Override
  PredicateTree testThatItContains(Expression theMember) {
    PredicateTree predicate = null;
    for (Expression e: contents)
      predicate = PredicateTree.either(predicate,PredicateTree.equals(theMember,e));
    return predicate;  }
  @Override
  boolean typeCanBeCoercedTo(Type t) throws SALException {
    Type test;
    if (t instanceof SequenceType)
      test = ((SequenceType)t).elementType();
    else test = ((SetType)t).memberType();
    for (Expression e: contents)
      if (!e.type().isWithin(test))
        return false;
    assignType(t);
    return true;  }
  /**
   * Element expressions in written order. simplified and replaceVariable replace the list, and
   * contents() hands out the same list object.
   */
  private List<Expression> contents;
  List<Expression> contents() {
    return contents;  }
  int numberOfElements() {
    return contents.size();  }
  /**
   * This view and the views below it cast type(), so each works only when the assigned type is of
   * that kind.
   */
  @Override
  public NumberType number() {
    return (NumberType)type();  }
  @Override
  public NumericConstant lowerBound() {
    return number().lowerBound();  }
  @Override
  public NumericConstant upperBound() {
    return number().upperBound();  }
  @Override
  public int lowestInteger() {
    return number().lowestInteger();  }
  @Override
  public int highestInteger() {
    return number().highestInteger();  }
  @Override
  public SequenceType sequence() {
    return (SequenceType)type();  }
  @Override
  public Type elementType() {
    return sequence().elementType();  }
  @Override
  public FunctionType function() {
    return (FunctionType)type();  }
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
  @Override
  public BracketedExpression asBracketedExpression() {
    return this;  }
  @Override
  public boolean firstElementOfTuplesIsConstant() {
    for (Expression e: contents) {
      if (e instanceof TupleExpression) {
        if (!((TupleExpression)e).startsWithAConstant())
          return false;  }
      else if (!(e instanceof ConstantExpression))
        return false;  }   
    return true;  }
  @Override
  public boolean isSingleton() {
    return contents.size() == 1;  }
  /**
   * Assumes at least one element.
   */
  @Override
  public Expression onlyElement() {
    return contents.get(0);  }
  @Override
  public int size() {
    return contents.size();  }
  @Override
  public PredicateTree testIsSubsetOf(Expression e) {
    if (((ExplicitSetExpression)e).size() <= size())
      return PredicateTree.WHICH_IS_FALSE;
    return testIsSubsetOfOrEqualTo(e);  }
  @Override
  public PredicateTree testIsSubsetOfOrEqualTo(Expression e) {
    if (((ExplicitSetExpression)e).size() < size())
      return PredicateTree.WHICH_IS_FALSE;
    PredicateTree result = null;
    if (e instanceof ConstantExpression) {
      for (Expression es: contents) {
        PredicateTree subResult = null;
        if (!(es instanceof ConstantExpression)) {
          for (Constant eb: SetConstant.from(e).elements())
            subResult = PredicateTree.either(subResult,PredicateTree.equals(es,eb));
          result = PredicateTree.both(result,subResult);  }   
        else if (!SetConstant.from(e).contains(Constant.from(es)))
          return PredicateTree.WHICH_IS_FALSE;
        }
      }
    if (e instanceof BracketedExpression) {
      BracketedExpression bigger = (BracketedExpression) e;
      for (Expression es: contents) {
        PredicateTree subResult = null;
        for (Expression eb: bigger.contents)
          subResult = PredicateTree.either(subResult,PredicateTree.equals(es,eb));
        result = PredicateTree.both(result,subResult);  }
      }
    if (result == null)
      return PredicateTree.WHICH_IS_TRUE;
    return result;  }
  /**
   * Stores the given list itself rather than a copy.
   */
  private BracketedExpression(List<Expression> l, Type t) {
    assignType(t);
    contents = l;  }
  @Override
  Expression simplified() throws SALException {
    List<Expression> improvedContents = new ArrayList<Expression>();
    List<Constant> fixedContents = new ArrayList<Constant>();
    for (Expression e: contents) {
      Expression newE = e.simplified();
      if (newE instanceof ConstantExpression) {
        // Once a non-constant element appears the two sizes differ for good, so later constants
        // are not collected.
        if (fixedContents.size() == improvedContents.size())
          fixedContents.add(Constant.from(newE));  }
      improvedContents.add(newE);  }
    if (fixedContents.size() == improvedContents.size()) {
      if (type() instanceof SequenceType) {
        return ConstantExpression.of(SequenceConstant.of(fixedContents,type()));  }
      assert type() instanceof SetType;
      return ConstantExpression.of(SetConstant.of(fixedContents,type()));  }
    contents = improvedContents;
    return this;   }
  @Override
  Expression copied() {
    List<Expression> l = new ArrayList<Expression>();
    for (Expression e: contents)
      l.add(e.copied());
    return new BracketedExpression(l,type());  }
  @Override
  Expression replaceVariable(Variable oldOne, Expression newOne) {
    List<Expression> newContents = new ArrayList<Expression>();
    for (Expression e: contents)
      newContents.add(e.replaceVariable(oldOne,newOne));
    contents = newContents;
    return this;  }
  @Override
  void createEssentialDeclarations(Specification s) throws SALException {
    for (Expression e: contents)
      e.createEssentialDeclarations(s);
    // A set also needs its member type declared.
    if (! isASequence())
      memberType().mustBeDeclaredInSALVersionOf(s);  }
  @Override
  void outputInSAL() throws SALException {
    for (int i = 1; i<contents.size(); i++)
      ContextFunction.INSERT.outputCallInSALFor(type());
    if (isASequence()) {
      ContextFunction.INSERT.outputCallInSALFor(type());
      ContextFunction.EMPTY.outputCallInSALFor(type());
      Generator.SALSymbolFor.COMMA.output();  }
    else ContextFunction.SINGLETON.outputCallInSALFor(type());
    contents.get(0).outputInSAL();
    Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    if (contents.size() == 1) return;
    for (Expression e : contents.subList(1,contents.size())) {
      Generator.SALSymbolFor.COMMA.outputWithASpace();
      e.outputInSAL();
      Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();  }  }  }
