/*
 * Returns a shared set type whose members are pairs, reusing a registered instance whose member
 * pair is the same object, or else registering a new one built on the pair's pure version. It also
 * builds the bottomed version of such a set.
 */
package ralrelor;

import java.util.HashSet;
import java.util.Set;

class SetOfPairsType extends SetType {
	public static SetOfPairsType of(PairType m) {
		for (SetOfPairsType s : allSetsOfPairs) {
			if (s.memberPair() == m) {
				s.usedInZed();
				return s;
			}
		}
		SetOfPairsType s = new SetOfPairsType((PairType)m.thePureVersion());
		allSetsOfPairs.add(s);
		return s;
	}
	private static Set<SetOfPairsType> allSetsOfPairs = new HashSet<>();

	public PairType memberPair() {
		return (PairType)memberType();
	}
	public Type left() {return memberPair().left();}
	public Type right() {return memberPair().right();}

	protected SetOfPairsType(PairType m) {
		super(m);
	}

	@SuppressWarnings("unused")
	protected SetOfPairsType() {super();}

	@Override public void makeBottomedVersion() {
		/* pre */    assert !aBottomedVersionExists();
		// If the pair already carries bottom, this set's bottom is the singleton holding that
		// pair's bottom. Otherwise the bottom goes on the set of the bottomed pair, which is
		// linked as this set's bottomed version.
		if (memberPair().isTheBottomedVersion()) {
			setBottomConstant(SetConstant.ofSingleton(this,memberPair().bottomConstant()));
		} else {
			PairType m = (PairType)memberPair().withBottom();
			SetOfPairsType b = of(m);
			b.setBottomConstant(SetConstant.ofSingleton(b,m.bottomConstant()));
			setBottomedVersion(b);
		}
	}

}
