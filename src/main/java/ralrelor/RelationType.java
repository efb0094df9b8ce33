package ralrelor;

/**
 * The type of a Z relation <code>X &harr; Y</code>: in SAL a set of pairs.
 */
class RelationType extends SetOfPairsType {

	static Type of(Type from, Type to) throws ZException {
		Parser.reportAVersionProblemIf(from instanceof SetType || to instanceof SetType, "relations between sets");
		return ofScalar((ScalarType) from, (ScalarType) to);
	}

	static RelationType ofScalar(ScalarType from, ScalarType to) {
		return of(PairType.of(from, to));
	}

	public static RelationType of(PairType m) {
		return new RelationType((PairType) m.thePureVersion());
	}

	protected RelationType(PairType m) {
		super(m);
	}

	protected RelationType() {
		super();
	}

	/**
	 * The most general of two relations relates the most general of their sides
	 */
	public Type mostGeneralThisOr(Type t) {
		if (!(t instanceof RelationType)) return t;
		RelationType other = (RelationType) t;
		return ofScalar(ScalarType.mostGeneralScalarOutOf(left(), other.left()),
				ScalarType.mostGeneralScalarOutOf(right(), other.right()));
	}

	@Override
	SetType mostGeneralSetThisOr(SetType b) {
		return (SetType) mostGeneralThisOr(b);
	}

}
