/*
 * Abstract predicate over a single argument expression; simplification returns the predicate
 * unchanged, and it adds no declarations to a specification.
 */
package ralrelor;

abstract class SystemPredicate extends PredicateTree
{

    Expression argument;

  PredicateTree copied() { assert (false); return null; }
  protected PredicateTree negated() { assert (false); return null; }
  PredicateTree simplified( boolean restrictingGlobals ) { return this; }
  void replaceVariable( Variable oldOne , Expression newOne ) { assert (false); }

  void createEssentialDeclarations( Specification s ) { }

}
