/*
 * Represents the override of one set of pairs by another, parsed one level above set operations.
 * Simplification yields the other side when one side is empty, merges two constant sets directly,
 * overrides explicit sets with constant first elements as bracketed expressions, and for function
 * types inserts each right-hand element into the left. Otherwise the expression stays as it is and
 * is output as a call to the INSERT or OVERRIDE context function.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.List;

class OverrideExpression extends Infix implements RelationInterface, SetInterface {
	
	static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		Expression soFar = SetOperationExpression.parseIfAppliedUsing(dictionary);
		if (Parser.nextTokenIs(TokenFor.OVERRIDE))  {
			// Both operands must be sets of pairs or the empty expression, and the right must be
			// compatible with the left, whose type the result takes.
			Parser.reportAnErrorUnless(
				soFar.type() instanceof SetOfPairsType || soFar instanceof EmptyExpression,
				"This should have been a set of pairs");
			Parser.accept(TokenFor.OVERRIDE);
			Expression r = parseUsing(dictionary);
			Parser.reportAnErrorUnless(
				r.type() instanceof SetOfPairsType || r instanceof EmptyExpression,
				"This should have been a set of pairs");
			r.typeMustBeCompatibleWith(soFar.type());
			return new OverrideExpression(soFar, r);
		}
		return soFar;
	}
	
	// Implementation of RelationInterface

	public RelationType relation() {
		return (RelationType)type();
	}
	public PairType memberPair() {
		return relation().memberPair();
	}
	public Type left() {
		return memberPair().left();
	}
	public Type right() {
		return memberPair().right();
	}

	// Implementation of SetInterface

	public SetType set() {
		return (SetType)type();
	}
	public Type memberType()  {
		return set().memberType();
	}

	// Implementation
	
	OverrideExpression(Expression l, Expression r)  {
		lhs = l;
		rhs = r;
		assignType(lhs.type());
	}
	
	Expression simplified() throws SALException  {
		lhs = lhs.simplified();
		rhs = rhs.simplified();
		if (lhs instanceof EmptyExpression)
			return rhs;
		if (rhs instanceof EmptyExpression)
			return lhs;
		if (lhs instanceof ConstantExpression && rhs instanceof ConstantExpression)  {
			List<Constant> result = new ArrayList<Constant>(
				SetConstant.from(lhs).elements());
			// Left pairs whose first element matches that of any right pair are removed, then all
			// right pairs are appended; {(1,a),(2,b)} overridden by {(2,c)} gives {(1,a),(2,c)}.
			for (Constant lc : SetConstant.from(lhs).elements())
				for (Constant rc : SetConstant.from(rhs).elements())
					if (((TupleConstant)lc).element(0).isEqualTo(
						((TupleConstant)rc).element(0)))  {
						result.remove(lc);
					}
			result.addAll(SetConstant.from(rhs).elements());
			return ConstantExpression.of(SetConstant.of(result, SetConstant.from(lhs).set()));
		}
		// The remaining cases need an explicit right-hand set.
		if (!rhs.isAnExplicitSet())
			return this;
		if (lhs.isAnExplicitSet() && 
				((ExplicitSetExpression)lhs).firstElementOfTuplesIsConstant() &&
				((ExplicitSetExpression)rhs).firstElementOfTuplesIsConstant())
			return BracketedExpression.overridden(
				((ExplicitSetExpression)lhs).asBracketedExpression(),
				((ExplicitSetExpression)rhs).asBracketedExpression());
		if (!type().isFunction())
			return this;
		// Insert each element of the right-hand side into the left-hand side
		Expression result = lhs;
		// A bracketed right side supplies expressions directly; otherwise its constant elements
		// are wrapped as expressions before insertion.
		if (rhs instanceof BracketedExpression)  {
			for (Expression e : ((BracketedExpression)rhs).contents())
				result = SetOperationExpression.insertNewElementInto(e, result);
		}
		else
			for (Constant c : SetConstant.from(rhs).elements())
				result = SetOperationExpression.insertNewElementInto(
					ConstantExpression.of(c), result);
		return result;
	}
	
	OverrideExpression copied()  {
		return new OverrideExpression(lhs.copied(), rhs.copied());
	}
	
	void createEssentialDeclarations(Specification s) throws SALException  {
		lhs.createEssentialDeclarations(s);
		rhs.createEssentialDeclarations(s);
		type().willBeUsedInSALVersionOf(s);
	}
	
	void outputInSAL() throws SALException  {
		// A function overridden by something that is not itself a function is output with INSERT.
		if (type().isFunction() && !rhs.type().isFunction())
			outputContextCallWithArguments(ContextFunction.INSERT);
		else
			outputContextCallWithArguments(ContextFunction.OVERRIDE);
	}
}
