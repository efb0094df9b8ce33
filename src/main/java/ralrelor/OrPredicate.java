/*
 * Represents a disjunction of two predicates. Parsing first reads an AND-level predicate, so AND
 * binds more tightly than OR, and if an OR token follows, the right side is parsed with
 * parseUsing. The class supports copying, negation, simplification, variable replacement,
 * gathering declarations, and SAL output that brackets AND and Xi operands.
 */
package ralrelor;

class OrPredicate extends PredicateTree {
	
	// Factory methods
	
	protected static PredicateTree parseIfAppliedUsing(Dictionary dictionary) 
			throws ZException  {
		PredicateTree soFar = AndPredicate.parseIfAppliedUsing(dictionary);
		if (Parser.acceptedTokenWas(TokenFor.LOGICALOR))
			return parseRightHandSideUsing(soFar, dictionary);
		return soFar;
	}

	protected static PredicateTree parseRightHandSideUsing(PredicateTree p, Dictionary dictionary) 
			throws ZException  {
		return new OrPredicate(p, parseUsing(dictionary));
	}

	// Implementation
	
	private PredicateTree lhs;
	private PredicateTree rhs;

	protected OrPredicate(PredicateTree l, PredicateTree r)  {
		lhs = l;
		rhs = r;
	}

	PredicateTree copied()  {
		return new OrPredicate(lhs.copied(), rhs.copied());
	}

	protected PredicateTree negated()  {
		// By De Morgan's law, not (a or b) becomes (not a) and (not b).
		return PredicateTree.both(lhs.negated(), rhs.negated());
	}	
	
	/**
	 * Both sides are first simplified with restrictingGlobals false; a true side is returned at
	 * once, and only a side left over because the other is false is simplified again with the
	 * caller's flag.
	 */
	PredicateTree simplified(boolean restrictingGlobals) throws SALException  {
		lhs = lhs.simplified(false);
		if (lhs.isTrue())  return lhs;
		if (lhs.isFalse())  return rhs.simplified(restrictingGlobals);
		rhs = rhs.simplified(false);
		if (rhs.isTrue())  return rhs;
		if (rhs.isFalse())  
			if (restrictingGlobals)  return lhs.simplified(restrictingGlobals);
			else  return lhs;
		return this;
	}

	void replaceVariable(Variable oldOne, Expression newOne)  {
		lhs.replaceVariable(oldOne,newOne);
		rhs.replaceVariable(oldOne,newOne);
	}
	
	void createEssentialDeclarations(Specification s) throws SALException  {
		lhs.createEssentialDeclarations(s);
		rhs.createEssentialDeclarations(s);
	}

	static void outputSubPredicateInSAL(PredicateTree p) throws SALException  {
		// AND and Xi operands are bracketed in the output.
		if (p instanceof AndPredicate || p instanceof XiPredicate)
			p.outputInSALSurroundedByBrackets();
		else
			p.outputInSAL();
	}

	void outputInSAL() throws SALException  {
		outputSubPredicateInSAL(lhs);
		outputOperatorInSAL();
		outputSubPredicateInSAL(rhs);
	}
	
	static void outputOperatorInSAL() throws SALException  {
		Generator.outputWord("OR");  
	}
}
