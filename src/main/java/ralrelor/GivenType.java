/*
 * Models a Z given type as a list of constants that grows as named members are declared. Parsing
 * reads a bracketed, comma-separated list of names and creates one type per name, each seeded with
 * DEFAULT_LENGTH unnamed constants. combinationOf merges two types by reconciling their named and
 * unnamed constants. outputDefinitionAsSAL prints the type as a SAL set, giving artificial names
 * to unnamed constants first.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A type declared in Z by a given declaration.
 */

class GivenType extends ScalarType {

	/**
	 * Number of unnamed constants each newly parsed given type starts with.
	 */
	public static int DEFAULT_LENGTH = 0;

	/**
	 * Expects "[" name {"," name} "]"; the loop repeats while a comma follows a name.
	 */
	public static void parseDeclarationsUsing(Dictionary dictionary)
			throws ZException {
		Parser.accept(TokenFor.OPENSQUARE);
		do {
			parseGivenDeclarationUsing(dictionary);
			Parser.nextTokenMustBeOneOf(TokenFor.COMMA, TokenFor.ENDSQUARE);
		} while (Parser.acceptedTokenWas(TokenFor.COMMA));
		Parser.accept(TokenFor.ENDSQUARE);
	}

	public static void parseGivenDeclarationUsing(Dictionary dictionary)
			throws ZException {
		dictionary.checkNextWord();
		Parser.nextTokenMustBe(TokenFor.NEWWORD);
		Parser.nextWordCannotHaveASuffix();
		String name = Parser.nextWord();
		GivenType newOne = new GivenType();
		for (int i = 0; i < DEFAULT_LENGTH; i++) {
			newOne.constants.add(GivenConstant.newOneOfType(newOne));
		}
		setBiggest(DEFAULT_LENGTH);
		dictionary.addEntry(name, newOne);
		Parser.acceptToken();
	}

	/**
	 * Collects only the identifiers of constants that have one; unnamed constants are left out.
	 */
	private static Set<String> namedElementsOf(GivenType g) {
		Set<String> elements = new HashSet<String>();
		for (Constant c : g.constants) {
			if (c.hasIdentifier()) {
				elements.add(c.identifier());
			}
		}
		return (elements);
	}

	/**
	 * Both types share a bottomed version if either has one. The returned type, and in the general
	 * case both types, hold the merged constant list. Example: one {a, b, _} and other {a, c}
	 * intersect in {a}. Here b becomes a spare name and _ a spare element. Other's c then renames
	 * _ to c, so both end as {a, b, c}.
	 */
	public static GivenType combinationOf(SyntacticElement first,
			SyntacticElement second) throws RefineException {
		GivenType one = (GivenType) first, other = (GivenType) second;
		if (one.aBottomedVersionExists() && !other.aBottomedVersionExists()) {
			other.setBottomedVersion(one.theBottomedVersion());
		}
		if (!one.aBottomedVersionExists() && other.aBottomedVersionExists()) {
			one.setBottomedVersion(other.theBottomedVersion());
		}
		int oneSize = one.constants.size();
		int otherSize = other.constants.size();
		// If a side has no named constants, the other type is returned unchanged and its list is
		// not copied into the unnamed side.
		if (namedElementsOf(one).isEmpty()) {
			return (other);
		} else if (namedElementsOf(other).isEmpty()) {
			return (one);
		} else if (otherSize > oneSize) {
			// Swaps so that one is the type with more constants; its list is the base of the
			// merge.
			one = other;
			other = (GivenType) first;
		}
		Set<String> intersection = new HashSet<String>(namedElementsOf(one));
		intersection.retainAll(namedElementsOf(other));
		Set<String> notInIntersection = new HashSet<String>(namedElementsOf(one));
		notInIntersection.addAll(namedElementsOf(other));
		notInIntersection.removeAll(intersection);
		// Identical name sets: other takes one's list and is returned.
		if (notInIntersection.isEmpty()) {
			other.constants.clear();
			other.constants.addAll(one.constants);
			return (other);
		}
		// mixedElements receives all of one's constants. spareElements holds one's unnamed
		// constants and spareIdentifiers holds one's names that other lacks.
		List<Constant> mixedElements = new ArrayList<Constant>();
		List<Constant> spareElements = new ArrayList<Constant>();
		List<String>   spareIdentifiers = new ArrayList<String>();
		for (Constant c : one.constants) {
			if (intersection.contains(c.identifier())) {
				mixedElements.add(c);
			} else if(c.hasIdentifier()) {
				mixedElements.add(c);
				spareIdentifiers.add(c.identifier());
			} else {
				mixedElements.add(c);
				spareElements.add(c);
			}
		}
		// Other's names outside the intersection rename one's spare unnamed constants, or are
		// appended when none remain. Its unnamed constants take a spare name, use up a spare
		// unnamed constant, or are appended.
		for (Constant c : other.constants) {
			if (intersection.contains(c.identifier())) {
				// Nothing to do
			} else if(c.hasIdentifier()) {
				if (spareElements.isEmpty()) {
					mixedElements.add(c);
				} else {
					spareElements.get(0).setIdentifier(c.identifier());
					spareElements.remove(0);
				}
			} else {
				if(spareIdentifiers.isEmpty()) {
					if (spareElements.isEmpty()) mixedElements.add(c);
					else spareElements.remove(0);
				} else {
					c.setIdentifier(spareIdentifiers.get(0));
					spareIdentifiers.remove(0);
				}
			}
		}
		one.constants.clear();
		one.constants.addAll(mixedElements);
		other.constants.clear();
		other.constants.addAll(mixedElements);
		return (one);
	}

	/**
	 * Finds a constant by identifier; an unknown name fails the assertion when assertions are
	 * enabled and otherwise returns null.
	 */
	public Constant memberCalled(String s) {
		for (Constant c : constants) {
			if (c.identifier().equals(s)) {
				return (c);
			}
		}
		assert false;
		return (null);
	}

	public void hasMember(GivenConstant c) {
		constants.add(c);
		setBiggest(constants.size());
	}

	/**
	 * Binds the name to the first unnamed constant, so names fill the DEFAULT_LENGTH placeholders
	 * before a new constant is appended.
	 */
	public void hasMemberCalledUsing(String newMember, Dictionary dictionary) {
		for (Constant g : constants) {
			if (!g.hasIdentifier()) {
				dictionary.addEntry(newMember, g);
				return;
			}
		}
		GivenConstant g = GivenConstant.newOneOfType(this);
		dictionary.addEntry(newMember, g);
		hasMember(g);
	}

	public GivenType() {
		constants = new ArrayList<Constant>();
	}

	/**
	 * Given types are compared through their pure versions; a literal set type is compared through
	 * its underlying type.
	 */
	public boolean isCompatibleWith(Type t) {
		if (t instanceof GivenType) {
			return (t.thePureVersion().isSameAs(this.thePureVersion()));
		} else if (t instanceof LiteralSetType) {
			return (isCompatibleWith(((LiteralSetType) t).underlyingType()));
		} else {
			return (false);
		}
	}

    public boolean isWithin(Type t) {
        return true;
    }

	public ScalarType mostGeneralThisOr(ScalarType t) {
		return (t);
	}

	/**
	 * Compares by identifier, so two distinct objects with the same identifier count as the same
	 * type.
	 */
	public boolean isSameAs(Type t) {
		if (t instanceof GivenType) {
			return (t.identifier().equals(this.identifier()));
		} else {
			return (false);
		}
	}

	public void willBeUsedInSALVersionOf(Specification s) {
		mustBeDeclaredInSALVersionOf(s);
	}

	/**
	 * The bottomed version is a separate type carrying an extra bottom constant named after this
	 * type.
	 */
	@Override
	protected void makeBottomedVersion() {
		assert !aBottomedVersionExists();
		GivenType b = new GivenType();
		b.setBottomConstant(GivenConstant.bottom(this));
		b.setIdentifier(ArtificialIdentifier.forBottomedVersionOf(this));
		setBottomedVersion(b);
	}

	@Override
	public int numberOfPossibleValues() {
		return (constants.size() + bottomCount());
	}

	/**
	 * Names follow list positions from 1, counting named constants too, so an unnamed third
	 * constant gets the type identifier joined with 3. It works on the pure version's list, so
	 * both versions share names.
	 */
	@Override
	public void instantiateAllConstants() {
		int counter = 1;
		for (Constant c : ((ScalarType) (thePureVersion())).constants) {
			if (!c.hasIdentifier()) {
				c.setIdentifier(ArtificialIdentifier
						.whichConcatenates(thePureVersion().identifier(), counter));
			}
			counter++;
		}
	}

	/**
	 * Takes the first constant and names it with suffix 1 if it is unnamed, matching
	 * instantiateAllConstants. With an empty list first stays null and the call throws a
	 * NullPointerException.
	 */
	@Override
	public Constant arbitraryValue() {
		Constant first = null;
		for (Constant c : constants) {
			first = c;
			break;
		}
		if (!first.hasIdentifier())
			first.setIdentifier(ArtificialIdentifier.whichConcatenates(
					identifier(), 1));
		return (first);
	}

	/**
	 * A pure type that has a bottomed version prints through outputPureDefinitionAsSAL. Otherwise
	 * it prints "{x, y}" from the pure constants, with the bottom constant appended last for the
	 * bottomed version.
	 */
	@Override
	public void outputDefinitionAsSAL() throws SALException {
		if (!isTheBottomedVersion() && this.aBottomedVersionExists()) {
			outputPureDefinitionAsSAL();
		} else {
			Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
			boolean first = true;
			this.instantiateAllConstants();
			for (Constant m : ((ScalarType) (thePureVersion())).constants) {
				if (first) {
					first = false;
				} else {
					Generator.SALSymbolFor.COMMA.output();
				}
				m.outputUseAsSAL();
			}
			if (this.isTheBottomedVersion()) {
				Generator.SALSymbolFor.COMMA.output();
				this.bottomConstant().outputUseAsSAL();
			}
			Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
		}
	}
}
