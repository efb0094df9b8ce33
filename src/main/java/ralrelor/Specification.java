package ralrelor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A <kbd>Specification</kbd> holds one Z specification read from a LaTeX file,
 * or one of the {@link Specification}s that a {@link Refinement} builds, and
 * writes it as a SAL context.
 * <p>
 * A specification has one state schema, one initialisation schema and
 * operation schemas, with given sets, free types, abbreviations and axiomatic
 * definitions.
 */
public class Specification {

	/**
	 * The range of the numbers of a translation, which must include every
	 * number in its specifications.
	 */
	static class Limits {
		/**
		 * The range always includes 0 and 1, even when no number is seen.
		 */
		int lower = 0;
		int upper = 1;

		/** Widens the range to include <B>i</B> */
		void mustAllow(int i) {
			// For example, 0..1 widened by -3 gives -3..1, and then by 7 gives -3..7. It never
			// narrows.
			if (i < lower) lower = i;
			if (i > upper) upper = i;
		}

		/** Makes the range include every number seen, and makes it the one used in SAL */
		void set() {
			// The constant bounds widen this range before it is fixed in SAL, so that the SAL
			// bounds hold every constant.
			NumericConstant.Bounds.extend(this);
			NumberType.setBoundsInSAL(lower, upper);
		}
	}

	/** Shared by a specification with the specifications it extends */
	Limits limits;

	private File source;
	private String suffix = null;
	private Specification extending = null;
	private Dictionary dictionary = new Dictionary();
	private List<StateSchema> stateSchemas = new ArrayList<StateSchema>();
	private InitSchema initSchema = null;
	private List<Schema> otherSchemas = new ArrayList<Schema>();
	private PredicateList axiomaticPredicate = new PredicateList();
	private Set<SetType> setsToBeCounted = new HashSet<SetType>();
	private PredicateTree elseClause = null;

	/**
	 * Sets up a specification to be read from <B>source</B>, whose given sets
	 * have <B>defaultLengthOfGiven</B> members unless more are named. A
	 * specification that extends none starts a new translation.
	 */
	Specification(File source, int defaultLengthOfGiven, Specification extending) {
		this.source = source;
		this.extending = extending;
		// This is static, so each new specification sets the default for every given set read
		// after it.
		GivenType.DEFAULT_LENGTH = defaultLengthOfGiven;
		// Only a specification that extends none resets the number state. One that extends another
		// shares its Limits, so numbers in either widen the same range.
		if (extending == null) {
			limits = new Limits();
			NumberType.reset();
			NumericConstant.Bounds.reset(limits);
		} else limits = extending.limits;
	}

	/**
	 * Sets up a specification, built by a {@link Refinement}, that is written
	 * beside <B>source</B> with the name of source followed by <B>suffix</B>
	 */
	Specification(File source, String suffix) {
		this.source = source;
		this.suffix = suffix;
		// This specification gets a range of its own and leaves NumberType and the constant bounds
		// as they are.
		limits = new Limits();
	}

	Dictionary dictionary() {
		return dictionary;
	}

	File getSource() {
		return source;
	}

	/** The name of the source file without its extension, as used in SAL */
	String fileName() {
		String name = source.getName();
		// With > 0, a name that starts with its only dot keeps that dot. For example, "retr.tex"
		// with suffix "init" gives "retr_init", and "my-spec.tex" gives "my_spec".
		if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
		if (suffix != null) name = name + "_" + suffix;
		return name.replace('-', '_');
	}

	StateSchema stateSchema() {
		// This is the first state schema read. After readInZedSpec there is always one, because an
		// empty one is added when the source has none.
		return stateSchemas.get(0);
	}

	InitSchema initSchema() {
		return initSchema;
	}

	List<Schema> otherSchemas() {
		return otherSchemas;
	}

	Set<Variable> variables() {
		return dictionary.variables();
	}

	void nowIncludesTheSchema(Schema s) {
		// State schemas accumulate. A later initialisation replaces an earlier one.
		if (s instanceof StateSchema) stateSchemas.add((StateSchema) s);
		else if (s instanceof InitSchema) initSchema = (InitSchema) s;
		else otherSchemas.add(s);
	}

	/**
	 * Includes the operations of <B>other</B>, and the declarations and counters
	 * of other and of the specifications it extends
	 */
	void declarationsInSALMustIncludeThoseOf(Specification other) {
		otherSchemas.addAll(other.otherSchemas);
		// This walks the whole chain of extended specifications. Operations are taken from other
		// only, not from the specifications it extends.
		for (Specification s = other; s != null; s = s.extending) {
			for (SyntacticElement e : s.dictionary.declarationsInOrder()) dictionary.addDeclaration(e);
			setsToBeCounted.addAll(s.setsToBeCounted);
		}
	}

	void declarationsInSALMustInclude(Type t) {
		// The type is given a SAL identifier before its declaration is added.
		t.mustHaveIdentifierInSAL();
		dictionary.addDeclaration(t);
	}

	boolean declarationsInSALWillInclude(Type t) {
		return t.willBeDeclaredInSALVersionOf(this);
	}

	void nowIncludesVariablesOf(Specification other) {
		dictionary.includeVariables(other.variables());
	}

	void setElseClause(PredicateTree p) {
		elseClause = p;
	}

	void invariantNowIncludesPredicate(PredicateTree p) {
		stateSchema().invariant().predicateNowIncludes(p);
	}

	void needsACounterFor(SetType t) {
		setsToBeCounted.add(t);
	}

	/* ------------------------------------ Reading the Z ------------------------------------------------------- */

	/**
	 * Reads the specification from its source file, paragraph by paragraph.
	 * <p>
	 * The first schema is the state schema; a schema whose first declaration is
	 * the primed name of the state schema is the initialisation; a schema named
	 * <code>\Delta</code> and the state schema is skipped; any other schema is an
	 * operation.
	 * @throws ZException for syntax errors, leaving the error file beside the source
	 */
	void readInZedSpec() throws ZException {
		Lexer.openZedSourceFile(source);
		// A paragraph-begin token is accepted only if it was found. At end of file none is
		// accepted, and the loop ends.
		do {
			Parser.ignoreCommentaryUpto(TokenFor.BEGINZED, TokenFor.BEGINAXDEF, TokenFor.BEGINSCHEMA,
					TokenFor.ENDOFFILE);
			if (Parser.acceptedTokenWas(TokenFor.BEGINZED)) parseZedParagraph();
			else if (Parser.acceptedTokenWas(TokenFor.BEGINAXDEF)) parseAxiomaticDefinition();
			else if (Parser.acceptedTokenWas(TokenFor.BEGINSCHEMA)) parseSchema();
		} while (!Parser.nextTokenIs(TokenFor.ENDOFFILE));
		// These defaults mean stateSchema() and initSchema are never empty or null after reading.
		if (stateSchemas.isEmpty()) nowIncludesTheSchema(new StateSchema());
		if (initSchema == null) nowIncludesTheSchema(new InitSchema());
		Lexer.closeZedSourceFile();
	}

	/*
	 * SYNTAX: ZedParagraph ::= Item { LineBreak Item } \end{zed}
	 * Item ::= [ Name {, Name} ] | Name ::= Branches | Name == Definition
	 */
	private void parseZedParagraph() throws ZException {
		do {
			dictionary.checkNextWord();
			// A square bracket starts given sets, as in "[BOOK, READER]".
			if (Parser.nextTokenIs(TokenFor.OPENSQUARE)) GivenType.parseDeclarationsUsing(dictionary);
			else {
				Parser.nextTokenMustBe(TokenFor.NEWWORD);
				Parser.nextWordCannotHaveASuffix();
				String name = Parser.acceptedWord();
				Parser.nextTokenMustBeOneOf(TokenFor.FREEDEF, TokenFor.MEANS);
				if (Parser.acceptedTokenWas(TokenFor.FREEDEF)) FreeType.parseDeclarationUsing(name, dictionary);
				else {
					Parser.accept(TokenFor.MEANS);
					parseAbbreviationUsing(name);
				}
			}
			// A line break starts another item, and \end{zed} ends the paragraph.
			Parser.nextTokenMustBeOneOf(TokenFor.LINEBREAK, TokenFor.ENDZED);
		} while (Parser.acceptedTokenWas(TokenFor.LINEBREAK));
		Parser.accept(TokenFor.ENDZED);
	}

	/**
	 * Parses a numeric constant, a subrange starting with a constant, or a named type
	 */
	private void parseAbbreviationUsing(String name) throws ZException {
		dictionary.checkNextWord();
		// Anything not starting with a number or a constant name is read as a named type.
		if (!Parser.nextTokenIsOneOf(TokenFor.SOMENUMBER, TokenFor.CONSTANTNAME)) {
			Type.parseDeclarationOfNamedTypeUsing(name, dictionary);
			return;
		}
		Constant first = Constant.parseUsing(dictionary);
		// A constant followed by ".." starts a subrange, such as 1 .. 5.
		if (Parser.nextTokenIs(TokenFor.UPTO)) {
			dictionary.addEntry(name, Type.parseDeclarationStartingWithSimpleTypeUsing(
					NumberType.parseSubrangeAfterFirstConstantUsing(first, dictionary), dictionary));
			return;
		}
		// Otherwise the abbreviation must be a single numeric constant, such as max == 10.
		Parser.reportAnEarlierErrorUnless(first instanceof NumericConstant, "This can only be a constant, type or schema");
		dictionary.addEntry(name, NumericConstant.of(first.integerValue()));
	}

	/*
	 * SYNTAX: AxiomaticDefinition ::= Declarations [ where PredicateList ] \end{axdef}
	 */
	private void parseAxiomaticDefinition() throws ZException {
		GlobalVariable.parseDeclarationsUsing(dictionary);
		Parser.nextTokenMustBeOneOf(TokenFor.WHERE, TokenFor.ENDAXDEF);
		if (Parser.acceptedTokenWas(TokenFor.WHERE))
			axiomaticPredicate.nowIncludes(PredicateList.parseUptoUsing(TokenFor.ENDAXDEF, dictionary));
		Parser.accept(TokenFor.ENDAXDEF);
	}

	private void parseSchema() throws ZException {
		String name = Schema.parseNewNameUsing(dictionary);
		dictionary.checkNextWord();
		// The order of these tests matters. The first schema is always the state. After it, a
		// schema opening with the primed state name, such as Bag', is the initialisation, even if
		// it is named like an operation.
		if (stateSchemas.isEmpty())
			nowIncludesTheSchema(StateSchema.parseDeclarationUsing(name, TokenFor.ENDSCHEMA, dictionary));
		else if (Parser.nextTokenIs(TokenFor.SCHEMANAME) && Parser.nextWord().equals(stateSchema().identifier() + "'"))
			nowIncludesTheSchema(InitSchema.parseDeclarationUsing(name, TokenFor.ENDSCHEMA, dictionary));
		else if (name.equals(ArtificialIdentifier.whichConcatenates("Delta", stateSchema().identifier())))
			nowIncludesTheSchema(PreSchema.skipDeclarationUsing(name, TokenFor.ENDSCHEMA, dictionary));
		else
			nowIncludesTheSchema(OperationSchema.parseDeclarationUsing(stateSchema(), name, TokenFor.ENDSCHEMA, dictionary));
		Parser.accept(TokenFor.ENDSCHEMA);
	}

	/* ------------------------------------ Translating into SAL ------------------------------------------------- */

	/**
	 * Translates a specification read from its file into <code>name.sal</code> beside it.
	 * @throws SALException on discovering any constructs of Z for which equivalents in SAL do not exist
	 */
	void translate() throws SALException {
		// The number range is fixed before conversion, so numeric types use their final bounds.
		limits.set();
		convertToSAL();
		outputSAL();
	}

	/**
	 * Prepares the specification for output: the axiomatic definitions fix or
	 * restrict the global variables, the state predicate and the tests on the
	 * variables form the invariant, and every type and constant that is used is
	 * marked for declaration.
	 */
	void convertToSAL() throws SALException {
		// The loop works on a copy, so changes the loop body makes to the variables do not disturb
		// the iteration.
		List<Variable> all = new ArrayList<Variable>(variables());
		for (Variable v : all)
			if (v instanceof NumericGlobalVariable) ((NumericGlobalVariable) v).setLimits();
		final boolean RESTRICTING_GLOBALS = true;
		axiomaticPredicate.simplified("An axiomatic definition", RESTRICTING_GLOBALS);
		for (Variable v : all)
			if (v instanceof GlobalVariable) {
				// A global variable's restrictions go into the invariant before the variable may
				// be turned into a constant.
				invariantNowIncludesPredicate(((GlobalVariable) v).restrictions());
				((GlobalVariable) v).transformToConstantIfPossibleUsing(dictionary);
			}
		axiomaticPredicate.createEssentialDeclarations(this);
		// The invariant holds the axiomatic predicate, then the global restrictions already added,
		// then the state predicate once the state schema is converted.
		stateSchema().invariant().predicateNowIncludes(axiomaticPredicate);
		stateSchema().convertToSAL(this);
		stateSchema().invariant().predicateNowIncludes(stateSchema().predicate());
		for (Variable v : new ArrayList<Variable>(variables())) v.convertToSAL(this);
		initSchema.convertToSAL(this);
		for (Schema s : otherSchemas) s.convertToSAL(this);
		// Constants are converted last, over a copy of the declarations, since conversion can add
		// declarations.
		for (SyntacticElement e : new ArrayList<SyntacticElement>(dictionary.declarationsInOrder()))
			if (e instanceof Constant) e.convertToSAL(this);
	}

	/**
	 * Writes the SAL context, and the context files it uses, beside the source
	 */
	void outputSAL() throws SALException {
		// Only contexts called while writing this file are exported with it.
		Context.clearAllUsed();
		Generator.startSALOutput(new File(source.getParentFile(), fileName() + ".sal"));
		try {
			Generator.outputWord(fileName());
			Generator.SALSymbolFor.COLON.output();
			Generator.outputWord("CONTEXT");
			Generator.SALSymbolFor.EQUALS.output();
			Generator.outputNewLineInSAL();
			Generator.outputLineAsSAL("BEGIN");
			Generator.increaseMarginOnSALOutput();
			Generator.outputNewLineInSAL();
			for (SyntacticElement e : dictionary.declarationsInOrder())
				if (!(e instanceof Variable)) e.outputDeclarationAsSAL();
			CountContext.outputDeclarationsInSAL(setsToBeCounted);
			outputModuleAsSAL();
			Generator.decreaseMarginOnSALOutput();
			Generator.outputLineAsSAL("END");
			Generator.outputBlankLineInSAL();
			// Context files are written after the whole context, once every call has recorded the
			// context it uses.
			Context.reportAndExportAllUsed(source.getParentFile());
		} catch (SALException e) {
			// On failure the partial output is abandoned and the exception passed on.
			// finishSALOutput is reached only on success.
			Generator.abandonSALOutput();
			throw e;
		}
		Generator.finishSALOutput();
	}

	private void outputModuleAsSAL() throws SALException {
		Generator.outputWord(ArtificialIdentifier.whichIs("State"));
		Generator.SALSymbolFor.COLON.output();
		Generator.outputWord("MODULE");
		Generator.SALSymbolFor.EQUALS.output();
		Generator.outputNewLineInSAL();
		Generator.outputLineAsSAL("BEGIN");
		Generator.increaseMarginOnSALOutput();
		for (Variable v : variables()) v.outputDeclarationAsSAL();
		Generator.decreaseMarginOnSALOutput();
		boolean invariantIsTested = false;
		// Every state schema declares its invariant variable. The definition is written once, and
		// only if some invariant has a test.
		for (StateSchema s : stateSchemas) {
			s.invariant().outputVariableDeclarationInSAL();
			invariantIsTested |= s.invariant().hasTest();
		}
		if (invariantIsTested) Invariant.outputDefinition(stateSchemas);
		Generator.increaseMarginOnSALOutput();
		if (!initSchema.hasNoPredicate()) {
			Generator.outputLineAsSAL("INITIALIZATION");
			Generator.increaseMarginOnSALOutput();
			Generator.outputLineAsSAL("[");
			Generator.increaseMarginOnSALOutput();
			// The initialisation's primed names are written unprimed, because it sets the first
			// state. For example, held' = \emptyset becomes held = ... ! empty.
			Generator.suppressPrimes();
			initSchema.outputAsSAL();
			Generator.reinstatePrimes();
			Generator.outputNewLineInSAL();
			Generator.decreaseMarginOnSALOutput();
			Generator.outputLineAsSAL("-->");
			Generator.outputLineAsSAL("]");
			Generator.decreaseMarginOnSALOutput();
		}
		// Schemas that are neither operations nor handled elsewhere are written before the
		// TRANSITION section.
		for (Schema s : otherSchemas)
			if (!(s instanceof OperationSchema)) s.outputAsSAL();
		Generator.outputLineAsSAL("TRANSITION");
		Generator.increaseMarginOnSALOutput();
		Generator.outputLineAsSAL("[");
		Generator.increaseMarginOnSALOutput();
		// Each operation is followed by "[]", written at the margin of "[", so ELSE is always the
		// last alternative.
		for (Schema s : otherSchemas)
			if (s instanceof OperationSchema) {
				s.outputAsSAL();
				Generator.decreaseMarginOnSALOutput();
				Generator.outputLineAsSAL("[]");
				Generator.increaseMarginOnSALOutput();
			}
		// ELSE is always written. With no else clause, its body is empty.
		Generator.outputLineAsSAL("ELSE -->");
		if (elseClause != null) {
			Generator.increaseMarginOnSALOutput();
			elseClause.outputInSAL();
			Generator.outputNewLineInSAL();
			Generator.decreaseMarginOnSALOutput();
		}
		Generator.decreaseMarginOnSALOutput();
		Generator.outputLineAsSAL("]");
		// These two decreases undo the increases made for TRANSITION and for the module body, so
		// END; lines up with BEGIN.
		Generator.decreaseMarginOnSALOutput();
		Generator.decreaseMarginOnSALOutput();
		Generator.outputLineAsSAL("END;");
	}

}
