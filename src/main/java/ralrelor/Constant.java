package ralrelor;

/**
 * Base for named, boolean, numeric and set constants. The type is set separately through setType
 * and must be set before any SAL output, which reads it.
 */
abstract class Constant extends SyntacticElement {

    // Conversions from expressions that are already known to hold constants.

    static Constant from(Expression e) {
        // Casts without checking, so the caller must already know the expression is a
        // ConstantExpression.
        return ((ConstantExpression)e).constant();
    }

    static Constant fromFirstElementOf(Expression t) {
        // Expects a TupleExpression with at least one element, the first being a
        // ConstantExpression.
        return from(((TupleExpression)t).elements[0]);
    }

    // Whether the next token could begin a constant, either a named,
    // boolean or numeric constant or something that starts a type.

    static boolean isAboutToStart() {
        return Parser.nextTokenIsOneOf(
                TokenFor.CONSTANTNAME, TokenFor.TRUEVALUE, TokenFor.FALSEVALUE,
                TokenFor.SOMENUMBER) || Type.isAboutToStart();
    }

    static Constant parseUsing(
            Dictionary dictionary) throws ZException {
        dictionary.checkNextWord();
        Parser.reportAnErrorUnless(
                isAboutToStart(), "This should have been a constant");
        switch (Parser.nextToken()) {
            case CONSTANTNAME:
                return (Constant)dictionary.entryForAcceptedWord();
            case TRUEVALUE:
            case FALSEVALUE:
                return BooleanConstant.parse();
            case SOMENUMBER:
                return NumericConstant.parse();
            default:
                // Any other token that passed isAboutToStart starts a type, so it is parsed as a
                // set constant.
                return SetConstant.parseUsing(dictionary);
        }
    }

    Constant() {
        super();
    }

    abstract boolean isEqualTo(Constant constant);

    int integerValue() {
        // Constant is not a NumericConstant or is not a number,
        // Whatever called this method will just have to do
        // without an answer
        assert false; return 0;
    }

    int size() {
        // Constant is not a set so does not have a size
        // Whatever called this method will just have to do
        // without an answer
        assert false; return 0;
    }

    Type type() {
        return type;
    }

    void setType(Type type) {
        this.type = type;
    }

    @Override
    void convertToSAL(Specification specification)
            throws SALException {
        type().willBeUsedInSALVersionOf(specification);
    }

    @Override
    void outputDeclarationAsSAL() throws SALException {
        // Writes "name : type = definition ;" followed by a blank line.
        outputIdentifierInSAL();
        Generator.SALSymbolFor.COLON.output();
        type().outputUseAsSAL();
        Generator.SALSymbolFor.EQUALS.output();
        outputDefinitionAsSAL();
        Generator.SALSymbolFor.SEMICOLON.output();
        Generator.outputNewLineInSAL();
        Generator.outputBlankLineInSAL();
    }

    @Override
    abstract void outputDefinitionAsSAL() throws SALException;

    private Type type;

}
