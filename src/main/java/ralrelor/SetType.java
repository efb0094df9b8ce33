/*
 * Models a set type over a member type and keeps instances in a static registry so that matching
 * member types reuse one SetType; pair members go to SetOfPairsType. It answers compatibility and
 * containment against other set types and picks the most general of two set types. It also
 * registers its member type for SAL declaration and builds the bottomed version of a set.
 */
package ralrelor;

import java.util.HashSet;
import java.util.Set;

class SetType extends Type implements SetInterface {
	/**
	 * EMPTY_SET has a null member type and is treated as compatible with every set type.
	 */
	public static SetType EMPTY_SET = new SetType(); // a set of whatever
	
	public static SetType of(Type m) {
		if (m instanceof PairType) return SetOfPairsType.of((PairType)m); 
		
		// An identical member reuses the set as it is. A member that is merely the same by
		// isSameAs replaces the stored member type and clears the cached alternative version and
		// bottom constant derived from the old member.
		for (SetType s : allSets) {
			if (s.memberType == m) {
				s.usedInZed();
				return s;
			}
			if (s.memberType.isSameAs(m)) {
				s.memberType = (ScalarType)m;
				s.clearAlternativeVersion();
				s.clearBottomConstant();
				s.usedInZed();
				return s;
			}
		}
		SetType s;
		
		// A new set is built on the member's pure version when one exists.
		if (m.aPureVersionExists()) {
			s = new SetType(m.thePureVersion());
		} else {
			s = new SetType(m);
		}
		allSets.add(s);
		return s;
	}
	private static Set<SetType> allSets = new HashSet<>();
	
	public static SetType mostGeneralSetOutOf(Type first, Type second) {
		// parameters can be null if they represent the empty set
		if (first==null) return (SetType)second;
		if (second==null) return (SetType)first;
		assert first.isCompatibleWith(second);
		SetType sa = (SetType)first;
		// Distinct types yield the set of the most general member type, obtained through
		// SetType.of, so the result is shared as well.
		if (first==second) return sa;
		return sa.mostGeneralSetThisOr((SetType)second);
	}
	
	@Override public Type memberType() {return memberType;}
	@Override public SetType set() {return this;}
	
	private Type memberType;

	public SetType() {
		super();
		memberType = null;
	}
	
	SetType(Type m) {
		super();
		memberType = m;
	}
	
	@Override public boolean isCompatibleWith(Type t) {
		if (!(t instanceof SetType)) return false;
		// Identity, or either side being EMPTY_SET, counts as compatible without looking at member
		// types, which avoids touching EMPTY_SET's null member.
		if (t!=this && this!=EMPTY_SET && t!= EMPTY_SET) {
			return memberType.isCompatibleWith(((SetType)t).memberType());
		}
		return true;
	}
	
	@Override public boolean isWithin(Type t) {
		return memberType.isWithin(((SetType)t).memberType());
	}
	
	SetType mostGeneralSetThisOr(SetType b) {
		assert isCompatibleWith(b);
		return SetType.of(Type.mostGeneralOf(memberType(),b.memberType()));
	}
	
	@Override public void willBeUsedInSALVersionOf(Specification s) {
		if (hasIdentifier()) mustBeDeclaredInSALVersionOf(s);
		else markAsToBeUsedInSALVersionOf(s);
		memberType.willBeUsedInSALVersionOf(s);
		memberType.mustBeDeclaredInSALVersionOf(s);
	}

	
	@Override public void outputDefinitionAsSAL() throws SALException {
		ContextFunction.SET.outputCallInSALFor(this);
	}

	@Override public void makeBottomedVersion() {
		/* pre */    assert !aBottomedVersionExists();
		if (memberType.isTheBottomedVersion()) {
			setBottomConstant(SetConstant.ofSingleton(this,memberType.bottomConstant()));
		} else {
			Type m = memberType.withBottom();
			SetType b = SetType.of(m);
			b.setBottomConstant(SetConstant.ofSingleton(b,m.bottomConstant()));
			setBottomedVersion(b);
		}
	}
	public int numberOfPossibleValues() {
		assert false;
		return 0;
	}
	
	public void instantiateAllConstants() {
		assert false;
	}
	@Override
	public PredicateTree checkOnVariable(Variable v) throws SALException {return null;}
	@Override
	public Constant arbitraryValue() {
		assert false;
		return null;
	}
}
