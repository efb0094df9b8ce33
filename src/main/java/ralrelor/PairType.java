/*
 * Represents a two-component tuple type and keeps one shared instance per pair of components,
 * which callers get through `of`. Countability, value count, the constant list, the bottomed
 * version, compatibility and containment are all worked out from the left and right types, element
 * by element. For SAL output, both component types are declared before the pair, and the pair is
 * printed as its two component uses in square brackets.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PairType extends TupleType {

    static public PairType of(Type from, Type to) {
        // Linear search over every pair made so far. An identical pair of components returns the
        // existing pair unchanged. A match by `isSameAs` instead adopts the given component
        // objects and drops the cached constants and alternative version, because those were built
        // from the old components.
        for (PairType p: allPairs)
            if (from == p.left() && to == p.right()) {
                p.usedInZed();
                return p;
            }
            else if (from.isSameAs(p.left()) && to.isSameAs(p.right())) {
            // If types are the same then replace the existing ones by these
                if (from != p.left) p.left = from;
                if (to != p.right) p.right = to;
                p.constants = null;
                p.clearAlternativeVersion();
                p.usedInZed();
                return p;
            }
        // With no match, a new pair is registered, so later calls with these components return
        // this same object.
        PairType p = new PairType(from,to);
        allPairs.add(p);
        return p;
    }

    public Type left() {
        return left;
    }

    public Type right() {
        return right;
    }

    public int numberOfElements() {
        return 2;
    }

    public Type element(int i) {
        switch (i) {
            case 0: return left;
            case 1: return right;
            default:
                assert false;
                return null;
        }
    }

    private PairType(Type d, Type r) {
        left = d;
        right = r;
        // A pair can be enumerated only when both its components can.
        countable = d.isCountable() && r.isCountable();
    }

    public boolean isCompatibleWith(Type t) {
        if (!(t instanceof PairType))
            return false;
        // Shortcut: pairs that share one pure version are compatible without comparing their
        // components.
        if (t.thePureVersion() == thePureVersion())
            return true;
        PairType other = (PairType)t;
        return left.isCompatibleWith(other.left()) && right.isCompatibleWith(other.right());
    }

    public boolean isWithin(Type t) {
        // Precondition: `t` must be a `PairType`, or the cast fails.
        PairType p = (PairType)t;
        return left().isWithin(p.left()) && right().isWithin(p.right());
    }

    public ScalarType mostGeneralThisOr(ScalarType t) {
        PairType other = (PairType)t;
        return of(
                ScalarType.mostGeneralScalarOutOf(left(), other.left()),
                ScalarType.mostGeneralScalarOutOf(right(), other.right()));
    }

    public void willBeUsedInSALVersionOf(Specification s) {
        left.willBeUsedInSALVersionOf(s);
        left.mustBeDeclaredInSALVersionOf(s);
        right.willBeUsedInSALVersionOf(s);
        right.mustBeDeclaredInSALVersionOf(s);
        if (hasArtificialIdentifier())
            mustBeDeclaredInSALVersionOf(s);
        else markAsToBeUsedInSALVersionOf(s);
    }

    protected void makeBottomedVersion() {
        assert(!aBottomedVersionExists());
        // If both components already carry bottom, this pair is its own bottomed version.
        // Otherwise the bottomed version is the shared pair of the bottomed components.
        if (left.isTheBottomedVersion() && right.isTheBottomedVersion())
            setBottomConstant(TupleConstant.bottom(this));
        else {
            PairType b = of(left.withBottom(), right.withBottom());
            b.setBottomConstant(TupleConstant.bottom(b));
            setBottomedVersion(b);
        }
    }

    public int numberOfPossibleValues() {
        // The product of the component counts: for example, 3 left values and 4 right values give
        // 12 pairs.
        return ((ScalarType)left).numberOfPossibleValues() *
               ((ScalarType)right).numberOfPossibleValues();
    }

    public void instantiateAllConstants() {
        assert countable;
        List<Constant> lm = ((ScalarType)left).allValuesIncludingBottomIfItHasOne();
        List<Constant> rm = ((ScalarType)right).allValuesIncludingBottomIfItHasOne();
        // Left-major order: for left values a,b and right values x,y, the list is
        // (a,x),(a,y),(b,x),(b,y).
        constants = new ArrayList<Constant>(lm.size() * rm.size() + 1);
        for (Constant l: lm)
            for (Constant r: rm)
                constants.add(TupleConstant.ofTypeAndValues(this,l,r));
    }

    public String artificialIdentifier() {
        return ArtificialIdentifier.forTypes(left,right);
    }

    public Constant arbitraryValue() {
        return TupleConstant.ofTypeAndValues(this,left.arbitraryValue(),right.arbitraryValue());
    }

    public void outputDefinitionAsSAL() throws SALException {
        Generator.SALSymbolFor.SQUAREBRACKETS.outputOpening();
        left.outputUseAsSAL();
        Generator.SALSymbolFor.COMMA.output();
        right.outputUseAsSAL();
        Generator.SALSymbolFor.SQUAREBRACKETS.outputClosing();
    }

    /**
     * Registry searched by `of`; entries are never removed from it.
     */
    private static Set<PairType> allPairs = new HashSet<PairType>();

    private Type left;
    private Type right;

}
