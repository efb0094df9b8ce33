/*
 * A constant set value: either an explicit list of member constants or, when the list is null,
 * every value of the member type. Factories build explicit, full and singleton sets, and parsing
 * builds the full set of a declared type. Equality, containment and size take the null full form
 * into account, while coercion expands it into explicit values. outputDefinitionAsSAL writes a
 * full set as a FULL call, a mostly full countable set as FULL with nested REMOVE calls, and any
 * other set as nested INSERT calls around SINGLETON, or around EMPTY for sequences.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SetConstant extends Constant implements SetInterface {
	
	//STATIC FACTORY
	
	public static SetConstant from(Expression e) {
		// e must be a ConstantExpression holding a SetConstant; any other value fails with a
		// ClassCastException.
		return (SetConstant)((ConstantExpression)e).constant();
	}
	
	static SetConstant of(List<Constant> e, Type t) {
		return new SetConstant((SetType)t, e);
	}
	
	static SetConstant ofAllOf(SetType t) {
		// A null element list stands for the full set of the type.
		return new SetConstant(t, null);
	}
	
	static SetConstant ofSingleton(SetType t, Constant value) {
		List<Constant> e = new ArrayList<Constant>();
		e.add(value);
		return new SetConstant(t, e);
	}
	
	//PARSE FACTORY

	static SetConstant parseUsing(Dictionary d) throws ZException {
		Type t = Type.parseDeclarationUsing(d);
		// Allowed when the declared type is scalar, or a set whose members are scalar.
		Parser.reportAnEarlierErrorUnless(
			t instanceof ScalarType || ((SetType)t).memberType() instanceof ScalarType,
			"Robin can't cope with sets of complicated sets here");
		return new SetConstant(SetType.of(t), null);
	}
	
	//OVERRIDDEN METHODS
	
	boolean isEqualTo(Constant other) {
		if (!(other.type().isSameAs(type()))) return false;
		SetConstant s = (SetConstant)other;
		if (!(s.memberType().isSameAs(memberType()))) return false;
		// If either side is in the full form, the sets are equal only when both contain every
		// value.
		if (elements == null || s.elements == null) return containsEveryElement() && s.containsEveryElement();
		// For countable members, equal sizes plus every element of the other being in this
		// suffice: {1,2} against {2,1} has size 2 on both and each element found, so true.
		if (memberType().isCountable() && s.size() != size()) return false;
		for (Constant c : s.elements()) if (!contains(c)) return false;
		if (memberType().isCountable()) return true;
		// Uncountable members need containment checked in both directions.
		for (Constant c : elements()) if (!s.contains(c)) return false;
		return true;
	}
	
	List<Constant> elements() {
		return elements;
	}

	public SetType set() { return (SetType)type(); }
	public Type memberType() { return set().memberType(); }

	boolean contains(Constant c) {
		// Needs the explicit form; identity or equals is tried first, then value comparison with
		// isEqualTo.
		if (elements.contains(c)) return true;
		for (Constant e : elements)
			if (c.isEqualTo(e)) return true;
		return false;
	}
	
	boolean containsEveryElement() {
		if (elements == null) return true;
		// An explicit list on a countable type is full when its size reaches the number of
		// possible values: 3 elements of a 3-valued type give true.
		if (!(memberType().isCountable())) return false;
		return size() == maximumNoOfElements();
	}


	Constant side(boolean isDomain) {
		// Each element is a pair; isDomain keeps its first element, otherwise element(1), and the
		// result is typed as a set of that side of the PairType.
		assert memberType() instanceof PairType;
		List<Constant> result = new ArrayList<Constant>();
		for (Constant c : elements) {
			if (isDomain)
				result.add(((TupleConstant)c).firstElement());
			else
				result.add(((TupleConstant)c).element(1));
		}
		if (isDomain)
			return new SetConstant(SetType.of(((PairType)memberType()).left()), result);
		else
			return new SetConstant(SetType.of(((PairType)memberType()).right()), result);
	}

	private int maximumNoOfElements() { 
		// Assumes a scalar member type.
		return ((ScalarType)memberType()).numberOfPossibleValues();
	}

	
	int size() {
		// The full form reports the member type's number of values.
		if (elements == null) return maximumNoOfElements();
		return elements.size();
	}
	
	boolean typeHasBeenCoercedTo(Type t) throws SALException {
		SetType s = (SetType)t;
		// The full form is expanded to all values, including bottom, before each is checked
		// against the target member type.
		if (elements() == null) elements = ((ScalarType)memberType()).allValuesIncludingBottomIfItHasOne();
		for (Constant c : elements()) 
			if (!s.memberType().isCompatibleWith(c.type())) return false;
		// The type changes only once every element has been found compatible.
		setType(s);
		return true;
	}
	
	private SetConstant(SetType t, List<Constant> e) {
		setType(t);
		elements = e;
	}
		
	void outputDefinitionAsSAL() throws SALException {
		if (!(type() instanceof FunctionType)) {
			if (containsEveryElement()) {
				ContextFunction.FULL.outputCallInSALFor(type());
				return;
			}
			//mostly full sets are written as the full set with the missing values removed
			if (memberType().isCountable()
			&& (size() > (maximumNoOfElements()/2))) {
				Set<Constant> unwanted = new HashSet<Constant>();
				for (Constant c : ((ScalarType)memberType()).allValuesIncludingBottomIfItHasOne())
					if (!contains(c))
						unwanted.add(c);
				// One REMOVE opening per unwanted value makes the calls nest, and the loop below
				// closes each after its value.
				for (Constant c : unwanted)
					ContextFunction.REMOVE.outputCallInSALFor(type());
				ContextFunction.FULL.outputCallInSALFor(type());
				for (Constant c : unwanted) {
					Generator.SALSymbolFor.COMMA.output();
					c.outputUseAsSAL();
					Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
				}
				return;
			}
		}
		// size() - 1 INSERT openings wrap a SINGLETON, so 3 elements give
		// insert(insert(singleton(a), b), c), and each element then closes one bracket.
		for (int i = 1;
		i < size();
		i++)
			ContextFunction.INSERT.outputCallInSALFor(type());
		if (type() instanceof SequenceType) {
			// Sequences get one more INSERT around EMPTY, so 3 elements give
			// insert(insert(insert(empty, a), b), c).
			ContextFunction.INSERT.outputCallInSALFor(type());
			ContextFunction.EMPTY.outputCallInSALFor(type());
			Generator.SALSymbolFor.COMMA.output();
		}
		else ContextFunction.SINGLETON.outputCallInSALFor(type());
		// The first element follows the opening directly, or the comma written for sequences;
		// every later one is preceded by a comma.
		boolean first = true;
		for (Constant c : elements) {
			if (first) first = false;
			else Generator.SALSymbolFor.COMMA.output();
			c.outputUseAsSAL();
			Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
		}
	}

	////////// FIELDS	
	private List<Constant> elements;
	
}
