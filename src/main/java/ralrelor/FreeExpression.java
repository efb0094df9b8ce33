package ralrelor;

/**
 * A constructor of a free type applied to a value, such as <code>c(x)</code>
 * for the branch <code>c \ldata X \rdata</code>.
 */
class FreeExpression extends Monadic {

	/*
	 * SYNTAX: FreeExpression ::= Constant [ PrefixExpression ]
	 * (the argument only follows a constructor which needs one)
	 */
	static Expression parseIfAppliedUsing(Dictionary dictionary) throws ZException {
		Constant c = Constant.parseUsing(dictionary);
		if (!(c instanceof FreeConstant) || !((FreeConstant) c).needsSubscript()) return ConstantExpression.of(c);
		FreeConstant constructor = (FreeConstant) c;
		Expression argument = parsePrefixIfAppliedUsing(dictionary);
		argument.typeMustBeCompatibleWith(constructor.subscriptType());
		return new FreeExpression(constructor, argument);
	}

	/** The constructor applied */
	private FreeConstant constructor;

	private FreeExpression(FreeConstant c, Expression a) {
		constructor = c;
		argument = a;
		assignType(c.type());
	}

	@Override
	Expression simplified() throws SALException {
		argument = argument.simplified();
		if (argument instanceof ConstantExpression)
			return ConstantExpression.of(constructor.subscriptedBy(Constant.from(argument)));
		return this;
	}

	@Override
	Expression copied() {
		return new FreeExpression(constructor, argument.copied());
	}

	@Override
	void createEssentialDeclarations(Specification s) throws SALException {
		argument.createEssentialDeclarations(s);
		type().willBeUsedInSALVersionOf(s);
	}

	@Override
	void outputInSAL() throws SALException {
		constructor.outputIdentifierInSAL();
		Generator.SALSymbolFor.ROUNDBRACKETS.outputOpeningWithNoSpaceBefore();
		outputArgumentInSAL();
	}
}
