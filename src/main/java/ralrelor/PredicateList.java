/*
 * Holds a conjunction of predicates as a flat list, splitting nested `AndPredicate`s as they are
 * added. An empty list, or one holding only the TRUE predicate, stands for true. Lists are built
 * by parsing up to a terminator, from one tree, or by copying. They can then be simplified, have
 * variables replaced, and be output in SAL, either joined by the and operator or as
 * semicolon-separated lines.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.List;

public class PredicateList {

    public static PredicateList duplicate(PredicateList p) {
        // Only the list is copied; the predicate trees themselves are shared with `p`.
        if (p == null) return null;
        if (p.thePredicates == null)
            return null;
        return new PredicateList(new ArrayList<PredicateTree>(p.thePredicates));
    }

    public static PredicateList from(PredicateTree tree) {
        if (tree == null) return null;
        PredicateList list = new PredicateList();
        list.nowIncludes(tree);
        return list;
    }

    // Parse predicates until the terminator is reached
    public static PredicateList parseUptoUsing(TokenFor terminator, Dictionary dictionary) throws ZException {
        // An immediate terminator yields null rather than an empty list, and the terminator is
        // never accepted here.
        if (Parser.nextTokenIs(terminator))
            return null;
        PredicateList predicateList = new PredicateList();
        do {
            predicateList.nowIncludes(PredicateTree.parseUsing(dictionary));
            if (Parser.nextTokenIs(TokenFor.LINEBREAK))
            // allow a line break to separate predicates in the list
                Parser.acceptToken();
        } while (!Parser.nextTokenIs(terminator));
        return predicateList;
    }

    public static PredicateList singleton(PredicateTree p) {
        List<PredicateTree> l = new ArrayList<PredicateTree>(1);
        l.add(p);
        return new PredicateList(l);
    }

    /**
     * Test whether the collection is empty or consists only of the TRUE predicate
     * @return true when the list represents TRUE
     */
    public boolean isTrue() {
        if (noOfConditions() == 0) return true;
        if (noOfConditions() > 1) return false;
        // Identity comparison with the shared TRUE predicate.
        return thePredicates.get(0) == PredicateTree.WHICH_IS_TRUE;
    }

    public int noOfConditions() {
        if (thePredicates == null) return 0;
        else return thePredicates.size();
    }

    public void nowIncludes(PredicateList newElements) {
        // A null or true list adds nothing.
        if (newElements == null || newElements.isTrue()) return;
        for (PredicateTree p : newElements.thePredicates)
           nowIncludes(p);
    }

    /**
     * Include a predicate in the collection held by this, splitting conjunctions
     * @param newElement: predicate to be added into this list
     */
    public void nowIncludes(PredicateTree newElement) {
        if (newElement == null) return;
        if (thePredicates == null) thePredicates = new ArrayList();
        assert newElement != null;
        // Conjunctions are flattened recursively: for example, a and (b and c) adds a, b and c as
        // three entries.
        if (newElement instanceof AndPredicate) {
            AndPredicate a = (AndPredicate)newElement;
            nowIncludes(a.lhs());
            nowIncludes(a.rhs());
        }
        else thePredicates.add(newElement);
    }

    /**
     * From a collection of predicates, form a predicate
     * @return a predicate tree equivalent to this
     */
    public PredicateTree toPredicateTree() {
        if (noOfConditions() == 0)
            return PredicateTree.WHICH_IS_TRUE;
        if (noOfConditions() == 1)
            return thePredicates.get(0);
        // Consumes the list. Each call removes the second entry and recurses, so [a,b,c] gives
        // both(b, both(c, a)) and leaves only a in the list.
        return PredicateTree.both(thePredicates.remove(1),toPredicateTree());
    }

	public boolean simplified(String where, boolean restrictingGlobals) throws SALException {
        // Returns whether a true predicate was dropped. False predicates are reported and also
        // dropped, but do not count as a change.
        if (isTrue()) return false;
        boolean changed = false;
        List<PredicateTree> result = new ArrayList<PredicateTree>(noOfConditions());
		for (PredicateTree p: thePredicates) {
			PredicateTree thePredicate = p.simplified(restrictingGlobals);
			if (thePredicate.isTrue()) {
                changed = true;
                continue;
            }
            if (thePredicate.isFalse()) {
                Generator.reportASALError(where + " is always false");
                continue;
            }
            result.add(thePredicate);
		}
		thePredicates = result;
		return changed;
	}

	public void replaceVariable(Variable v, Expression r) {
	    for (PredicateTree e: thePredicates)
	        e.replaceVariable(v,r);
	}

    public void createEssentialDeclarations(Specification s) throws SALException {
        if (isTrue()) return;
        for (PredicateTree p: thePredicates)
           p.createEssentialDeclarations(s);
    }

    public void outputInSAL() throws SALException {
    // leaves last line unterminated
        if (isTrue())
            BooleanConstant.of(true).outputUseAsSAL();
        else if (thePredicates.size() == 1)
            thePredicates.get(0).outputInSAL();
        else {
            // Every predicate after the first is preceded by the and operator and a new line.
            boolean first = true;
            for (PredicateTree p : thePredicates) {
                if (first)
                first = false;
                else {
                    AndPredicate.outputOperatorInSAL();
                    Generator.outputNewLineInSAL();
                }
                AndPredicate.outputSubPredicateInSAL(p);
            }
        }
    }

    public void outputInSALseparatedBySemicolons() throws SALException {
        if (thePredicates == null) return;
        Generator.increaseMarginOnSALOutput();
        for (PredicateTree p : thePredicates) {
            // The separator call comes before each predicate, inside the increased margin.
            Generator.SALSymbolFor.SEMICOLON.outputAsLineBreakIfNecessary();
            p.outputInSAL();
        }
        Generator.outputNewLineInSAL();
        Generator.decreaseMarginOnSALOutput();
    }

    /**
     * Null means no predicates; `noOfConditions` treats it as zero.
     */
    private List<PredicateTree> thePredicates = null;

    private PredicateList(List<PredicateTree> l)  {
        thePredicates = l;
    }

    public PredicateList() {
        thePredicates = new ArrayList();
    }

}
