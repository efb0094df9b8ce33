/*
 * Turns each set, relation, function and sequence operation into the start of a call on a SAL
 * context. Each constant picks a Context subclass for the argument type, has that context output
 * its name and type parameters, then outputs the SAL function name. Operations taking arguments
 * are followed by an opening round bracket, so the caller must output the arguments and close the
 * bracket; EMPTY, FULL, SET and SEQUENCE name a value and get no bracket. SIZE on a set instead
 * goes through a counter context declared separately.
 */
package ralrelor;

public enum ContextFunction {

    APPEND {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Always the sequence context, with the argument type passed on as given.
            outputCallTo(new SequenceContext(argType), "append");
        }

    },

    COMPOSE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // The argument must be a PairType or the cast fails; only when both operands are
            // function types is the funcompose context used, so a function with a relation, or two
            // relations, goes to relcompose.
            PairType operands = (PairType)argType;
            if (operands.left() instanceof FunctionType
                    && operands.right() instanceof FunctionType)
                outputCallTo(new FunComposeContext(argType), "compose");
            else
                outputCallTo(new RelComposeContext(argType), "compose");
        }

    },

    CONCAT {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SequenceContext(argType), "concat");
        }

    },

    CONTAINS {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // The context is chosen without a relation case, so anything that is neither a
            // sequence nor a function is handled by the set context.
            outputCallTo(contextNotRelationFor(argType), "contains?");
        }

    },

    DIFFERENCE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SetContext(argType), "difference");
        }

    },
    
    DOMAIN {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Chosen by the kind of argument type, from sequence through function and relation
            // down to set.
            outputCallTo(contextFor(argType), "domain");
        }

   },

    DOMRES {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "domainRestrict");
        }

    },

    DOMSUB {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "domainSubtract");
        }

    },

    EMPTY {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // A parameterless call: the empty value of the chosen context is named with no bracket
            // after it.
            outputParameterlessCallTo(contextNotRelationFor(argType), "empty");
        }

    },

    FILTER {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SequenceContext(argType), "filter");
        }

    },

    FRONT {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SequenceContext(argType), "front");
        }

    },

    FULL {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Like EMPTY, names the full set of the set context with no bracket.
            outputParameterlessCallTo(new SetContext(argType), "full");
        }

    },

    HEAD {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SequenceContext(argType), "head");
        }

    },

    IDENTITY {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // A function type gets the funidentity context; every other type gets relidentity.
            if (argType instanceof FunctionType)
                outputCallTo(new FunIdentityContext(argType), "identity");
            else
                outputCallTo(new RelIdentityContext(argType), "identity");
        }

    },

    IMAGE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "image");
        }

    },

    INSERT {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextNotRelationFor(argType), "insert");
        }

    },

    INTERSECTION {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SetContext(argType), "intersection");
        }

    },

    INVERSE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "inverse");
        }

    },

    ISBIJECTIVE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Bijectivity is tested in the function context, as are the partial and total tests
            // below.
            outputCallTo(new FunctionContext(argType), "bijective?");
        }

    },

    ISINJECTIVE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Resolved in the sequence context, not the function context used by the other
            // injectivity tests.
            outputCallTo(new SequenceContext(argType), "injective?");
        }

    },

    ISPARTIAL {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new FunctionContext(argType), "partial?");
        }

    },

    ISPARTIALINJ {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new FunctionContext(argType), "partialInjective?");
        }

    },

    ISPARTIALSURJ {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new FunctionContext(argType), "partialSurjective?");
        }

    },

    ISPROPERSUBSET {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SetContext(argType), "properSubset?");
        }

    },

    ISSUBSET {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SetContext(argType), "subset?");
        }

    },

    ISTOTAL {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new FunctionContext(argType), "total?");
        }

    },

    ISTOTALINJ {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new FunctionContext(argType), "totalInjective?");
        }

    },

    ISTOTALSURJ {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new FunctionContext(argType), "totalSurjective?");
        }

    },

    ISVALID {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // ISVALID and VALID produce the same call, valid? in the sequence context.
            outputCallTo(new SequenceContext(argType), "valid?");
        }

    },

    LAST {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SequenceContext(argType), "last");
        }

    },

    OVERRIDE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "override");
        }

    },

    RANGE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "range");
        }

    },

    RANRES {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "rangeRestrict");
        }

    },

    RANSUB {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextFor(argType), "rangeSubtract");
        }

    },

    REFLEXIVETRANSCLOSURE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Reflexive transitive closure and plain transitive closure share the relclosure
            // context and differ only in the function name.
            outputCallTo(new RelClosureContext(argType),
                    "reflexiveTransitiveClosure");
        }

    },

    REMOVE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextNotRelationFor(argType), "remove");
        }

    },

    SET {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Names the Set type of the set context, with no bracket, in the same way as SEQUENCE
            // names the sequence type.
            outputParameterlessCallTo(new SetContext(argType), "Set");
        }

    },

    SETMAX {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // SETMAX and SETMIN both use the setmax context and differ only in the function name
            // output.
            outputCallTo(new SetMaxContext(argType), "setmax?");
        }

    },

    SETMIN {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SetMaxContext(argType), "setmin?");
        }

    },

    SEQUENCE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputParameterlessCallTo(new SequenceContext(argType), "Sequence");
        }

    },

    SINGLETON {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(contextNotRelationFor(argType), "singleton");
        }

    },

    SIZE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            // Sequences keep their own size? function; any other argument must be a SetType or the
            // cast below fails.
            if (argType instanceof SequenceType)
                outputCallTo(new SequenceContext(argType), "size?");
            else {
                // Sets are counted through the counter context declared
                // for their member type
                Type m = ((SetType)argType).memberType();
                // The call goes to the context named by ArtificialIdentifier from the member
                // type's identifier and counter, which must match a declaration made by
                // CountContext.outputDeclarationsInSAL; no Context object is made here, so that
                // declaration is what records the counting context as used.
                Generator.outputWord(
                        ArtificialIdentifier.whichConcatenates(
                                m.identifier(), "counter"));
                Generator.SALSymbolFor.EXCALMATION.output();
                Generator.outputWord("size?");
                // Opened with no space before it, in the same way as outputCallTo does for other
                // calls.
                Generator.SALSymbolFor.ROUNDBRACKETS.outputOpeningWithNoSpaceBefore();
            }
        }

    },

    TAIL {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SequenceContext(argType), "tail");
        }

    },

    TRANSCLOSURE {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new RelClosureContext(argType), "transitiveClosure");
        }

    },

    UNION {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SetContext(argType), "union");
        }

    },

    VALID {

        @Override
        void outputCallInSALFor(Type argType) throws SALException {
            outputCallTo(new SequenceContext(argType), "valid?");
        }

    };

    abstract void outputCallInSALFor(
            Type argumentType) throws SALException;

    /**
     * The order is fixed: context name and parameters, then function name, then the opening
     * bracket; arguments and the closing bracket are left to the caller.
     */
    private static void outputCallTo(
            Context context, String functionName) throws SALException {
        context.outputStartOfCallInSAL();
        Generator.outputWord(functionName);
        Generator.SALSymbolFor.ROUNDBRACKETS.outputOpeningWithNoSpaceBefore();
    }

    /**
     * Same as outputCallTo but without the bracket, for operations that name a value rather than
     * apply a function.
     */
    private static void outputParameterlessCallTo(
            Context context, String functionName) throws SALException {
        context.outputStartOfCallInSAL();
        Generator.outputWord(functionName);
    }

    /**
     * Tested in this order, so the first matching kind wins; a type that is none of the first
     * three gets the set context.
     */
    private static Context contextFor(Type actualArgument) {
        if (actualArgument instanceof SequenceType)
            return new SequenceContext(actualArgument);
        if (actualArgument instanceof FunctionType)
            return new FunctionContext(actualArgument);
        if (actualArgument instanceof RelationType)
            return new RelationContext(actualArgument);
        return new SetContext(actualArgument);
    }

    /**
     * Same order as contextFor but with no relation case, so relation types fall through to the
     * set context.
     */
    private static Context contextNotRelationFor(Type actualArgument) {
        if (actualArgument instanceof SequenceType)
            return new SequenceContext(actualArgument);
        if (actualArgument instanceof FunctionType)
            return new FunctionContext(actualArgument);
        return new SetContext(actualArgument);
    }

}
