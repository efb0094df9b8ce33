/*
 * Represents one integer value with a number type as a constant that can stand wherever a numeric
 * range is expected, since both of its bounds are the constant itself. The integer factory records
 * each value in Bounds, so the specification's limits can later be widened to cover every literal
 * seen. A constant built from a type alone has no value until convertToSAL gives it the type's
 * arbitrary value. Before output, convertToSAL may also move the constant to a wider type that the
 * SAL declarations will already include.
 */
package ralrelor;

class NumericConstant extends Constant implements NumericInterface {
	// Constructors and factory methods
	
	static NumericConstant from(Expression e)  {
		return (NumericConstant)((ConstantExpression)e).constant();
	}
	static NumericConstant from(NumericGlobalVariable g) {
		assert g.isConstant();
		return (NumericConstant)g.asConstant();
	}
	
	/**
	 * Recording i in Bounds lets Bounds.extend later widen the specification limits to include it;
	 * of(NumberType,int) does not record its value.
	 */
	static NumericConstant of(int i)  {
		Bounds.mustAllow(i);
		return new NumericConstant(NumberType.typeOfConstant(i), i);
	}
	static NumericConstant of(Type t)  {
		return new NumericConstant((NumberType)t, null);
	}
	static NumericConstant of(NumberType t, int i)  {
		return new NumericConstant(t, i);
	}

	static NumericConstant parse() throws ZException  {
		Parser.nextTokenMustBe(TokenFor.SOMENUMBER);
		int i = Parser.nextNumber();
		Parser.acceptToken();
		return NumericConstant.of(i);
	}
	
	boolean isEqualTo(Constant c)  {
		if (c==this)  return true;
		// value is an Integer, so comparing it with the int from integerValue unboxes it and
		// compares the numbers, not references.
		return c instanceof NumericConstant && value==c.integerValue();
	}

	int value() {
		assert value!=null;
		return value;
	}
	void setValue(int v)  {
		value = v;
	}
	int integerValue()  {
		return value();
	}
	boolean isLessThan(Constant c)  {
		return value()<c.integerValue();
	}
	boolean isLessThanOrEqualTo(Constant c)  {
		return value()<=c.integerValue();
	}
	boolean isGreaterThan(Constant c)  {
		return value()>c.integerValue();
	}
	boolean isGreaterThanOrEqualTo(Constant c)  {
		return value()>=c.integerValue();
	}

	// Implementation of NumericInterface

	public NumberType number()  {
		return (NumberType)type();
	}
	public NumericConstant lowerBound()  {
		return this;
	}
	public NumericConstant upperBound()  {
		return this;
	}
	public int lowestInteger()  {
		return value;
	}
	public int highestInteger()  {
		return value;
	}
	
	// Implementation

	private Integer value = null;
	
	private NumericConstant(NumberType t, Integer i)  {
		setType(t);
		value = i;
	}
	
	void convertToSAL(Specification s)  {
		// A constant made by of(Type) gets its type's arbitrary value here, so later output always
		// has a number to write.
		if (value==null)  value = number().arbitraryValue().integerValue();
		if (s.declarationsInSALWillInclude(number()))  return;
		// Cases fall through: a NAT1 constant moves to NATURAL if that will be declared, else to
		// INTEGER if declared, else its own type is marked as used; a NAT constant starts at the
		// INTEGER test.
		switch (number().base)  {
		case NAT1:
			if (s.declarationsInSALWillInclude(NumberType.NATURAL))  {
				setType(NumberType.NATURAL);  return;
			}
		case NAT:
			if (s.declarationsInSALWillInclude(NumberType.INTEGER))  {
				setType(NumberType.INTEGER);  return;
			}
		case INT:
			number().willBeUsedInSALVersionOf(s);
			return;
		}
	}
	
	public void outputDefinitionAsSAL() throws SALException
	{
		Generator.outputAsSAL(value);
	}

	// Subsidiary class for maintaining limits on values
	
	static class Bounds {
		private static int smallest;
		private static int biggest;

		static void extend(Specification.Limits limits)  {
			// Ensure that the particular limits will include all values already seen
			limits.mustAllow(biggest);
			limits.mustAllow(smallest);
		}
		
		/**
		 * Each extreme starts at the opposite limit; for limits -5..5, of(7) raises biggest to 7,
		 * and extend then makes the limits allow 7.
		 */
		static void reset(Specification.Limits limits)  {
			smallest = limits.upper;
			biggest = limits.lower;
		}
		
		static void mustAllow(int i)  {
			if (i<smallest)  smallest = i;
			if (i>biggest)  biggest = i;
		}
	}
}
