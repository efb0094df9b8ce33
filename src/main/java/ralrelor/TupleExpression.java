/*
 * Represents tuple expressions, built either from a maplet, which gives a pair, or from a
 * bracketed comma-separated list. Each one carries a PairType for two elements and a TupleType for
 * more. simplified() folds a tuple whose elements all become constants into a single
 * TupleConstant. When written as SAL, every element that is a FreeExpression is first bound to a
 * numbered dummy identifier in a nested LET ... IN clause. The tuple then lists those dummies in
 * place of the free elements, and one extra bracket is closed for each LET.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.List;

class TupleExpression extends Expression {
    Expression[] elements;

    private static void outputDummyIdentifier(int dummyCounter) throws SALException {
        Generator.outputWord(ArtificialIdentifier.whichConcatenates("dummy", dummyCounter));
    }

    /**
     * Parses a subrange-level expression; if a MAPSTO token follows, that expression becomes the
     * left of a maplet whose right side is a full expression, e.g. "a ↦ b" gives a two-element
     * tuple, otherwise the subrange result is returned unchanged.
     */
    static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
        Expression soFar = SubrangeExpression.parseIfAppliedUsing(dictionary);
        if (Parser.acceptedTokenWas(TokenFor.MAPSTO)) {
            return new TupleExpression(soFar, Expression.parseUsing(dictionary));
        }
        return soFar;
    }

    /**
     * The caller has already parsed the first element. Each pass parses one more element and
     * insists a comma or right bracket comes next, and the loop ends at the bracket, so the list
     * always holds at least two elements, e.g. "(a, b, c)" gives three.
     */
    static TupleExpression parseAfterUsing(Expression first, Dictionary dictionary) throws ZException {
        List<Expression> elements = new ArrayList<>();
        elements.add(first);
        do {
            elements.add(Expression.parseUsing(dictionary));
            Parser.nextTokenMustBeOneOf(TokenFor.COMMA, TokenFor.RIGHTBRACKET);
        } while (Parser.acceptedTokenWas(TokenFor.COMMA));
        Parser.accept(TokenFor.RIGHTBRACKET);
        return new TupleExpression(elements);
    }

    Expression element(int i) {
        return elements[i];
    }

    boolean startsWithAConstant() { return element(0) instanceof ConstantExpression; }

    /**
     * Types are gathered in element order; more than two elements go to TupleType.of, which
     * asserts more than two, and exactly two make a PairType.
     */
    private TupleExpression(List<Expression> l) {
        List<Type> types = new ArrayList<>();
        for (Expression e : l) types.add(e.type());
        elements = l.toArray(new Expression[l.size()]);
        if (l.size() > 2)
            assignType(TupleType.of(types));
        else
            assignType(PairType.of(types.get(0), types.get(1)));
    }

    private TupleExpression (Expression one, Expression two) {
        elements = new Expression[2];
        elements[0] = one;
        elements[1] = two;
        assignType(PairType.of(one.type(), two.type()));
    }

    /**
     * Used by copied() to reuse the type already assigned instead of recomputing it from the
     * elements.
     */
    private TupleExpression (Expression[] e, Type t) {
        elements = e;
        assignType(t);
    }

    /**
     * Each element is simplified and written back into the array in place, so even a tuple that is
     * not folded keeps its simplified elements; folding happens only when every element came back
     * as a ConstantExpression.
     */
    Expression simplified() throws SALException {
        boolean isConstant = true;
        for (int i = 0; i < elements.length; i++) {
            elements[i] = element(i).simplified();
            if ( !(elements[i] instanceof ConstantExpression)) isConstant = false;
        }
        if ( !isConstant) return this;
        return ConstantExpression.of(TupleConstant.from(this));
    }

    @Override
    TupleExpression copied() {
        Expression [] temp = new Expression[elements.length];
        // Elements are copied one by one while the tuple's type object is shared with the copy.
        for (int i = 0; i < elements.length; i++) temp[i] = element(i).copied();
        return new TupleExpression(temp, type());
    }

    @Override
    Expression replaceVariable(Variable oldOne, Expression newOne) {
        for (int i = 0; i < elements.length; i++)
            elements[i] = element(i).replaceVariable(oldOne, newOne);
        return this;
    }

    @Override
    void createEssentialDeclarations(Specification s) throws SALException {
        for (Expression e : elements) {
            // A free element is later written with its type spelled out in a LET binding, so that
            // type has to be marked for use in the SAL version.
            if ( e instanceof FreeExpression)  e.type().willBeUsedInSALVersionOf(s);
            e.createEssentialDeclarations(s);
        }
    }

    @Override
    void outputInSAL() throws SALException {
        // free expressions are bound to dummy identifiers in LET clauses before the tuple itself
        int dummyCounter = 0;
        for (Expression e : elements) {
            if (e instanceof FreeExpression) {
                Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
                Generator.outputWord("LET");
                outputDummyIdentifier(dummyCounter);
                dummyCounter++;
                Generator.SALSymbolFor.COLON.output();
                e.type().outputUseAsSAL();
                Generator.SALSymbolFor.EQUALS.output();
                e.outputInSAL();
                Generator.outputWord("IN");
            }
        }
        // Reset so the second pass numbers free elements in the same order as the LET bindings,
        // e.g. for (x, f, y, g) with f and g free the LETs bind dummy 0 and dummy 1 and the tuple
        // prints (x, dummy 0, y, dummy 1).
        dummyCounter = 0;
        boolean first = true;
        for (Expression e : elements) {
            if (first) Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
            else Generator.SALSymbolFor.COMMA.output();
            first = false;

            if (e instanceof FreeExpression) {
                outputDummyIdentifier(dummyCounter);
                dummyCounter++;
            }
            else e.outputInSAL();
        }
        Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
        // dummyCounter now equals the number of LET clauses opened, each of which began with its
        // own opening round bracket.
        for (int i = 0; i < dummyCounter; i++) Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }
}
