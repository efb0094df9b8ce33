/*
 * Tracks what is known about a numeric global variable's value as restrictions are found,
 * narrowing it from its type's range towards a single constant. The state is the inclusive range
 * lowerBound..upperBound plus either except, the values inside it that are ruled out, or
 * restricted, the sorted list of the only allowed values; restrictions() asserts that the two are
 * not both set. cantBe, mustBe, mustBeAbove, mustBeBelow and mustBeIn tighten this state, turn the
 * variable into a constant once one value is left, and report through Generator restrictions that
 * cannot hold. restrictions() then expresses what remains as a narrowed type and a predicate.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class NumericGlobalVariable extends GlobalVariable {

	// Constructors and factory methods

	public static NumericGlobalVariable from(Expression e)  {
		return (NumericGlobalVariable)((VariableExpression)e).variable;
	}
	
	// Public methods
	
	public int lowerBound()  {
		return lowerBound;
	}
	public int upperBound()  {
		return upperBound;
	}
	
	public int asIntegerConstant()  {
		assert isConstant();
		return asConstant().integerValue();
	}

	// Implementation
	
	private int lowerBound, upperBound;
	/**
	 * Values strictly inside the bounds that are ruled out; created when first needed and set back
	 * to null when mustBeAbove or mustBeBelow empties it.
	 */
	private Set<Integer> except = null;
	/**
	 * Sorted allowed values, set by mustBeIn only when they have gaps; cantBe, mustBeAbove and
	 * mustBeBelow keep its first and last entries equal to the bounds.
	 */
	private List<Integer> restricted = null;
	
	NumericGlobalVariable(Type t)  {
		super(t);
		assert t instanceof NumberType;
	}

	// The following narrow down the possible values of the variable as restrictions on it are found
	
	@Override
	public void cantBe(Constant impossible) throws SALException  {
		// A set is ruled out one member at a time.
		if (impossible instanceof SetConstant)  {
			for (Constant c : ((SetConstant)impossible).elements())
				cantBe(c);
			return;
		}
		int x = impossible.integerValue();
		if (isConstant())  {
			Generator.reportASALErrorUnless(
				asIntegerConstant()!=x, "an impossible restriction on "+identifier());
			return;
		}
		else if (x<lowerBound)
			return;
		else if (x==lowerBound)  {
			// Example: with restricted [2,4,7], ruling out 2 drops it and makes lowerBound 4;
			// without a list the bound just rises by one.
			lowerBound++;
			if (restricted!=null)  {
				restricted.remove(0);
				lowerBound = restricted.get(0);
			}
		}
		else if (x<upperBound)  {
			// Without a list, a value strictly inside the bounds is only recorded in except;
			// returning here skips the single-value check, since the bounds did not move.
			if (restricted==null)  {
				if (except==null)
					except = new HashSet<Integer>();
				except.add(x);
				return;
			}
			else  {
				// Boxing x selects remove(Object), so the value x is deleted rather than the
				// element at index x.
				restricted.remove(Integer.valueOf(x));
				if (restricted.size()==1)  {
					for (int i : restricted)
						makeGlobalConstantWithValue(NumericConstant.of(i));
				}
			}
		}
		else if (x==upperBound)  {
			upperBound--;
			if (restricted!=null)  {
				restricted.remove(restricted.size()-1);
				upperBound = restricted.get(restricted.size()-1);
			}
		}
		else
			return;
		if (lowerBound==upperBound)
			makeGlobalConstantWithValue(NumericConstant.of(lowerBound));
	}
	
	@Override
	public void mustBe(Constant mandatory) throws SALException  {
		if (isConstant())  {
			Generator.reportASALErrorUnless(asConstant().isEqualTo(mandatory),
				"an impossible restriction on "+identifier());
			return;
		}
		// The value is checked against every exclusion, the bounds and any allowed list before the
		// variable is fixed to it.
		int m = mandatory.integerValue();
		if (except!=null)
			for (int i : except)
				Generator.reportASALErrorUnless(m!=i,
					"an impossible restriction on "+identifier());
		Generator.reportASALErrorUnless(m>=lowerBound && m<=upperBound,
			"an impossible restriction on "+identifier());
		Generator.reportASALErrorUnless(restricted==null || restricted.contains(m),
			"an impossible restriction on "+identifier());
		makeGlobalConstantWithValue(mandatory);
	}

	public void mustBeAbove(int l) throws SALException  {
		if (isConstant())  {
			Generator.reportASALErrorUnless(l<asConstant().integerValue(),
				"there is an impossible restriction on "+identifier());
			return;
		}
		// The limit is strict: mustBeAbove(3) keeps only values from 4 upwards, and a limit below
		// lowerBound changes nothing.
		if (l<lowerBound())
			return;
		if (restricted!=null)  {
			// Leading allowed values up to l are dropped; for [2,4,7] and l 3, removing 2 leaves
			// [4,7] with lowerBound 4.
			do  {
				restricted.remove(0);
				lowerBound = restricted.isEmpty() ? l : restricted.get(0);
			} while (lowerBound<=l && restricted.size()>0);
			Generator.reportASALErrorUnless(restricted.size()>0, 
				identifier()+" can't be lower than "+l);
			if (restricted.size()==1)  {
				for (int i : restricted)
					makeGlobalConstantWithValue(NumericConstant.of(i));
			}
		}
		else  {
			// Example: bounds 0..9, except {4,5}, l 3: lowerBound becomes 4, then 4 and 5 are
			// skipped and removed, giving 6 and an empty except that is reset to null.
			if (except!=null)
				for (int i=lowerBound;i<=l;i++)
					except.remove(i);
			lowerBound = l+1;
			while (except!=null && except.contains(lowerBound) && lowerBound<=upperBound)  {
				except.remove(lowerBound);
				lowerBound++;
			}
			Generator.reportASALErrorUnless(lowerBound<=upperBound,
					"there is an impossible restriction on "+identifier());
			if (except!=null && except.isEmpty())
				except = null;
		}
		if (lowerBound==upperBound)
			makeGlobalConstantWithValue(NumericConstant.of(lowerBound));
	}
	public void mustBeBelow(int u) throws SALException  {
		if (isConstant())  {
			Generator.reportASALErrorUnless(u>asConstant().integerValue(),
				"there is an impossible restriction on "+identifier());
			return;
		}
		// Mirrors mustBeAbove downwards: u is exclusive, so only values below u remain.
		if (u>upperBound)
			return;
		if (restricted!=null)  {
			do  {
				restricted.remove(restricted.size()-1);
				upperBound = restricted.isEmpty() ? u : restricted.get(restricted.size()-1);
			} while (upperBound>=u && restricted.size()>0);
			Generator.reportASALErrorUnless(restricted.size()>0, 
				identifier()+" can't be higher than "+u);
			if (restricted.size()==1)  {
				for (int i : restricted)
					makeGlobalConstantWithValue(NumericConstant.of(i));
			}
		}
		else  {
			if (except!=null)
				for (int i=upperBound;i>=u;i--)
					except.remove(i);
			upperBound = u-1;
			while (except!=null && except.contains(upperBound) && lowerBound<=upperBound)  {
				except.remove(upperBound);
				upperBound--;
			}
			Generator.reportASALErrorUnless(lowerBound<=upperBound,
					"there is an impossible restriction on "+identifier());
			if (except!=null && except.isEmpty())
				except = null;
		}
		if (lowerBound==upperBound)
			makeGlobalConstantWithValue(NumericConstant.of(lowerBound));
	}

	public void mustBeBetween(int l, int u) throws SALException  {
		// Both called methods use strict limits, so shifting by one makes l and u themselves
		// allowed.
		mustBeAbove(l-1);
		mustBeBelow(u+1);
	}

	@Override
	public void mustBeIn(SetConstant mandatorySet) throws SALException  {
		List<Integer> mandatory = new ArrayList<Integer>();
		for (Constant c : mandatorySet.elements())
			mandatory.add(c.integerValue());
		if (isConstant())  {
			Generator.reportASALErrorUnless(mandatory.contains(asIntegerConstant()), 
				"an impossible restriction on "+identifier());
			return;
		}
		if (except!=null)
			mandatory.removeAll(except);
		if (restricted!=null)
			mandatory.retainAll(restricted);
		// Example: set {3,5,9}, bounds 0..8, except {5}: dropping 5 and then 9 leaves {3}, so the
		// variable becomes the constant 3.
		mandatory.removeIf(m -> m<lowerBound || m>upperBound);
		Generator.reportASALErrorUnless(mandatory.size()>0, 
				"an impossible restriction on "+identifier());
		if (mandatory.size()==1)  {
			makeGlobalConstantWithValue(NumericConstant.of(mandatory.get(0)));
			return;
		}

		// The possible values for the identifier are the intersection of the mandatory set
		// with the values not yet ruled out
		
		Collections.sort(mandatory);
		lowerBound = mandatory.get(0);
		upperBound = mandatory.get(mandatory.size()-1);
		except = null;
		// Sorted values with no gaps, such as [3,4,5] where 5-3 equals the size minus one, are
		// fully described by the bounds; [3,5] keeps the list.
		if (upperBound-lowerBound==mandatory.size()-1)
			restricted = null;
		else
			restricted = mandatory;
	}

	/**
	 * The bounds are zero until this copies the type's range, which is the starting point the
	 * restriction methods narrow.
	 */
	public void setLimits()  {
		lowerBound = ((NumberType)type()).lowerBound().integerValue();
		upperBound = ((NumberType)type()).upperBound().integerValue();
	}

	@Override
	public PredicateTree restrictions()  {
		if (isConstant())
			return null;
		NumberType gType = (NumberType)type();
		// Tightened bounds are expressed by replacing the type with a subrange, so the predicate
		// only has to carry except or restricted.
		if (upperBound!=gType.upperBound().integerValue() || 
				lowerBound!=gType.lowerBound().integerValue())  {
			setType(NumberType.subrangeOf(
				NumericConstant.of(lowerBound), 
				NumericConstant.of(upperBound)));
		}
		if (except==null && restricted==null)
			return null;
		assert except==null || restricted==null;
		PredicateTree p = null;
		// Exclusions become a conjunction of inequalities and an allowed list a disjunction of
		// equalities, each chain starting from null.
		if (except!=null)
			for (int x : except)  {
				p = PredicateTree.both(p, PredicateTree.areNotEqual(this, NumericConstant.of(x)));
			}
		if (restricted!=null)
			for (int r : restricted)  {
				p = PredicateTree.either(p, ComparisonPredicate.equals(this, NumericConstant.of(r)));
			}
		return p;
	}
}
