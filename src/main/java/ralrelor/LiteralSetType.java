/*
 * Models a scalar type restricted to an explicit list of constants written as a literal set, built
 * while parsing and later written out as a SAL set definition. Constants are interned in a shared
 * static list whose indices act as keys, so each type stores a set of integer keys. Equal literal
 * sets over the same underlying type share one instance. Compatibility, containment and widening
 * are computed by intersecting, subtracting or merging those key sets. Output either lists the
 * members as a disjunction or describes the complement within the underlying type.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class LiteralSetType extends ScalarType
{	
	/**
	 * A constant's key is its index here; entries are only appended, so keys stay stable for the
	 * whole run.
	 */
	private static List<Constant> constantsUsedInLiterals = new ArrayList<Constant>();
	
	private static final int NOT_IN_LIST = -1;
	
	/**
	 * Linear search using isEqualTo, so constants that are distinct objects with the same value
	 * share a key; -1 means none matches.
	 */
	private static int keyFor (Constant c)
	{	// Look for an occurrence of the same value
		if (!constantsUsedInLiterals.isEmpty())
			for (Constant tc : constantsUsedInLiterals)
				if (c.isEqualTo(tc)) return constantsUsedInLiterals.indexOf(tc);
		return NOT_IN_LIST;
	}

	private static int keyForNew (Constant c)
	{	int i = keyFor(c);
		if (i == NOT_IN_LIST) 
			{constantsUsedInLiterals.add(c);
			return constantsUsedInLiterals.size() - 1;
			}
		else return i;
	}
	
	private static Constant constantIdentifiedBy (int i)
	{	return constantsUsedInLiterals.get(i);
	}

	/**
	 * Registry of every literal type made, used to return one canonical instance per restriction.
	 */
	private static Set<LiteralSetType> allLiterals = new HashSet<LiteralSetType>();
	
	/**
	 * The underlying type is matched by identity and the key sets by Set.equals, which ignores
	 * order. On a match, the first instance's element order is kept.
	 */
	private static LiteralSetType of (Set<Integer> restrictedTo, ScalarType restrictionOn)
	{	for (LiteralSetType l : allLiterals)
			if (restrictionOn == l.restrictionOnType && restrictedTo.equals(l.restrictedToValues)) 
				{l.usedInZed(); return l;}
		LiteralSetType l = new LiteralSetType(restrictedTo,restrictionOn);
		allLiterals.add(l);
		return l;
	}

	
	/**
	 * Commas and elements are consumed until CLOSESET. The element type is widened as each new
	 * element is read.
	 */
	public static Type parseDeclarationAfterOpeningBracketUsing (Dictionary dictionary)
	throws ZException
	// Leaves pointing to the token after CLOSESET
	{	Set<Integer> elementsAsIntegers = new LinkedHashSet<Integer>();
		// A LinkedHashSet exports the iterator in order of insertion.
		Constant c = Constant.parseUsing(dictionary);
		// c is either a constant or an unencumbered identifier
		Parser.reportAVersionProblemIf(c.type() instanceof SetType, "can only deal with literal sets of numbers or Free or Given constants");
		Parser.reportAnErrorIf(c.type() instanceof BooleanType, "A literal sets of booleans is silly");
		ScalarType elementType = (ScalarType)(c.type());
		int smallest = 0, biggest = 0;
		// The minimum and maximum are tracked only for numbers, to detect a contiguous range after
		// the loop.
		if (elementType instanceof NumberType) smallest = biggest = c.integerValue();
		do
		{	
			int i = keyForNew(c);
			// Duplicates are detected by key, so two separately written elements with equal values
			// count as one.
			Parser.reportAnEarlierErrorIf(elementsAsIntegers.contains(i),"This literal set contains a duplicate element");
			elementsAsIntegers.add(i);
			Parser.nextTokenMustBeOneOf(TokenFor.COMMA, TokenFor.CLOSESET);
			if (Parser.acceptedTokenWas(TokenFor.CLOSESET)) break; 
			Parser.accept(TokenFor.COMMA);
			c = Constant.parseUsing(dictionary);
			// Check the type of this element
			c.type().mustBeCompatibleWith(elementType);
			// Find a new type for the whole set
			elementType = ScalarType.mostGeneralScalarOutOf(elementType, c.type());
			if (elementType instanceof NumberType)
			{	int v = c.integerValue();
				if (v < smallest) { smallest = v; }
				else if (v > biggest) { biggest = v;	}
			}
		} while (true); 

		// n distinct integers between min and max with n = max - min + 1 fill the range. For
		// example, {3,4,5} gives 3 = 5 - 3 + 1 and becomes the subrange 3..5, while {3,5} stays a
		// literal set.
		if (elementType instanceof NumberType &&
			elementsAsIntegers.size() == biggest - smallest + 1) return NumberType.subrangeOf(NumericConstant.of(smallest),NumericConstant.of(biggest));
		return LiteralSetType.of(elementsAsIntegers,elementType);
	}

	/**
	 * Keys into constantsUsedInLiterals, not the constants themselves; insertion order is kept
	 * when the set comes from parsing.
	 */
	private Set<Integer> restrictedToValues = null;
	private ScalarType restrictionOnType = null;

	public ScalarType underlyingType () {return restrictionOnType; }
		
	protected LiteralSetType (Set<Integer> v, ScalarType t)
	{	super();
		restrictedToValues = v; 
		restrictionOnType = t;
	}

	/**
	 * Two literal sets are compatible when their underlying types are and they share a member. For
	 * example, {1,2} and {2,3} are compatible, but {1} and {2} are not.
	 */
	@Override
	public boolean isCompatibleWith(Type t)
	{	if (!(t instanceof LiteralSetType))
			return restrictionOnType.isCompatibleWith(t);
		LiteralSetType l = (LiteralSetType)t;
		if (!restrictionOnType.isCompatibleWith(l.restrictionOnType)) return false;
		Set<Integer> intersection = new HashSet<Integer>(restrictedToValues);
		intersection.retainAll(l.restrictedToValues);
		return !intersection.isEmpty();
	}
	
	/**
	 * Against another literal set, this is within it only when every key here also appears there.
	 */
	@Override
	public boolean isWithin(Type t)
	{	if (!(t instanceof LiteralSetType))
			return restrictionOnType.isWithin(t);
		Set<Integer> difference = new HashSet<Integer>(restrictedToValues);
		difference.removeAll(((LiteralSetType)t).restrictedToValues);
		return difference.isEmpty();
	}
	
	/**
	 * A non-literal type is taken as already the more general one. Otherwise the keys are merged,
	 * and if they cover every value of the widened type, that type is returned. For example, two
	 * sets over a three-value enumeration, {a,b} and {c}, give the enumeration itself.
	 */
	@Override
	public ScalarType mostGeneralThisOr (ScalarType t)
	{	if (!(t instanceof LiteralSetType)) return t;
		Set<Integer> newRestrictions = new HashSet<Integer>(restrictedToValues);
		newRestrictions.addAll(((LiteralSetType)t).restrictedToValues);
		ScalarType newType = ScalarType.mostGeneralScalarOutOf(restrictionOnType, ((LiteralSetType)t).restrictionOnType);
		if (newType.numberOfPossibleValues() == newRestrictions.size()) return newType;
		return LiteralSetType.of(newRestrictions,newType);
	}

	@Override
	public void willBeUsedInSALVersionOf (Specification s)
	{	restrictionOnType.willBeUsedInSALVersionOf(s);
		restrictionOnType.mustBeDeclaredInSALVersionOf(s);
		mustBeDeclaredInSALVersionOf(s);
	}						

	/**
	 * The underlying type is swapped for its version with a bottom value, and this type adopts
	 * that bottom constant.
	 */
	@Override
	protected void makeBottomedVersion ()
	{	assert !isTheBottomedVersion();
		restrictionOnType = (ScalarType)(restrictionOnType.withBottom());
		setBottomConstant(restrictionOnType.bottomConstant());
	}
	
	/**
	 * A bottom value, when present, adds to the listed members.
	 */
	@Override
	public int numberOfPossibleValues ()
	{	return restrictedToValues.size()  + bottomCount(); 
	}
	
	/**
	 * Fills the inherited constant list only once; later calls return at once.
	 */
	@Override
	public void instantiateAllConstants()
	{	if (constants != null) return;
		constants = new ArrayList<Constant>();
		for (Integer i : restrictedToValues)
		{	constants.add(constantIdentifiedBy(i));
		}		
	}
	
	/**
	 * Returns the first member in iteration order, or null for an empty key set.
	 */
	@Override
	public Constant arbitraryValue()
	{	for (Integer i : restrictedToValues)
		{	return constantIdentifiedBy(i);
		}
		return null;
	}
	
	/**
	 * Each member adds its identifier, its integer value, or "Tuple" plus its key, in that order
	 * of preference, after the prefix "Set".
	 */
	@Override
	public String artificialIdentifier()
	{	String result = "Set"; 
		for (Integer i : restrictedToValues)
		{	Constant c = constantIdentifiedBy(i);
			if (c.hasIdentifier()) 
				result = ArtificialIdentifier.whichConcatenates(result,c.identifier());
			else if (c instanceof NumericConstant)
				result = ArtificialIdentifier.whichConcatenates(result,c.integerValue());
			else result = ArtificialIdentifier.whichConcatenates(result,"Tuple" + i);
		}
		return result;
	}
	
	@Override
	public void outputDefinitionAsSAL () throws SALException
	{	
		// The output has the shape {x: T | predicate}.
		final String x = "x";
		boolean first = true;
		// Use an or predicate if this is a small set and not a type slice.
		Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
		Generator.outputWord(x);
		Generator.SALSymbolFor.COLON.output();
		restrictionOnType.outputUseAsSAL();
		Generator.SALSymbolFor.BAR.output();
		// A small countable set is written as a disjunction. For example, {1,3} over a type of 10
		// values passes 2*2 <= 10 and gives x = 1 or x = 3.
		if (restrictedToValues.size()*2 <= restrictionOnType.numberOfPossibleValues() 
			&& restrictionOnType.isCountable())
			for (Integer i : restrictedToValues)
			{	if (first) first = false; else OrPredicate.outputOperatorInSAL();
				Generator.outputWord(x); Generator.SALSymbolFor.EQUALS.output(); 
				constantIdentifiedBy(i).outputUseAsSAL();
			}
		else
		{	if (restrictionOnType instanceof NumberType)
			{	// Try to make a subrange expression
				NumberType memberType = (NumberType)restrictionOnType;
				// A bound is written only when it is tighter than the base type's smallest value
				// or INTEGER's upper bound.
				if (memberType.lowerBound().isGreaterThan(memberType.base.smallest()))
				{	first = false;
					Generator.outputWord(x); Generator.SALSymbolFor.GE.output(); memberType.lowerBound().outputUseAsSAL();
				}
				if (memberType.upperBound().isLessThan(NumberType.INTEGER.upperBound()))
				{	if (first) first = false; else AndPredicate.outputOperatorInSAL();
					Generator.outputWord(x); Generator.SALSymbolFor.LE.output(); memberType.upperBound().outputUseAsSAL();
				}
				// Exclude the values strictly between the bounds that are not in the set
				for (Integer i = memberType.lowerBound().value() + 1;
					i < memberType.upperBound().value();
					i++)
				{	int j = LiteralSetType.keyFor(NumericConstant.of(i));
					if (!restrictedToValues.contains(j))
						{ if (first) first = false; else AndPredicate.outputOperatorInSAL();
							Generator.outputWord(x); Generator.SALSymbolFor.NEQ.output(); Generator.outputAsSAL(i);
						}
				}	
			} 
			else // A literal set of objects of an enumerated type
			{	for (Constant j : restrictionOnType.allValuesIncludingBottomIfItHasOne())
				{	
					// For an enumerated type, every value not in the set, bottom included, is
					// excluded with an and-joined inequality.
					if (!restrictedToValues.contains(LiteralSetType.keyFor(j)))
					{	if (first) first = false; else AndPredicate.outputOperatorInSAL();
						Generator.outputWord(x); Generator.SALSymbolFor.NEQ.output(); j.outputUseAsSAL();
					}
				}
			}
		}
		Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
	}
	
}
