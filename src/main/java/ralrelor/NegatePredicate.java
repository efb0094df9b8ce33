/*
 * Represents the negation of a single Z predicate, parsed after the ISNT token. Simplification
 * either pushes the negation into the operand or folds it away, and the result is output in SAL
 * behind NOT.
 */
package ralrelor;

/**
 * Z predicates that state the negation of a single predicand.
 */
class NegatePredicate extends PredicateTree {
    
   /**
    * The ISNT token is consumed here when present; otherwise parsing moves on to set comparisons.
    */
   protected static PredicateTree parseIfAppliedUsing (Dictionary dictionary)
           throws ZException {

      if (Parser.acceptedTokenWas(TokenFor.ISNT))
         return parseStartingWithIsntUsing(dictionary);
      else return SetComparisonPredicate.parseIfAppliedUsing(dictionary);
   }

   protected static PredicateTree parseStartingWithIsntUsing (Dictionary dictionary)
           throws ZException {

      // The operand is parsed as an expression and then turned into a predicate.
      return new NegatePredicate(SimplePredicate.from
                (Expression.parseUsing(dictionary)));
   }

   protected NegatePredicate (PredicateTree predicate) {

      argument = predicate;
   }

   @Override
   PredicateTree copied() {
      
      return new NegatePredicate(argument.copied());
   }
   
   protected PredicateTree negated() {
    
      // Double negation gives back the operand itself, not a copy.
      return argument;
   }

   PredicateTree simplified (boolean restrictingGlobals) throws SALException {

      // With restrictingGlobals set, the negation is pushed inside the operand first, so that a
      // membership can, for example, record a cantBe restriction on a global.
      if (restrictingGlobals)
         return argument.negated().simplified(restrictingGlobals);
      else {
         argument = argument.simplified(restrictingGlobals);
         // Without that flag, the operand is simplified and then not not p reduces to p, while not
         // true and not false fold to constants.
         if (argument instanceof NegatePredicate)
            return ((NegatePredicate) argument).argument;
         else if (argument == WHICH_IS_TRUE)
            return WHICH_IS_FALSE;
         else if (argument == WHICH_IS_FALSE)
            return WHICH_IS_TRUE;
         else return this;
      }
   }
   
   void replaceVariable (Variable oldOne, Expression newOne) {

      argument.replaceVariable(oldOne, newOne);
   }
   
   void createEssentialDeclarations (Specification specification)
           throws SALException {
      
      argument.createEssentialDeclarations(specification);
   }

   void outputInSAL() throws SALException {

      outputOperatorInSAL();

      if (argument instanceof ComparisonPredicate)
         // brackets so that the negation covers the whole comparison
         argument.outputInSALSurroundedByBrackets();
      else argument.outputInSAL();
   }

   /**
    * Also used by MembershipPredicate to write a negative membership.
    */
   static void outputOperatorInSAL() throws SALException {

      Generator.outputWord("NOT");
   }
   
   private PredicateTree argument;
}
