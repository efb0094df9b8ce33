/*
 * Represents a Z set comprehension {x : S | P} as a bound variable, a source set expression and a
 * predicate over the variable. Parsing binds the variable's name in the dictionary while the
 * predicate is read, then puts the variable out of scope. Simplification turns the comprehension
 * into the empty set when its predicate is false and into the source set when it is true. In SAL
 * it is written as {v : T | v is in the source AND P}, so the restriction to the source set comes
 * back in the output.
 */
package ralrelor;

class SetComprehensionExpression extends Expression implements RelationInterface, SetInterface {
	
	//// STATIC PARSE METHOD
	
	//after identifying an opening curly bracket
	static SetComprehensionExpression parseAfterOpenBracketUsing(Dictionary dictionary) throws ZException {
		//the variable
		Parser.reportAnErrorUnless(
			Parser.nextTokenHasNoSuffix(), 
			"The variables used in set comprehnesions cannot have a suffix");
		// The bound variable's name comes before the colon, as in {x : S | P}.
		String name = Parser.acceptedWord();
		Parser.accept(TokenFor.COLON);
		Expression belongsTo = Expression.parseUsing(dictionary);
		Parser.reportAnEarlierErrorIf(
			belongsTo.type() instanceof ScalarType,
			"This has to identify a set");
		// The variable takes the member type of the source set; the cast assumes a non-scalar
		// source implements SetInterface.
		TransientVariable newMeaning = new TransientVariable(((SetInterface)belongsTo).memberType());
		// The name is entered before the predicate is parsed so that uses of it inside the
		// predicate resolve to this variable.
		dictionary.addEntry(name, newMeaning);
		newMeaning.clearIdentifier();
		Parser.accept(TokenFor.BAR);
		PredicateTree predicate = PredicateTree.parseUsing(dictionary);

            // Done only after the whole predicate is parsed, since the predicate is where the
            // variable may be used.
            newMeaning.setAsOutOfScope();
		Parser.accept(TokenFor.CLOSESET);
		return new SetComprehensionExpression(newMeaning, belongsTo, predicate);
	}
	
	//creating the set of values in a given numerical range
	static SetComprehensionExpression of(SubrangeExpression b) {
		// A subrange a..b becomes {v : all values of its set | a <= v AND v <= b}; for 3..7 the
		// predicate is 3 <= v AND v <= 7.
		TransientVariable v = new TransientVariable(b.memberType());
		return new SetComprehensionExpression(
			v,
			ConstantExpression.of(SetConstant.ofAllOf(b.set())),
			PredicateTree.both(
				PredicateTree.lessThanOrEqualTo(b.lhs, VariableExpression.of(v)), 
				PredicateTree.lessThanOrEqualTo(VariableExpression.of(v), b.rhs)));
	}
	
	// some predicate methods which can only work on the optimised form of comprehensions
	
	PredicateTree testThatItContains(Expression e) {
		// The stored predicate is copied so the substitution leaves this comprehension unchanged;
		// for {x : S | x > 2} and e = 5 the result is 5 > 2.
		PredicateTree p = predicate.copied();
		p.replaceVariable(variable, e);
		return p;
	}

	//derived interface RelationInterface and SetInterface
	
	@Override boolean typeCanBeCoercedTo(Type t) throws SALException {
		// The type is reassigned only when coercion is possible; on false nothing changes.
		if (!type.typeCanBeCoercedTo(t)) return false;
		assignType(t);
		return true;
	}

	public RelationType relation() { return (RelationType)type(); }
	public PairType memberPair() { return relation().memberPair(); }
	public Type left() { return relation().left(); }
	public Type right() { return relation().right(); }

	public SetType set() { return (SetType)type(); }
	public Type memberType() { return set().memberType(); }

        
	// the type must be specified before this is called, otherwise the type of the variable
	// cannot be declared
	private SetComprehensionExpression(TransientVariable v, Expression t, PredicateTree test) {
		// The field named type holds the source set expression, not a Type.
		type = t;
		predicate = test;
		variable = v;
		// The comprehension's type is the set of the variable's type.
		assignType(SetType.of(variable.type()));
	}
		
	private SetComprehensionExpression(SetComprehensionExpression s) {
		// The copy shares the same TransientVariable, so substitution for the bound variable still
		// finds it in the copied predicate.
		type = s.type.copied();
		predicate = s.predicate.copied();
		variable = s.variable;
		assignType(s.type());
	}
	
	Expression simplified() throws SALException {
		type = type.simplified();
		predicate = predicate.simplified(false);
		// A predicate that never holds leaves no members.
		if (predicate.isFalse())
			return EmptyExpression.of(type());
		// A predicate that always holds keeps every member of the source, so the source expression
		// itself is returned.
		if (predicate.isTrue())
			return type;
		return this;
	}
	
	Expression copied() {
		return new SetComprehensionExpression(this);
	}
	
	Expression replaceVariable(Variable oldOne, Expression newOne) {
		type.replaceVariable(oldOne, newOne);
		predicate.replaceVariable(oldOne, newOne);
		return this;
	}

	void createEssentialDeclarations(Specification s) throws SALException {
		//any implied declarations must be generated here
		type.createEssentialDeclarations(s);
		predicate.createEssentialDeclarations(s);
		// The variable's type is written in the SAL output, so it must be declared too.
		variable.type().willBeUsedInSALVersionOf(s);
	}
	
	void outputInSAL() throws SALException {
		Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
		variable.outputUseAsSAL();
		Generator.SALSymbolFor.COLON.output();
		variable.type().outputUseAsSAL();
		Generator.SALSymbolFor.BAR.output();
		// Membership in the source set is conjoined here because the variable is declared over its
		// whole type, not over the source.
		PredicateTree.both(PredicateTree.isAMemberOf(variable, type), predicate).outputInSAL();
		Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
	}

	//// FIELDS
	
	private PredicateTree predicate;
	private Expression type;
	private TransientVariable variable;

}
