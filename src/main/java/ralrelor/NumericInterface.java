package ralrelor;

/**
 * Numeric view: its type, bounding constants and their integer values.
 */
interface NumericInterface {
	NumberType number();
	NumericConstant lowerBound();
	NumericConstant upperBound();
	int lowestInteger();
	int highestInteger();
}
