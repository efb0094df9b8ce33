/*
 * Parses a free type definition into a FreeType whose constructors, held in definition order, are
 * entered in the dictionary, and gives that type's SAL datatype text, its count of values and the
 * list of all its values. Before the branches are read, RECURSIVE_DEFINITION is entered under the
 * type's name, so the subscript types of the branches can name the type being defined. Methods
 * that read constructors go through the pure version, so a version made by makeBottomedVersion,
 * whose own list is never filled here, reports the same branches.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.List;

/**
 * A type declared in Z by a free type definition, such as
 * <code>T ::= a | b | c \ldata X \rdata</code>.
 * <p>
 * In SAL it is a datatype whose constructors are the branches.
 */
class FreeType extends ScalarType {

	/** Stands for the free type being defined while its branches are read */
	static final FreeType RECURSIVE_DEFINITION = new FreeType();

	/**
	 * Parses the branches after <code>name ::=</code>
	 */
	public static void parseDeclarationUsing(String name, Dictionary dictionary) throws ZException {
		// The finished type is entered under this same name once the last branch is read.
		dictionary.addEntry(name, RECURSIVE_DEFINITION);
		// The new type exists before any branch is read, so each FreeConstant can be bound to it
		// as it is made.
		FreeType newOne = new FreeType();
		do {
			dictionary.checkNextWord();
			Parser.nextTokenMustBe(TokenFor.NEWWORD);
			Parser.nextWordCannotHaveASuffix();
			String constructorName = Parser.acceptedWord();
			FreeConstant constructor;
			// A branch written with the free brackets takes a subscript type and needs an
			// argument, as in c(x).
			if (Parser.acceptedTokenWas(TokenFor.LEFTFREE)) {
				Type subscript = Type.parseDeclarationUsing(dictionary);
				Parser.reportAVersionProblemIf(subscript instanceof SetType, "free types built from sets");
				Parser.accept(TokenFor.RIGHTFREE);
				constructor = FreeConstantWhichNeedsSubscript.of(newOne, subscript);
				// The &= can only clear the flag, so a single uncountable subscript type makes the
				// whole free type uncountable.
				newOne.countable &= subscript.isCountable();
			} else {
				constructor = new FreeConstant(newOne);
			}
			// Entering each constructor under its own name lets later expressions parse it as a
			// Constant.
			dictionary.addEntry(constructorName, constructor);
			newOne.constructors.add(constructor);
		} while (Parser.acceptedTokenWas(TokenFor.BAR));
		dictionary.addEntry(name, newOne);
		setBiggest(newOne.numberOfPossibleValues());
	}

	/**
	 * Returns one free type for two of the same name in the abstract and concrete
	 * specifications of a refinement if they have the same constructors, or null
	 */
	public static Type combinationOf(SyntacticElement first, SyntacticElement second) {
		FreeType one = (FreeType) first, other = (FreeType) second;
		if (one.constructors.size() != other.constructors.size()) {
			return (null);
		}
		// Constructors are compared by position, so the same branches in a different order give
		// null.
		for (int i = 0; i < one.constructors.size(); i++) {
			FreeConstant a = one.constructors.get(i), b = other.constructors.get(i);
			// Each pair must match in name and in needing a subscript, and when a subscript is
			// needed its types must be compatible.
			if (!a.identifier().equals(b.identifier()) || a.needsSubscript() != b.needsSubscript()
					|| a.needsSubscript() && !a.subscriptType().isCompatibleWith(b.subscriptType())) {
				return (null);
			}
		}
		return (one);
	}

	/** The branches, in the order of the definition */
	private List<FreeConstant> constructors = new ArrayList<FreeConstant>();

	private List<FreeConstant> constructors() {
		return ((FreeType) thePureVersion()).constructors;
	}

	@Override
	public boolean isCompatibleWith(Type t) {
		if (t instanceof LiteralSetType) {
			return (isCompatibleWith(((LiteralSetType) t).underlyingType()));
		}
		// Compatibility is identity of pure versions and not structure, so two separate
		// definitions with identical branches are not compatible.
		return (t instanceof FreeType && t.thePureVersion() == thePureVersion());
	}

	@Override
	public boolean isWithin(Type t) {
		return true;
	}

	@Override
	public ScalarType mostGeneralThisOr(ScalarType t) {
		return (this);
	}

	@Override
	public void willBeUsedInSALVersionOf(Specification s) {
		mustBeDeclaredInSALVersionOf(s);
		// Each subscript type must be declared too, because the SAL datatype names it in its
		// constructor.
		for (FreeConstant c : constructors()) {
			if (c.needsSubscript()) {
				c.subscriptType().willBeUsedInSALVersionOf(s);
				c.subscriptType().mustBeDeclaredInSALVersionOf(s);
			}
		}
	}

	@Override
	protected void makeBottomedVersion() {
		assert !aBottomedVersionExists();
		FreeType b = new FreeType();
		b.setBottomConstant(FreeConstant.bottom(this));
		b.setIdentifier(ArtificialIdentifier.forBottomedVersionOf(this));
		b.countable = countable;
		setBottomedVersion(b);
	}

	@Override
	public int numberOfPossibleValues() {
		// Each plain constructor adds one and each subscripted one adds its subscript type's
		// count, on top of bottomCount(): for a | b | c(X) with X having 3 values this gives
		// bottomCount() + 5.
		int n = bottomCount();
		for (FreeConstant c : constructors()) {
			n += c.needsSubscript() ? c.subscriptType().numberOfPossibleValues() : 1;
		}
		return (n);
	}

	@Override
	public void instantiateAllConstants() {
		// The list is rebuilt on every call, and a subscripted constructor gives one constant per
		// subscript value, bottom included.
		constants = new ArrayList<Constant>();
		for (FreeConstant c : constructors()) {
			if (!c.needsSubscript()) {
				constants.add(c);
			} else {
				for (Constant s : c.subscriptType().allValuesIncludingBottomIfItHasOne()) {
					constants.add(c.subscriptedBy(s));
				}
			}
		}
	}

	@Override
	public Constant arbitraryValue() {
		// The list cannot be empty for a parsed type, since the parse loop adds at least one
		// constructor.
		FreeConstant first = constructors().get(0);
		if (first.needsSubscript()) {
			return (first.subscriptedBy(first.subscriptType().arbitraryValue()));
		}
		return (first);
	}

	@Override
	public void outputDefinitionAsSAL() throws SALException {
		// A pure type that also has a bottomed version is written by outputPureDefinitionAsSAL
		// instead.
		if (!isTheBottomedVersion() && aBottomedVersionExists()) {
			outputPureDefinitionAsSAL();
			return;
		}
		Generator.outputWord("DATATYPE");
		boolean first = true;
		for (FreeConstant c : constructors()) {
			if (first) {
				first = false;
			} else {
				Generator.SALSymbolFor.COMMA.output();
			}
			c.outputDefinitionAsSAL();
		}
		// The bottomed version lists its bottom constant as one extra, last constructor.
		if (isTheBottomedVersion()) {
			Generator.SALSymbolFor.COMMA.output();
			bottomConstant().outputUseAsSAL();
		}
		Generator.outputWord("END");
	}
}
