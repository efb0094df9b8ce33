/*
 * Base of all Z types, with static methods forming a recursive-descent parser for type
 * declarations. In order of binding, from loosest to tightest, these are a function arrow, a
 * relation, a cross product and a simple type. Each type records, for the most recent
 * specification it was used in, whether it is Z-only, used in SAL or also declared there. Moving
 * to a different specification resets that record. A pure type and its bottomed version, which is
 * the one holding a bottom constant, point at each other through theAlternativeVersion.
 * withBottom() creates the bottomed version lazily through the subclass hook.
 */
package ralrelor;

public abstract class Type extends SyntacticElement {

    public static Type mostGeneralOf(Expression a, Expression b) { return mostGeneralOf(a.type(), b.type()); }

    /**
     * The first type decides the branch: a scalar goes to the scalar merge, anything else to the
     * set merge.
     */
    public static Type mostGeneralOf(Type a, Type b) {
        if (a instanceof ScalarType) return ScalarType.mostGeneralScalarOutOf(a, b);
        else return SetType.mostGeneralSetOutOf(a, b);
    }

    public static void mustBeCompatible(Type a, Type b) throws ZException {
        a.mustBeCompatibleWith(b);
    }

    /**
     * True when the next token can begin a type declaration.
     */
    public static boolean isAboutToStart() {
        return
                Parser.nextTokenIsOneOf(TokenFor.INTEGER, TokenFor.BOOLEAN, TokenFor.NATURAL, TokenFor.NATURALFROM1,
                        TokenFor.TYPENAME, TokenFor.POWERSET, TokenFor.SEQUENCE, TokenFor.ISEQUENCE,
                        TokenFor.OPENSET, TokenFor.LEFTBRACKET);
    }

    public static void parseDeclarationOfNamedTypeUsing(String name, Dictionary dictionary) throws ZException {
        Parser.reportAnErrorUnless(isAboutToStart(), "This can only be a constant, type or schema");
        Type t = parseDeclarationUsing(dictionary);
        // A basic type is replaced by a fresh BooleanType or by NumberType.copyOf before being
        // stored, so the name is not entered as the shared basic type object itself.
        if (t.isBasic()) {
            if (t instanceof BooleanType) t = new BooleanType();
            else t = NumberType.copyOf(t);
        }
        dictionary.addEntry(name, t);
    }

    public static Type parseDeclarationStartingWithSimpleTypeUsing(Type simple, Dictionary d) throws ZException {
            // For a simple type the caller has already parsed, the remaining levels are applied
            // from the innermost outwards: cross product, then relation, then function arrow.
            return parseDeclarationAfterUsing(parseComplexDeclarationAfterUsing(parseFairlySimpleDeclarationAfterUsing(simple, d), d), d);

    }

    public static Type parseDeclarationUsing(Dictionary d) throws ZException {
        return parseDeclarationAfterUsing(parseComplexDeclarationUsing(d), d);
    }

    /**
     * The right side of an arrow is parsed as a complex declaration, which takes no arrow of its
     * own, so only one arrow is consumed at this level.
     */
    private static Type parseDeclarationAfterUsing(Type start, Dictionary d) throws ZException {
        if (Parser.nextTokenIsOneOf(FunctionType.TOKENS))
            return FunctionType.of(start, Parser.acceptedToken(), parseComplexDeclarationUsing(d));
        else return start;
    }

    private static Type parseComplexDeclarationUsing(Dictionary d) throws ZException {
        return parseComplexDeclarationAfterUsing(parseFairlySimpleDeclarationUsing(d), d);
    }

    /**
     * The right side of a relation is a fairly simple declaration, so a relation may hold cross
     * products but no further relation at this level.
     */
    private static Type parseComplexDeclarationAfterUsing(Type start, Dictionary d) throws ZException {
        if (Parser.acceptedTokenWas(TokenFor.RELATIONWITH))
            return RelationType.of(start, parseFairlySimpleDeclarationUsing(d));
        else return start;
    }

    private static Type parseFairlySimpleDeclarationUsing(Dictionary d) throws ZException {
        return parseFairlySimpleDeclarationAfterUsing(parseSimpleDeclarationUsing(d), d);
    }

    private static Type parseFairlySimpleDeclarationAfterUsing(Type start, Dictionary d) throws ZException {
        if (Parser.acceptedTokenWas(TokenFor.CROSS)) return TupleType.parseAfterUsing(start, d);
        else return start;
    }

    protected static Type parseSimpleDeclarationUsing(Dictionary dictionary) throws ZException {
        // A leading FINITESET token is dropped and whatever follows is parsed as usual.
        if (Parser.nextTokenIs(TokenFor.FINITESET)) Parser.acceptToken();
        if (Parser.nextTokenIsOneOf(TokenFor.INTEGER, TokenFor.NATURAL, TokenFor.NATURALFROM1))
            return NumberType.parseADeclaration();

        dictionary.checkNextWord();
        if (Parser.nextTokenIs(TokenFor.TYPENAME)) {
            Type t = (Type) dictionary.entryForAcceptedWord();
            // A name bound to the recursive-definition marker of a free type is reported as an
            // error.
            Parser.reportAnEarlierErrorIf(t == FreeType.RECURSIVE_DEFINITION, "SAL can't cope with recursive definitions in Free Types");
            return t;
        }
        // A number or a constant name at this point can only begin a subrange.
        if (Parser.nextTokenIsOneOf(TokenFor.SOMENUMBER, TokenFor.CONSTANTNAME)) {
            return NumberType.parseSubrangeUsing(dictionary);
        }
        Type t;
        switch (Parser.acceptedToken()) {
            case BOOLEAN:
                return BooleanType.PURE;

            case POWERSET:
                t = parseFairlySimpleDeclarationUsing(dictionary);
                // A power set of a pair type becomes a set of pairs rather than a plain set.
                if (t instanceof PairType) return SetOfPairsType.of(t);
                return SetType.of(t);

            case SEQUENCE:
            case ISEQUENCE:
                Parser.reportAVersionProblem("sequences but an unreleased version does so email in your Z and we will try to translate it");
                // falls through to the literal set parse
            case OPENSET:
                return LiteralSetType.parseDeclarationAfterOpeningBracketUsing(dictionary);

            case LEFTBRACKET:
                // A bracketed type may be a full declaration, arrows included.
                t = parseDeclarationUsing(dictionary);
                Parser.accept(TokenFor.RIGHTBRACKET);
                return t;
        }
        // Any other token is reported as an error and null is returned.
        Parser.reportAnError("This should be a type");
        return null;

    }
    /* --------------------------- Language handling --------------------------------------------------------------*/


    private enum Used {IN_ZED, IN_SAL, IN_SAL_WITH_DECLARATION}

    /**
     * Usage is meaningful only together with currentSpec; the query methods check both.
     */
    private Used usage = Used.IN_ZED;
    private Specification currentSpec = null;

    /**
     * Starting a different specification forgets any usage recorded for the previous one.
     */
    private void updateCurrentSpec(Specification s) {
        usage = Used.IN_ZED;
        currentSpec = s;
    }

    protected void usedInZed() {
        usage = Used.IN_ZED;
        // Keeps the pure and bottomed versions in step when the type returns to Z-only use.
        if (theAlternativeVersion != null) theAlternativeVersion.usage = Used.IN_ZED;
    }

    public boolean willBeDeclaredInSALVersionOf(Specification s) {
        return currentSpec == s && usage == Used.IN_SAL_WITH_DECLARATION;
    }

    public boolean willBeUsedInSAL(Specification s) {
        return currentSpec == s && (usage == Used.IN_SAL || usage == Used.IN_SAL_WITH_DECLARATION);
    }

     /**
      * Use never downgrades a type already marked for declaration.
      */
     public void markAsToBeUsedInSALVersionOf(Specification s) {
         if (currentSpec != s) updateCurrentSpec(s);
         if (usage != Used.IN_SAL_WITH_DECLARATION) usage = Used.IN_SAL;
    }

    private Constant theBottomValue = null;

    /**
     * The bottomed version of a pair is recognised by holding a bottom constant.
     */
    protected boolean isTheBottomedVersion() { return theBottomValue != null; }

    Constant bottomConstant() { assert isTheBottomedVersion(); return theBottomValue; }

    void setBottomConstant(Constant bv) { assert theBottomValue == null && bv != null; theBottomValue = bv; }

    public void clearBottomConstant() { theBottomValue = null; }

    private Type theAlternativeVersion = null;

    protected Type thePureVersion() {
        if ( !isTheBottomedVersion()) return this;
        assert theAlternativeVersion != null;
        return theAlternativeVersion;
    }

    protected Type theBottomedVersion() {
        if (isTheBottomedVersion()) return this;
        assert theAlternativeVersion != null;
        return theAlternativeVersion;
    }

    protected boolean aBottomedVersionExists() {
        if (isTheBottomedVersion()) return true;
        return theAlternativeVersion != null;
    }

    protected boolean aPureVersionExists() {
        if ( !isTheBottomedVersion()) return true;
        return theAlternativeVersion != null;
    }

    /**
     * Links both directions, so either version can reach the other.
     */
    protected void setBottomedVersion(Type theBottom) {
        assert ! aBottomedVersionExists();
        theBottom.theAlternativeVersion = this;
        theAlternativeVersion = theBottom;
    }

    /**
     * Unlinks both directions and removes the bottom constant from the bottomed side, leaving two
     * unrelated pure types.
     */
    protected void clearAlternativeVersion() {
        if (theAlternativeVersion == null) return;
        theBottomedVersion().clearBottomConstant();
        theAlternativeVersion.theAlternativeVersion = null;
        theAlternativeVersion = null;
    }

    protected int bottomCount() {
        return isTheBottomedVersion()? 1: 0;
    }

    /**
     * Creates the bottomed version on first request, then returns it.
     */
    protected Type withBottom() {
        if ( !aBottomedVersionExists()) makeBottomedVersion();
        return theBottomedVersion();
    }

    protected abstract void makeBottomedVersion();

    /* --------------------- used to explore the type of expressions and predicates ---------------------------*/

    public boolean isBasic() { return false; }

    public boolean isFunction() { return this instanceof FunctionType || this == SetType.EMPTY_SET; }

    public boolean isRelation() { return this instanceof RelationType || this == SetType.EMPTY_SET; }

    protected boolean isCannonical() {
        return ! (this instanceof FreeType ||
                  this instanceof GivenType
        );
    }

    /**
     * Set types are never countable; every other type is treated as a ScalarType and reads its
     * flag.
     */
    public boolean isCountable() {
        if (this instanceof SetType) return false;
        return ((ScalarType) this).countable;
    }

    public void mustBeCompatibleWith(Type t) throws ZException {
        if (isCompatibleWith(t)) return;
        // The error message names whichever of the two types have identifiers.
        if (hasIdentifier())
            if (t.hasIdentifier()) Parser.reportAnEarlierError(identifier() + " is not compatible with " + t.identifier());
            else Parser.reportAnEarlierError(identifier() + " is not compatible with the other Type");
        else
            if (t.hasIdentifier()) Parser.reportAnEarlierError(t.identifier() + " is not compatible with the other Type");
            else Parser.reportAnEarlierError("The types are not compatible");
    }

    public abstract boolean isCompatibleWith(Type t);
    /*
    Types are compatible if any allowed value of one could include any value of the other.
     */

    public abstract boolean isWithin(Type t);
    /*
    true if I am a more specific (i.e. narrower) version of t.
    For tuples, its within for the components
     */

    public boolean isSameAs(Type t) { return this == t; }

    /**
     * Repeated calls for the same specification register the type with it only once.
     */
    public void mustBeDeclaredInSALVersionOf(Specification s) {
        if (willBeDeclaredInSALVersionOf(s)) return;
        if (currentSpec != s) updateCurrentSpec(s);
        usage = Used.IN_SAL_WITH_DECLARATION;
        s.declarationsInSALMustInclude(this);
    }

    public abstract void willBeUsedInSALVersionOf(Specification s) ;

    protected void mustHaveIdentifierInSAL() {
        // An artificial identifier is assigned only when no identifier exists yet.
        if ( ! hasIdentifier()) setIdentifier(artificialIdentifier());
    }

    protected String artificialIdentifier() {
        assert false : "***Morgan has forgotten " + getClass();
        return null;
    }

    abstract Constant arbitraryValue();

    abstract PredicateTree checkOnVariable(Variable v) throws SALException;

    public void convertToSAL(Specification s) throws SALException {
        /*
        deliberately nothing
         */
    }

    /* ----------------------------------Used in generating the translation ---------------------------------------*/

    public void outputDeclarationAsSAL()  throws SALException {
        // Z-only types produce no output; the others write "name : TYPE = definition;" followed by
        // a blank line.
        if (usage == Used.IN_ZED) return;
        outputIdentifierInSAL();
        Generator.SALSymbolFor.COLON.output();
        Generator.outputWord("TYPE");
        Generator.SALSymbolFor.EQUALS.output();
        outputDefinitionAsSAL();
        Generator.SALSymbolFor.SEMICOLON.output();
        Generator.outputNewLineInSAL(); Generator.outputNewLineInSAL();
    }

    @Override
    abstract void outputDefinitionAsSAL() throws SALException;

    public void outputPureDefinitionAsSAL() throws SALException {
        // Requires a pure type whose bottomed version exists; writes a set comprehension over the
        // bottomed type using local name g, keeping every value not equal to the bottom constant.
        assert ! isTheBottomedVersion() && aBottomedVersionExists();
        Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
        final String LOCAL_NAME = "g";
        Generator.outputWord(LOCAL_NAME);
        Generator.SALSymbolFor.COLON.output();
        theBottomedVersion().outputUseAsSAL();
        Generator.SALSymbolFor.BAR.output();
        Generator.outputWord(LOCAL_NAME);
        Generator.SALSymbolFor.NEQ.output();
        theBottomedVersion().bottomConstant().outputUseAsSAL();
        Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
    }

}
