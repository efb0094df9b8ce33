/*
 * Gives a relation-valued expression's type, its pair type and its two sides.
 */
package ralrelor;

interface RelationInterface {
	
	RelationType relation();
	PairType memberPair();
	Type left();
	Type right();
	
}
