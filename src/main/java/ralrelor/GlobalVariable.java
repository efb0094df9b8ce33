/*
 * Tracks a Z variable that becomes a SAL global and narrows its possible values as constraints
 * arrive. Parsing makes each declared name a member of a given type, a numeric global or a plain
 * global, depending on the declared type. cantBe, mustBe and mustBeIn record constraints as either
 * an exclusion set or an allowed set. Once a single value is forced, the variable counts as a
 * constant, which restrictions and transformToConstantIfPossibleUsing then use.
 */
package ralrelor;

import java.util.HashSet;
import java.util.Set;

/**
 * Refers to a Z variable that will be a SAL global variable.
 */

class GlobalVariable extends Variable {
	public static GlobalVariable from(Expression e) {
		return ((GlobalVariable) (((VariableExpression) e).variable));
	}

	/**
	 * Returns at once unless a declaration starts; each line is a list of names followed by a
	 * type, and lines repeat while separated by line breaks.
	 */
	public static void parseDeclarationsUsing(Dictionary dictionary)
			throws ZException {
		if (!declarationIsAboutToStartUsing(dictionary)) {
			return;
		}
		do {
			Set<String> listOfIdentifiers = parseListOfNewOnesWithNoSuffixUsing(dictionary);
			Type t = Type.parseDeclarationUsing(dictionary);
			for (String n : listOfIdentifiers) {
				// Names declared with a given type become constants of that type, not variables.
				if (t instanceof GivenType) {
					((GivenType) t).hasMemberCalledUsing(n, dictionary);
				} else if (t instanceof NumberType) {
					dictionary.addEntry(n, new NumericGlobalVariable(t));
				} else {
					dictionary.addEntry(n, new GlobalVariable(t));
				}
			}
			Parser.nextTokenMustBeOneOf(TokenFor.LINEBREAK, TokenFor.WHERE, TokenFor.ENDAXDEF);
		} while (Parser.acceptedTokenWas(TokenFor.LINEBREAK));
	}

	/**
	 * except holds the excluded values and restricted the allowed ones; mustBeIn and cantBe keep
	 * at most one of them non-null.
	 */
	private Set<Constant> except = null;
	private Set<Constant> restricted = null;

	/**
	 * Set once a single value is forced; non-null is what isConstant tests.
	 */
	private Constant asConstant = null;

	public Constant asConstant() {
		assert asConstant != null;
		return (asConstant);
	}

	public boolean isConstant() {
		return (asConstant != null);
	}

	protected void makeGlobalConstantWithValue(Constant c) {
		asConstant = c;
	}

	GlobalVariable(Type t) {
		setType(t);
	}

	public void cantBe(GlobalVariable impossible) throws SALException {
		assert (impossible.isConstant());
		cantBe(impossible.asConstant);
	}

	/**
	 * Set constants are excluded element by element. With an allowed set the value is removed, and
	 * a single survivor becomes the constant. Otherwise the value joins the exclusions.
	 */
	public void cantBe(Constant impossible) throws SALException {
		if (impossible instanceof SetConstant) {
			for (Constant c : ((SetConstant) impossible).elements()) {
				cantBe(c);
			}
			return;
		}
		if (restricted != null) {
			restricted.remove(impossible);
			if (restricted.size() == 1) {
				for (Constant c : restricted) {
					makeGlobalConstantWithValue(c);
				}
			}
		} else {
			if (except == null) {
				except = new HashSet<Constant>();
			}
			except.add(impossible);
			// Example: a given type with constants a and b plus a bottom has 3 possible values.
			// After a and b are excluded, 2 + 1 == 3, so the loop fixes the variable to the
			// bottom.
			if (this.type().isCountable()) {
				ScalarType t = ((ScalarType) (this.type().thePureVersion()));
				if ((except.size() + 1) == t.numberOfPossibleValues()) {
					for (Constant c : t.allValuesIncludingBottomIfItHasOne()) {
						if (!except.contains(c)) {
							makeGlobalConstantWithValue(c);
							break;
						}
					}
				}
			}
		}
	}

	public void mustBe(GlobalVariable mandatory) throws SALException {
		assert (mandatory.isConstant());
		mustBe(mandatory.asConstant);
	}

	/**
	 * If the variable is already constant, a different value is an error. Otherwise the value must
	 * not be excluded and must be in any allowed set before it is fixed.
	 */
	public void mustBe(Constant mandatory) throws SALException {
		if (isConstant()) {
			Generator.reportASALErrorUnless(asConstant.isEqualTo(mandatory),
					"an impossible restriction on "
							+ identifier());
		} else {
			if (except != null) {
				for (Constant e : except) {
					Generator.reportASALErrorUnless(!mandatory.isEqualTo(e),
							"an impossible restriction on "
									+ identifier());
				}
			}
			Generator.reportASALErrorUnless(restricted == null
					|| restricted.stream().anyMatch(mandatory::isEqualTo),
					"an impossible restriction on " + identifier());
			makeGlobalConstantWithValue(mandatory);
		}
	}

	/**
	 * A set holding every element adds nothing. Exclusions become an allowed set of the set's
	 * elements minus the excluded ones, while an existing allowed set is intersected. An empty
	 * result is an error and a single element fixes the constant.
	 */
	public void mustBeIn(SetConstant mandatorySet) throws SALException {
		if (mandatorySet.containsEveryElement()) {
			return;
		}
		if (isConstant()) {
			Generator.reportASALErrorUnless(mandatorySet.contains(asConstant),
					"an impossible restriction on "
							+ identifier());
			return;
		}
		Set<Constant> elements = new HashSet<Constant>(mandatorySet.elements());
		if (except != null) {
			elements.removeAll(except);
			restricted = elements;
			except = null;
		} else if (restricted != null) {
			restricted.retainAll(elements);
		} else {
			restricted = elements;
		}
		Generator.reportASALErrorUnless(restricted.size() > 0,
				"an impossible restriction on " + identifier());
		if (restricted.size() == 1) {
			for (Constant c : restricted) {
				makeGlobalConstantWithValue(c);
			}
		}
	}

	/**
	 * Null when constant or unconstrained. Exclusions build a conjunction of not-equal tests and
	 * an allowed set a disjunction of equalities, starting from a null tree.
	 */
	public PredicateTree restrictions() {
		if (isConstant()) {
			return (null);
		}
		if (except == null && restricted == null) {
			return (null);
		}
		assert except == null || restricted == null;
		PredicateTree p = null;
		if (except != null) {
			for (Constant x : except) {
				p = PredicateTree.both(p, ComparisonPredicate.areNotEqual(
						this, x));
			}
		}
		if (restricted != null) {
			for (Constant x : restricted) {
				p = PredicateTree.either(p,
						ComparisonPredicate.equals(this, x));
			}
		}
		return (p);
	}

	/**
	 * Replaces the variable with its fixed value in the dictionary.
	 */
	public void transformToConstantIfPossibleUsing(Dictionary dictionary) {
		if (isConstant()) {
			dictionary.replace(this, asConstant);
		}
	}

	/**
	 * Registers the type for declaration in the SAL output and adds the type's check on this
	 * variable to the specification's invariant.
	 */
	@Override
	public void convertToSAL(Specification s) throws SALException {
		this.type().willBeUsedInSALVersionOf(s);
		s.invariantNowIncludesPredicate(this.type().checkOnVariable(this));
	}
}
