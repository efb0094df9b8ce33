/*
 * Gives access to a set-valued item's SetType and its member type.
 */
package ralrelor;

interface SetInterface {
	
	SetType set();
	Type memberType();
	
}
