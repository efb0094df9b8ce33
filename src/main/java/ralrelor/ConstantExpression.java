/*
 * Wraps one parsed Constant so it can stand wherever an expression is expected, taking its type
 * from the constant when built. Each interface view works by casting that type, or the constant,
 * to the kind asked for, so a caller must use only the view matching the constant's real type.
 * Subset tests between constant sets are decided at once; against a bracketed expression they
 * yield a PredicateTree of the equations still open.
 */
package ralrelor;

import java.util.Iterator;

class ConstantExpression extends Expression
        implements SequenceInterface, FunctionInterface, RelationInterface,
        SetInterface, NumericInterface, ExplicitSetExpression {

    static ConstantExpression of(boolean value) {
        return of(BooleanConstant.of(value));
    }

    static ConstantExpression of(Constant aConstant) {
        return new ConstantExpression(aConstant);
    }

    static ConstantExpression of(int aNumber) {
        return of(NumericConstant.of(aNumber));
    }

    /**
     * A constant name is handed to FreeExpression rather than wrapped here; any other start of a
     * constant is parsed and wrapped; otherwise the empty expression's parser decides.
     */
    static Expression parseIfAppliedUsing(
            Dictionary dictionary) throws ZException {
        if (Parser.nextTokenIs(TokenFor.CONSTANTNAME)) 
            return FreeExpression.parseIfAppliedUsing(dictionary);
        if (Constant.isAboutToStart())
            return new ConstantExpression(Constant.parseUsing(dictionary));
        return EmptyExpression.parseIfApplied();
    }

    /**
     * Worked out during translation from the set's size, so a constant set of three elements gives
     * the numeric constant 3.
     */
    @Override
    Expression cardinality() {
        return of(SetConstant.from(this).size());
    }

    Constant constant() {
        return constant;
    }

    @Override
    public NumberType number() {
        return (NumberType)type();
    }

    /**
     * A single number is both bounds of its own range, so the constant 5 gives 5 to 5; the cast
     * fails unless the constant is numeric.
     */
    @Override
    public NumericConstant lowerBound() {
        return (NumericConstant)constant;
    }

    @Override
    public NumericConstant upperBound() {
        return (NumericConstant)constant;
    }

    @Override
    public int lowestInteger() {
        return constant.integerValue();
    }

    @Override
    public int highestInteger() {
        return constant.integerValue();
    }
 
    @Override
    public SequenceType sequence() {
        return (SequenceType)type();
    }

    @Override
    public Type elementType() {
        return sequence().elementType();
    }

    @Override
    public FunctionType function() {
        return (FunctionType)type();
    }

    @Override
    public RelationType relation() {
        return (RelationType)type();
    }

    @Override
    public PairType memberPair() {
        return relation().memberPair();
    }

    @Override
    public Type left() {
        return relation().left();
    }

    @Override
    public Type right() {
        return relation().right();
    }

    @Override
    public SetType set() {
        return (SetType)type();
    }

    @Override
    public Type memberType() {
        return set().memberType();
    }

    @Override
    public BracketedExpression asBracketedExpression() {
        if (!isASequence()) return BracketedExpression.from(SetConstant.from(this));
        return BracketedExpression.from(this);
    }

    @Override
    public boolean firstElementOfTuplesIsConstant() {
        return true;
    }


    @Override
    public boolean isSingleton() {
        return constant.size() == 1;
    }

    @Override
    public int size() {
        return ((SetConstant)constant).size();
    }

    @Override
    public PredicateTree testIsSubsetOf(Expression expression) {
        // A proper subset must be strictly smaller: if this set holds 3 elements and the other 3
        // or fewer, the answer is false at once; otherwise the non-strict test decides.
        if (((ExplicitSetExpression)expression).size() <= size())
            return PredicateTree.WHICH_IS_FALSE;
        return testIsSubsetOfOrEqualTo(expression);
    }

    @Override
    public PredicateTree testIsSubsetOfOrEqualTo(Expression expression) {
        if (((ExplicitSetExpression)expression).size() < size())
            return PredicateTree.WHICH_IS_FALSE;
        if (expression instanceof ConstantExpression) {
            // Testing two finite constant sets one within the other
            // for subset or equality relation, evaluated directly
            SetConstant bigger = SetConstant.from(expression);
            // Both sets are constant, so each element is looked up directly and the first one
            // missing gives false.
            for (Constant candidate:SetConstant.from(this).elements())
                if (!bigger.contains(candidate))
                    return PredicateTree.WHICH_IS_FALSE;
            return PredicateTree.WHICH_IS_TRUE;
        }
        // Testing a finite constant set as a subset of some BracketedExpression
        // to produce a predicate that deals with constant elements as it goes
        BracketedExpression bigger = (BracketedExpression)expression;
        // Null means nothing still has to be tested; each candidate's remaining test is combined
        // into it with both.
        PredicateTree result = null; // Treat as And
        for (Constant candidate:SetConstant.from(this).elements()) {
            // Starts as false and gathers an equation for each non-constant member the candidate
            // might equal; with no such member and no match it stays false.
            PredicateTree subResult = PredicateTree.WHICH_IS_FALSE; // Treat as Or
            for (Expression eb:bigger.contents()) {
                if (!(eb instanceof ConstantExpression))
                    subResult = 
                        PredicateTree.either(subResult,
                                PredicateTree.equals(
                                        ConstantExpression.of(candidate), eb));
                else if (candidate.isEqualTo(Constant.from(eb))) {
                    // A constant member equal to the candidate settles it, so its equations are
                    // dropped and the scan stops: for candidate 2 and contents x, 2 the equation 2
                    // = x is built first and then discarded.
                    subResult = null;
                    break; // One equation to solve for each candidate
                }
            }
            result = PredicateTree.both(result, subResult);
        }
        // Null only when every candidate was matched by a constant member, or this set has no
        // elements.
        if (result == null)
            // Nothing was left to test for any of the candidates
            return PredicateTree.WHICH_IS_TRUE;
        return result;
    }

    @Override
    public Expression onlyElement() {
        // Returns the first element, so the answer is meaningful only for a singleton set.
        Iterator<Constant> iterator =
                ((SetConstant)constant).elements().iterator();
        if (iterator.hasNext())
            return of(iterator.next());
        assert false; return null; // Violated the Set constraints
    }

    private ConstantExpression(Constant aConstant) {
        constant = aConstant;
        assignType(aConstant.type());
    }

    @Override
    Expression simplified() throws SALException {
        // Returns the same object, since the constant held here is only set by the constructor.
        return this;
    }

    @Override
    ConstantExpression copied() {
        return this;
    }

    @Override
    Expression replaceVariable(
            Variable oldOne, Expression newOne) {
        return this;
    }

    @Override
    void createEssentialDeclarations(
            Specification specification) {
        // A constant needs nothing declared here
    }

    @Override
    void outputInSAL() throws SALException {
        constant.outputUseAsSAL();
    }

    private Constant constant;

}
