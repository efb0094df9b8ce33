package ralrelor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class for modelling variables. 
 * <P>
 * A variable can be either a global variable or a local variable, modelled by
 * subclasses of this base class.
 */
public abstract class Variable extends SyntacticElement   {
   
   /**
    * True if the variable named by the next word is still in scope.
    */
  private static boolean nextVariableIsInScopeUsing(Dictionary d) throws ZException {
      // The cast relies on the dictionary entry for a VARIABLE token being a Variable.
      assert Parser.nextTokenIs(TokenFor.VARIABLE);
      Variable v = (Variable) d.entryFor(Parser.nextWord());
      return v.inScope;
  }   
   
  /**
   * Returns the variable named by the next word, reporting an error if it is out of scope.
   */
    public static Variable parseApplicationUsing(Dictionary d) throws ZException {
        assert Parser.nextTokenIs(TokenFor.VARIABLE);
        // Using a variable whose scope has ended is reported as an error here.
        Parser.reportAnErrorUnless(nextVariableIsInScopeUsing(d),"This variable is out of scope");
        return (Variable) d.entryForAcceptedWord();
    } 
  
    /**
     * True if the next word is a new word or a variable that is out of scope.
     */
    public static boolean declarationIsAboutToStartUsing(Dictionary d) throws ZException {
        // The next word must be checked against the dictionary before its token kind is tested.
        d.checkNextWord();
        // A name whose variable is out of scope may be declared again, and so may a new word.
        return Parser.nextTokenIs(TokenFor.NEWWORD)
                    || Parser.nextTokenIs(TokenFor.VARIABLE) && ! nextVariableIsInScopeUsing(d);
     }
    
    /**
     * Returns the names in a list of new variables ending in a colon, with suffixes allowed.
     * <P>
     * Each name must be distinct; repeats are reported.
     */
    public static Set<String> parseListOfNewOnesUsing(Dictionary d) throws ZException {
        return parseListOfNewVariablesUsing(d,Suffix.ALLOWED);
    }
    
    /**
     * Returns the names in a list of new variables ending in a colon, with suffixes forbidden.
     * <P>
     * Each name must be distinct; repeats are reported.
     */
    public static Set<String> parseListOfNewOnesWithNoSuffixUsing(Dictionary d) throws ZException {
        return parseListOfNewVariablesUsing(d,Suffix.FORBIDDEN);
    }
    
    private enum Suffix { ALLOWED, FORBIDDEN };
    
    private static Set<String> parseListOfNewVariablesUsing(Dictionary d , Suffix suffix) throws ZException {
        // LinkedHashSet keeps the declaration order, so "x, y : T" returns x then y.
        Set<String> namesOfVariables = new LinkedHashSet<String>();
        do 
            { d.checkNextWord();
              Parser.reportAnErrorUnless(
                      Parser.nextTokenIsOneOf(TokenFor.NEWWORD,TokenFor.VARIABLE),
                      "A new variable was expected here");
              if (suffix == Suffix.FORBIDDEN) Parser.reportAnErrorUnless(Parser.nextTokenHasNoSuffix(),
                      "Variables with a suffix are not allowed here");
              // A name that is still in scope cannot be redeclared. Globals and locals get
              // different messages.
              if (Parser.nextTokenIs(TokenFor.VARIABLE) && nextVariableIsInScopeUsing(d)) {
                  if (d.entryForAcceptedWord() instanceof GlobalVariable)
                      Parser.reportAnError("Redeclaring this sort of variables is such a bad idea I won't translate it");
                   else Parser.reportAnError("This variable has been used twice");
              } 
              String word = Parser.nextWord();
              // Repeats within this list are checked before the word is accepted, e.g. "x, x :" is
              // reported.
              if (namesOfVariables.contains(word)) Parser.reportAnError("This variable has been used before in this list");
              Parser.acceptToken();
              namesOfVariables.add(word);
              // Each name must be followed by a comma, which continues the loop, or a colon, which
              // ends the list.
              Parser.nextTokenMustBeOneOf(TokenFor.COMMA,TokenFor.COLON);
            } while (Parser.acceptedTokenWas(TokenFor.COMMA));
        Parser.accept(TokenFor.COLON);
        return namesOfVariables; 
   } 
    
    /**
     * The role of the Variable.
     */
    protected enum UsedFor {
        INPUT, OUTPUT, LOCAL, LOCAL_AFTER_OPERATION;
        /**
         * Maps the Z decoration to a role: '!' gives OUTPUT, '?' gives INPUT, a prime gives
         * LOCAL_AFTER_OPERATION, and anything else gives LOCAL.
         */
        static UsedFor sortWithSuffixInZed(char suffix) {
            switch (suffix) {
                case '!' : return OUTPUT;
                case '?' : return INPUT;
                case '\'' : return LOCAL_AFTER_OPERATION;
                default : return LOCAL;
            }
        }
        public void outputAsSAL() throws SALException {
            // The enum constant's name itself is written as the SAL keyword.
            Generator.outputWord(name());
        }
    };
    
    /**
     * The role of the Variable.
     */
    private UsedFor sortOfVariable = UsedFor.LOCAL;
    
    /**
     * Sets the sort of Variable to be the parameter <B>s</B>
     */
    protected void setSortOfVariableToBe(UsedFor s) {
        sortOfVariable = s;
    }
    
    /**
     * True if the sort of Variable is <B>s</B>
     */
    protected boolean variableIs(UsedFor s) {
        return sortOfVariable == s;
    }
    
    /**
     * True while this variable is in scope
     */
    private boolean inScope = true;
    
    /**
     * Sets this variable as leaving scope
     */
    public void setAsOutOfScope() {  
        inScope= false;
    }
    
    /**
     * Sets this variable as (re)entering scope
     */
    public void setAsInScope() {
         inScope = true;
    } 
    
    /** The type of this variable */
    private Type type;
    
    /** Returns this.type */
    public Type type() {
        return type;
    }
    
    /** Sets the type fiels this.type */
    protected void setType(Type t) {
        type = t;
    }
    
    /**
     * Outputs a declaration of this variable in SAL with its role and type;
     * variables after an operation are not declared
     */
    @Override public void outputDeclarationAsSAL() throws SALException {
         // After-operation (primed) variables get no declaration line of their own.
         if (variableIs(UsedFor.LOCAL_AFTER_OPERATION)) return;
         sortOfVariable.outputAsSAL();
         // The prime is dropped, so "x'" is declared as "x".
         outputIdentifierWithoutPrime();
         Generator.output(Generator.SALSymbolFor.COLON);
         type.outputUseAsSAL(); 
         Generator.outputNewLineInSAL();
    }
    
    /**
     * Not used - variables do not have definitions.
     */
     @Override public void outputDefinitionAsSAL() throws SALException { assert false; }
    
    /**
     * Outputs a reference to this variable in SAL.
     * <P>
     * If the primes of variables sitting on the ends of identifiers are being surpressed this is removed here 
     */
    @Override public void outputUseAsSAL() throws SALException {
         if (Generator.surpressingPrimes()) {
             outputIdentifierWithoutPrime();
         } else {
             Generator.outputWord(this.identifier());
         }
    }
    
    /**
     * Outputs a reference to the variable in SAL with any final prime omitted.
     */
    private void outputIdentifierWithoutPrime() throws SALException {
        // "x'" is written as "x". An identifier without a final prime is written unchanged.
        if (hasIdentifier() && identifierEndsInPrime()) {
            Generator.outputWord(identifierWithoutLastCharacter());
         } else {
            Generator.outputWord(this.identifier());
         }
    }
    
    /**
     * Outputs an extra constraint that the value of the variable lies within its type,
     * except for input and local variables
     */
    public void outputTypeTestInSAL() throws SALException {
        // Only OUTPUT and LOCAL_AFTER_OPERATION variables are constrained. The result is "; v IN {
        // x : T | TRUE }", i.e. membership of the whole type T.
        if (variableIs(UsedFor.INPUT) || variableIs(UsedFor.LOCAL)) return;
        Generator.SALSymbolFor.SEMICOLON.outputAsLineBreakIfNecessary();
        this.outputUseAsSAL();
        Generator.outputWord("IN");
        Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
        Generator.outputWord("x");
        Generator.SALSymbolFor.COLON.output();
        this.type().outputUseAsSAL();
        Generator.SALSymbolFor.BAR.output();
        Generator.outputWord("TRUE");
        Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
    }
    
}
