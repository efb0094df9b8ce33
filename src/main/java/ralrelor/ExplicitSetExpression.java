/*
 * Operations on literal sets: size, singleton access, the bracketed form, and subset tests built
 * as predicates.
 */
package ralrelor;

interface ExplicitSetExpression {

  BracketedExpression asBracketedExpression();

  boolean firstElementOfTuplesIsConstant();

  boolean isSingleton();

  Expression onlyElement();

  int size();

  PredicateTree testIsSubsetOf(Expression other);

  PredicateTree testIsSubsetOfOrEqualTo(Expression other);
}
