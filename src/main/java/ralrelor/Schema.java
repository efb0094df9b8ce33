package ralrelor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Any Z schema. 
 * 
 * A schema contains a predicate
 * list (possibly <CODE>true</CODE>)
 * 
 */

public abstract class Schema extends SyntacticElement {           
    
    // Schema name
    
    
    
    protected static Schema parseSchemaNameUsing(Dictionary dictionary) throws ZException {
        // The dictionary looks at the next word first; the cast below relies on the accepted
        // word's entry being a Schema.
        dictionary.checkNextWord();
        Parser.nextTokenMustBe(TokenFor.SCHEMANAME);
        return (Schema) dictionary.entryForAcceptedWord();
    }
    
    public static String parseNewNameUsing(Dictionary dictionary) throws ZException {
        Parser.accept(TokenFor.LEFTCURLYBRACKET);
        dictionary.checkNextWord();
        // A word already known as a schema name is rejected: a new schema needs a new word or
        // Delta.
        if (Parser.nextTokenIs(TokenFor.SCHEMANAME))
            Parser.reportAnError("Schemas can only be called by unique names "
                    + "or \\Delta and the name of the state schema");
        Parser.nextTokenMustBeOneOf(TokenFor.DELTA, TokenFor.NEWWORD);
        String name = null;
        // A Delta name is built from "Delta" and the state schema's identifier, so only one such
        // schema can exist per dictionary.
        if (Parser.acceptedTokenWas(TokenFor.DELTA)) {
            StateSchema s = StateSchema.parseNameUsing(dictionary);
            name = ArtificialIdentifier.whichConcatenates("Delta", s.identifier());
            Parser.reportAnErrorIf(dictionary.containsAReferenceTo(name), 
                                                            "You can only have one schema called "+name);
        }
        else {
            name = Parser.acceptedWord();
            // After the name comes either a subscript in its own braces or the brace that closes
            // the whole name.
            Parser.nextTokenMustBeOneOf(TokenFor.LEFTCURLYBRACKET, TokenFor.RIGHTCURLYBRACKET);
            if (Parser.acceptedTokenWas(TokenFor.LEFTCURLYBRACKET)) {
                Parser.reportAnErrorUnless(Parser.nextTokenIsOneOf(TokenFor.AWORD,TokenFor.SOMENUMBER,TokenFor.DELTA),
                        "You can only use a variable or number here");
                String subscript;
                switch (Parser.nextToken()) {
                    case AWORD:
                        subscript = Parser.acceptedWord();
                        break;
                    case SOMENUMBER:
                        // A numeric subscript may be followed directly by a word, so 2 then a
                        // gives the subscript "2a".
                        subscript = String.valueOf(Parser.nextNumber());
                        Parser.accept(TokenFor.SOMENUMBER);
                        if (Parser.nextTokenIs(TokenFor.AWORD))
                            subscript += Parser.acceptedWord();                            
                        break;
                    case DELTA:
                        subscript = "Delta";
                        Parser.accept(TokenFor.DELTA);
                        break;
                    default:
                        subscript = ""; 
                }    
                // The subscript is joined to the base name, and the uniqueness check is made on
                // the joined name.
                name = ArtificialIdentifier.whichConcatenates(name, subscript);
                Parser.reportAnErrorIf(dictionary.containsAReferenceTo(name), 
                                                            "This schema name has been used twice "); 
                Parser.accept(TokenFor.RIGHTCURLYBRACKET);
            }
        }
        // This closes the brace accepted at the start; the one accepted inside the branch above
        // closes only the subscript.
        Parser.accept(TokenFor.RIGHTCURLYBRACKET);
        return name;
    } 
    
    // Parsing a Schema's predicate
    
    /**
     * @param terminator the token that terminates the predicate list
     * @return TokenFor.BAR if the terminator is TokenFor.ENDSQUARE; otherwise TokenFor.WHERE
     */
    
    protected static TokenFor schemaSeparatorFor(TokenFor terminator) {
        // Square-bracket schema expressions separate declarations from predicate with a bar; all
        // other schemas use where.
        if (terminator == TokenFor.ENDSQUARE)
            return TokenFor.BAR;
        return TokenFor.WHERE;
    }
    
    private PredicateList predicate = new PredicateList();
    
        public boolean hasNoPredicate() {
            // The predicate can be null after setPredicate, so null counts as no predicate, as
            // does true.
            return predicate == null || predicate.isTrue();
        }
    
        public PredicateList predicate() { 
            return predicate;
        }    

        public PredicateTree predicateAsTree() {
            return predicate.toPredicateTree();
        }

        public void outputPredicateAsSAL() throws SALException {
            predicate.outputInSAL();
        }
    
    
    /**
     * Parse the predicate in the implied schema, or the the schema expression. Note that it
     * does not parse schema operators or their names, nor the outer square brackets (where
     * that applies).
     * @param terminator TokenFor.ENDSQUARE if parsing the predicate of a Schema Expression;
     * and TokenFor.ENDCURLY if parsing a named schema or the predicate of an implied schema
     * @param dictionary the dictionary used to resolve names in the predicate
     * @throws ZException 
     */
    
    public void parsePredicateUptoUsing(TokenFor terminator, Dictionary dictionary) 
                                                                            throws ZException {
        // Either the separator or the terminator must come next; the terminator alone leaves the
        // predicate untouched.
        Parser.nextTokenMustBeOneOf(schemaSeparatorFor(terminator), terminator);
        if (Parser.nextTokenIs(terminator))
            return ;
        Parser.accept(schemaSeparatorFor(terminator));
        // The parsed list goes through nowIncludes on the current list, so no predicate is
        // replaced here.
        predicate.nowIncludes(PredicateList.parseUptoUsing(terminator, dictionary));
    }
        
        public void predicateNowIncludes(PredicateTree p) {
            predicate.nowIncludes(p);
        }

        public void predicateNowIncludesPredicateOf(Schema s) {
            predicate.nowIncludes(s.predicate);
        }
    
        /**
         * Set the predicate 
         * @param p the new predicate 
         */
        
        protected void setPredicate(PredicateList p) {
            predicate = p;
        }
        
        protected void setPredicate(PredicateTree p) {
            predicate = PredicateList.singleton(p); 
        }  
        
    /*
     * Variables
     *
     */
        
    // The variables that are declared in the list of declarations
    
    private Set<LocalVariable> variables = new LinkedHashSet<>();
    
    /**
     * This is the schema's own set, not a copy, so callers that change it change the schema.
     */
    Set<LocalVariable> variables() {
        return variables;
    }
    
    boolean hasVariables() {
        return !variables.isEmpty();
    }
    
    /**
     * The set keeps insertion order and ignores a variable that is already present.
     */
    void includesVariables(Set<LocalVariable> extras) {
        variables.addAll(extras);
    }
    
    void includesVariable(LocalVariable extra) {
        variables.add(extra);
    }
    
    @Override
    public void convertToSAL(Specification s) throws SALException {
        // A schema whose predicate is true creates no SAL declarations.
        if (predicate.isTrue())
            return;
        boolean NOT_RESTRICTING_GLOBALS = false;
        predicate.simplified(identifier(), NOT_RESTRICTING_GLOBALS);
        predicate.createEssentialDeclarations(s);
    }
    
    public abstract void outputAsSAL() throws SALException;
    
    @Override
    public void outputDeclarationAsSAL() throws SALException {
    };
        
    @Override
    public void outputDefinitionAsSAL() throws SALException {
    };
    
}
