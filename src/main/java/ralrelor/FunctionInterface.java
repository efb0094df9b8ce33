/*
 * Gives a function-valued expression's type as a FunctionType.
 */
package ralrelor;

interface FunctionInterface {
	
	FunctionType function();
	
}
