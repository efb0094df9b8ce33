package ralrelor;

/**
 * An expression with a single operand.
 */
abstract class Monadic extends Expression {

   /**
    * The result of the replacement is kept, because it may be a different expression.
    */
   Expression replaceVariable (Variable oldOne, Expression newOne) {
      argument = argument.replaceVariable(oldOne, newOne);
      return this;
   }

   void createEssentialDeclarations (Specification specification)
           throws SALException {
      
      argument.createEssentialDeclarations(specification);
   }

   /**
    * Outputs a SAL call to the given context function using the type of the
    * argument, followed by the SAL expression for the argument.
    */
   void outputContextCallWithArgument (ContextFunction context)
           throws SALException {

      context.outputCallInSALFor(argument.type());
         outputArgumentInSAL();
   }
   
   /**
    * Closes the bracket opened by the preceding context call.
    */
   void outputArgumentInSAL () throws SALException {
      
      argument.outputInSAL();
      Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
   }
   
   protected Expression argument;
}
