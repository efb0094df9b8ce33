/*
 * Models tuple types with three or more members, which are interned in a static set. of() hands
 * back an existing tuple whose members match by isSameAs, refreshing its member references, or
 * else creates and registers a new one. Tuples are parsed after a CROSS token, and exactly two
 * members yield a PairType instead. The class also compares tuples member-wise, builds bottomed
 * versions, enumerates every constant of a countable tuple, and writes the type in SAL as a
 * square-bracketed, comma-separated member list.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TupleType extends ScalarType {
    /* --------------------------------------- Fields and Initialisation ---------------------------------------------*/

    private static Set<TupleType> allTuples = new HashSet<>();

    public static TupleType of(List<Type> members) { return of(members.toArray(new Type[members.size()])); }

    /**
     * The labelled continue skips to the next interned tuple as soon as the length differs or any
     * member fails isSameAs.
     */
    public static TupleType of(Type[] members) {
        assert members.length > 2;
        all_t:
        for (TupleType t : allTuples) {
            if (t.elements.length != members.length) continue all_t;
            for (int i = 0; i < members.length; i++)
                if ( ! t.elements[i].isSameAs(members[i])) continue all_t;
            // On a match, each stored member that is a different object from the requested one is
            // replaced by it, and the replacement's link to an alternative version is cleared.
            for (int i = 0; i < members.length; i++) {
                if (t.elements[i] != members[i]) {
                    if (t.elements[i].isTheBottomedVersion() & !members[i].isTheBottomedVersion())
                        t.setBottomConstant(null);
                    t.elements[i] = members[i];
                    t.elements[i].clearAlternativeVersion();
                }
            }
            // Reusing an interned tuple resets its usage state to Z-only for itself and its
            // alternative version.
            t.usedInZed();
            return t;
        }
        TupleType t = new TupleType(members);
        allTuples.add(t);
        return t;
    }

    /**
     * Members are simple declarations separated by CROSS tokens. A set member, or a sixth member
     * (checked when five are already held), reports a version problem; e.g. "A × B" becomes a
     * PairType while "A × B × C" becomes a TupleType.
     */
    static Type parseAfterUsing(Type first, Dictionary d) throws ZException {
        List<Type> elements = new ArrayList<>();
        Parser.reportAVersionProblemIf(first instanceof SetType, "can't cope with tuples of sets");
        elements.add(first);
        do {
            Parser.reportAVersionProblemIf(elements.size() == 5, "can't cope with tuples with more than five elements");
            Type e = parseSimpleDeclarationUsing(d);
            Parser.reportAVersionProblemIf(e instanceof SetType, "can't cope with tuples of sets");
            elements.add(e);
        } while (Parser.acceptedTokenWas(TokenFor.CROSS));
        if (elements.size() == 2) return PairType.of(elements.get(0), elements.get(1));
        else return of(elements);
    }

    public int numberOfElements() {
        return elements.length;
    }

    public Type element(int i) {
        assert i >= 0;
        assert i < numberOfElements(): i + " " + numberOfElements();
        return elements[i];
    }

    protected TupleType() {
    }

    /**
     * The tuple is marked not countable as soon as any member is not countable.
     */
    private TupleType(Type[] e) {
        for (Type t : e)
            if ( ! t.isCountable()) countable = false;
        elements = e;
    }

    private Type[] elements;

    /**
     * Compatible when identical, when a literal set's underlying type is compatible, or when t is
     * a tuple of equal length whose members are compatible position by position.
     */
    public boolean isCompatibleWith(Type t) {
        if (isSameAs(t)) return true;
        if (t instanceof LiteralSetType) return isCompatibleWith(((LiteralSetType) t).underlyingType());
        if ( ! (t instanceof TupleType)) return false;
        TupleType tuple = (TupleType) t;
        if (tuple.elements.length != elements.length) return false;
        for (int i = 0; i < elements.length; i++)
            if ( ! elements[i].isCompatibleWith((tuple.elements[i]))) return false;
        return true;
    }

    /**
     * Precondition: t is a tuple with the same number of members; narrower means every member is
     * within its counterpart.
     */
    @Override public boolean isWithin(Type t) {
        assert t instanceof TupleType;
        TupleType tu = (TupleType) t;
        assert numberOfElements() == tu.numberOfElements();
        for (int i = 0; i < numberOfElements(); i++)
            if ( !elements[i].isWithin(tu.elements[i])) return false;
        return true;
    }


    @Override
    public ScalarType mostGeneralThisOr(ScalarType t) {
        Type [] combined = new Type[elements.length];
        assert  t instanceof TupleType;
        Type [] otherElements = ((TupleType) t).elements;
        assert otherElements.length == elements.length;
        for (int i = 0; i < numberOfElements(); i++) {
            combined[i] = mostGeneralOf(elements[i], otherElements[i]);
        }
        return of(combined);
    }

    /**
     * Members are marked for SAL use before the tuple itself.
     */
    public void willBeUsedInSALVersionOf(Specification s) {
        for (Type t: elements) t.willBeUsedInSALVersionOf(s);
        markAsToBeUsedInSALVersionOf(s);
    }

    @Override
    protected void makeBottomedVersion() {
        assert ! aBottomedVersionExists();
        boolean bottomAlready = true;
        Type [] l = new Type[elements.length];
        Constant [] c = new Constant[elements.length];
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].isTheBottomedVersion()) {
                l[i] = elements[i];
            } else {
                l[i] = elements[i].withBottom();
                bottomAlready = false;
            }
            c[i] = l[i].bottomConstant();
        }
        if (bottomAlready) setBottomConstant(TupleConstant.bottom(this, c));
        else {
            TupleType b = of(l);
            b.setBottomConstant(TupleConstant.bottom(b, c));
            setBottomedVersion(b);
        }
    }

    /* -------------------Constant instantiation and checks etc. -------------------------------------------------------*/

    public int numberOfPossibleValues() {
        // The count is the product of the member counts, e.g. members with 2, 3 and 4 values give
        // 24.
        int n = 1;
        for (Type t: elements) n *= ((ScalarType) t).numberOfPossibleValues();
        return n;
    }

    /**
     * Nested loops run over each member's values, bottom included where one exists, with the first
     * member outermost; the branches cover three, four and five members, and countable must hold.
     */
    public void instantiateAllConstants() {
        int size = elements.length;
        assert countable;
        constants = new ArrayList<>();
        List<Constant> first = ((ScalarType) elements[0]).allValuesIncludingBottomIfItHasOne();
        List<Constant> second = ((ScalarType) elements[1]).allValuesIncludingBottomIfItHasOne();
        List<Constant> third = ((ScalarType) elements[2]).allValuesIncludingBottomIfItHasOne();
        List<Constant> fourth = null;
        if (size > 3)
            fourth  = ((ScalarType) elements[3]).allValuesIncludingBottomIfItHasOne();
        List<Constant> fifth = null;
        if (size > 4)
            fifth = ((ScalarType) elements[4]).allValuesIncludingBottomIfItHasOne();

        for (Constant f : first) {
            for (Constant s : second) {
                for (Constant t : third) {
                    if (size == 3)
                        constants.add(TupleConstant.ofTypeAndValues(this, f, s, t));
                    else
                        for (Constant u : fourth) {
                            if (size == 4) constants.add(TupleConstant.ofTypeAndValues(this, f, s, t, u));
                            else for (Constant v : fifth)
                                constants.add(TupleConstant.ofTypeAndValues(this, f, s, t, u, v));
                        }
                }
            }
        }
    }

    /**
     * Every member is given a SAL identifier first, then names are combined left to right, e.g.
     * for A, B, C the result is forTypes(forTypes(A, B), C).
     */
    @Override public String artificialIdentifier() {
        for (Type t : elements) t.mustHaveIdentifierInSAL();
        String result = ArtificialIdentifier.forTypes(elements[0], elements[1]);
        for (int i = 2; i < elements.length; i++)
            result = ArtificialIdentifier.forTypes(result, elements[i]);
        return result;
    }

    /**
     * Builds a tuple constant from one arbitrary value of each member type.
     */
    public Constant arbitraryValue() {
        Constant [] e = new Constant[numberOfElements()];
        for (int i = 0; i < numberOfElements(); i++)
            e[i] = element(i).arbitraryValue();
        return TupleConstant.ofTypeAndValues(this, e);
    }


    /**
     * Emits the members' SAL names inside square brackets, separated by commas, e.g. [A, B, C].
     */
    @Override public void outputDefinitionAsSAL() throws SALException {
        boolean first = true;
        Generator.SALSymbolFor.SQUAREBRACKETS.outputOpening();
        for (Type t: elements) {
            if (first) first = false;
            else Generator.SALSymbolFor.COMMA.output();
            t.outputUseAsSAL();
        }
        Generator.SALSymbolFor.SQUAREBRACKETS.outputClosing();
    }

}
