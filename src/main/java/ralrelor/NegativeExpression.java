/*
 * Models unary minus on an integer expression. The negation swaps and negates the operand's
 * bounds, double minus cancels, constants fold during simplification, and SAL output keeps the
 * minus over the whole operand.
 */
package ralrelor;

/**
 * An occurrence of a value of type <code>&#8484;</code> preceded by a minus
 * sign (which may be applied directly to a negative value).
 */
class NegativeExpression extends Monadic
              implements NumericInterface {
    
   static NegativeExpression of (Expression expression) {

      return new NegativeExpression(expression);
   }
   
   /**
    * Consumes the minus sign and parses the prefix expression that follows it, which must be
    * integer-compatible.
    */
   static Expression parseOneUsing (Dictionary dictionary)
           throws ZException {

      Parser.accept(TokenFor.MINUS);
      Expression expression = parsePrefixIfAppliedUsing(dictionary);
      expression.type().mustBeCompatibleWith(NumberType.INTEGER);

      return new NegativeExpression(expression);
   }

   public NumberType number () {

      return (NumberType) type();
   }

   public NumericConstant lowerBound () {

      return NumericConstant.of(lowestInteger());
   }

   public NumericConstant upperBound () {

      return NumericConstant.of(highestInteger());
   }

   /**
    * The range flips, so an operand in 2..5 gives -5..-2; the operand must implement
    * NumericInterface.
    */
   public int lowestInteger () {

      return - ((NumericInterface) argument).highestInteger();
   }

   public int highestInteger () {

      return - ((NumericInterface) argument).lowestInteger();
   }

   NegativeExpression (Expression operand) {

      argument = operand;
      // The type is always plain INTEGER, whatever the operand's range.
      assignType(NumberType.INTEGER);
   }

   Expression simplified ()
           throws SALException {

      argument = argument.simplified();

      // Double negation, - - e, reduces to e.
      if (argument instanceof NegativeExpression)
         return ((NegativeExpression) argument).argument;

      else if (argument instanceof ArithmeticExpression)
         return ArithmeticExpression.negativeVersionOf(argument).simplified();

      else if (! (argument instanceof ConstantExpression))
         return this;

      else return ConstantExpression.of(- NumericConstant.from(argument).value());
   }
   
   @Override
   NegativeExpression copied() {
      
      return new NegativeExpression(argument.copied());
   }

   void outputInSAL () throws SALException {
      
      Generator.SALSymbolFor.MINUS.output();

      // Brackets keep the minus over the whole arithmetic: -(a + b) rather than -a + b.
      if (argument instanceof ArithmeticExpression) {
         Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
         argument.outputInSAL();
         Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
      }
      else argument.outputInSAL();
   }
}
