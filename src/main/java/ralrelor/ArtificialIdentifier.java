/*
 * Builds generated identifiers that all contain the "__" marker, which isExemplifiedBy detects.
 * Label numbering is static state shared by every caller and is restarted by resetLabelCounter.
 */
package ralrelor;

class ArtificialIdentifier {

	private static final String SYSTEM_MARKER = "__";
	private static final String TYPE_SEPARATOR = "__X__";

	static boolean isExemplifiedBy(String s) {
		return s.contains(SYSTEM_MARKER);
	}

	private static int labelCounter = -1;

	/**
	 * Increments first, so the first label after a reset is "label__0".
	 */
	static String forLabel() {
		labelCounter++;
		return "label" + SYSTEM_MARKER + labelCounter;
	}

	static void resetLabelCounter() {
		labelCounter = -1;
	}

	static String sequencePrefixFor(Type t) {
		return "Sequence" + SYSTEM_MARKER + forType(t);
	}

	static String specificationPrefixForType(Specification l, String r) {
		return "Spec" + SYSTEM_MARKER + l.fileName() + SYSTEM_MARKER + r;
	}

	static String whichIs(String s) {
		return s + SYSTEM_MARKER;
	}

	static String whichConcatenates(String l, int r) {
		return l + SYSTEM_MARKER + r;
	}

	static String whichConcatenates(String l, String r) {
		return l + SYSTEM_MARKER + r;
	}
	
	private static final String ARTIFICIAL_LEFT_BRACKET = "C" + SYSTEM_MARKER;
	
	private static final String ARTIFICIAL_RIGHT_BRACKET = SYSTEM_MARKER + "I";

	/**
	 * Wraps names that are already type pairs in C__ … __I so nested pairs stay readable.
	 * forTypes(A, B) gives "A__X__B", and pairing that with C gives "C__A__X__B__I__X__C".
	 */
	private static String forType(Type t) {
		if (t.identifier().contains(TYPE_SEPARATOR))
			return ARTIFICIAL_LEFT_BRACKET + t.identifier() + ARTIFICIAL_RIGHT_BRACKET;
		return t.identifier();
	}

	static String forTypes(Type l, Type r) {
		return forType(l) + TYPE_SEPARATOR + forType(r);
	}

	static String forTypes(String l, Type r) {
		return l + TYPE_SEPARATOR + forType(r);
	}

	/**
	 * Names the bottom value from the pure version of the type with "__BB". forBottomedVersionOf
	 * instead suffixes the type's own identifier with "__B".
	 */
	static String forBottomOf(Type t) {
		return forBottomOf(t.thePureVersion().identifier());
	}

	static String forBottomedVersionOf(Type t) {
		return t.identifier() + SYSTEM_MARKER + 'B';
	}

	private static String forBottomOf(String s) {
		return s + SYSTEM_MARKER + "BB";
	}

	static String ofPrimed(String s) {
		return s + SYSTEM_MARKER + '\'';
	}
}
