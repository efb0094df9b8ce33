package ralrelor;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A <kbd>Refinement</kbd> object represents the task of turning {@link Specification}s of a refinement into SAL.
 * 
 * Such a refinement comprises three {@link Specification}s:
 * firstly, the abstract (simpler) one,
 * secondly, the concrete one, and
 * thirdly, the retrieve relation between them.
 */
public class Refinement {
	
	private Specification abstractSpec = null;
	private Specification concreteSpec = null;
	private Specification retrieveRelation = null;
	
	/**
	 * Return an element of the refinement.
	 * @return the abstract specification.
	 */
	public Specification abstractSpec() { return abstractSpec; }

	/**
	 * Return an element of the refinement.
	 * @return the concrete specification.
	 */
	public Specification concreteSpec() { return concreteSpec; }

	/**
	 * Add a source specification to the refinement.
	 * Must always be one per call and in the order: concrete
	 * followed by the retrieve relation.
	 * @param s The source Specification
	 */
	public void addSpecification(Specification s) {
		// The abstract specification comes from the constructor. The first call sets the concrete
		// one and the second the retrieve relation; with assertions enabled, a third call fails.
		assert abstractSpec != null;
		assert retrieveRelation == null;
		if (concreteSpec == null)
			concreteSpec = s;
		else
			retrieveRelation = s;
		}
	
	/**
	 * Generate the shared dictionary of the retrieve relation and, possibly, correct the supplied {@link Specification}s.
	 * For each word in both the abstract and concrete dictionaries: if both are the same object it is left as it is.
	 * Compatible variables and equal constants are also left.
	 * A pair of given types or of free types is combined if possible; otherwise each is added to the retrieve relation
	 * with the identifier modified with its containing {@link Specification}'s prefix.
	 * Any other clash has both identifiers modified with their {@link Specification}'s prefix.
	 * @throws RefineException if a schema name is used in both specifications
	 */
	private void generateSharedDictionary() throws RefineException {
		// Words present in both dictionaries. The retrieve relation first receives every entry
		// from both, so each clashing word must be resolved below by renaming or removing it.
		Set<String> intersection = new HashSet<String>(abstractSpec.dictionary().allWords());
		intersection.retainAll(concreteSpec.dictionary().allWords());
		retrieveRelation.dictionary().addEntriesFrom(abstractSpec.dictionary());
		retrieveRelation.dictionary().addEntriesFrom(concreteSpec.dictionary());

		for (String s : intersection) {
			SyntacticElement entryA = abstractSpec.dictionary().entryFor(s);	// both are never null
			SyntacticElement entryC = concreteSpec.dictionary().entryFor(s);
			if (entryA == entryC)
				continue;
			if (entryA instanceof Schema && entryC instanceof Schema)
				throw new RefineException(" the Schema " + s + " is used in both the abstract and concrete specifications");
			// && binds tighter than ||, so this reads as (compatible variables) or (equal
			// constants).
			if (entryA instanceof Variable && entryC instanceof Variable && ((Variable) entryA).type().isCompatibleWith(((Variable) entryC).type()) || 
					entryA instanceof Constant && entryC instanceof Constant && ((Constant) entryA).isEqualTo((Constant) entryC))
				continue;

			if (entryA instanceof GivenType && entryC instanceof GivenType || 
					entryA instanceof FreeType && entryC instanceof FreeType) {
				Type unified;
				if (entryA instanceof GivenType)
					unified = GivenType.combinationOf(entryA, entryC);
				else
					unified = FreeType.combinationOf(entryA, entryC);
				// No combination exists, so the plain name is dropped from the retrieve relation
				// and each type is kept there under its specification-prefixed name.
				if (unified == null) {
					retrieveRelation.dictionary().removeEntryFor(s);
					retrieveRelation.dictionary().addEntry(
							ArtificialIdentifier.specificationPrefixForType(abstractSpec, s), entryA);
					retrieveRelation.dictionary().addEntry(
							ArtificialIdentifier.specificationPrefixForType(concreteSpec, s), entryC);
					}
				else {
					// The combined type takes the shared identifier and is entered under it in the
					// retrieve relation.
					unified.setIdentifier(s);
					if (unified != entryA)
						abstractSpec.dictionary().replace(entryA, unified);
					else if (unified != entryC)
						concreteSpec.dictionary().replace(entryC, unified);
					retrieveRelation.dictionary().addEntry(s, unified);
					}
				continue;
				}

			// Any other clash, such as a variable against a constant, is renamed in both
			// specifications with their prefixes.
			entryA.setIdentifier(ArtificialIdentifier.specificationPrefixForType(abstractSpec, s));
															// We must split the token in two
			entryC.setIdentifier(ArtificialIdentifier.specificationPrefixForType(concreteSpec, s));
			retrieveRelation.dictionary().removeEntryFor(s);	// and not needed in the retrieve relation
			}
		}
	
	/**
	 * Read in just the retrieve relation.
	 * The state schemas named in this retrieve relation are linked to the other two {@link Specification}s.
	 * @throws ZException for syntax errors
	 * @throws RefineException For problems in generating the shared dictionary
	 */
	public void readInRetrieveRelation() throws ZException, RefineException {
		// The dictionaries must be shared before parsing, so the retrieve relation can name things
		// from both specifications.
		generateSharedDictionary();
		Lexer.openZedSourceFile(retrieveRelation.getSource());			
		Dictionary dictionary = retrieveRelation.dictionary();

		// Skips commentary up to the first schema. acceptedTokenWas consumes its start token if
		// present.
		Parser.ignoreCommentaryUpto(TokenFor.BEGINSCHEMA, TokenFor.ENDOFFILE);
		Parser.acceptedTokenWas(TokenFor.BEGINSCHEMA);
		
		StateSchema combination =  new StateSchema();
		// The retrieve schema's layout is its new name, then the abstract state schema name, a
		// line break, the concrete state schema name, and its predicate up to the end of the
		// schema.
		retrieveRelation.dictionary().addEntry(Schema.parseNewNameUsing(dictionary), combination);
		retrieveRelation.nowIncludesTheSchema(combination);

		Schema abs = Schema.parseSchemaNameUsing(dictionary);
		Parser.reportAnEarlierErrorUnless(abs == abstractSpec.stateSchema(), "This should be the name of the abstract state schema");
		((StateSchema) abs).setVariablesScope();		// link the retrieve relation to the abstraction
		
		Parser.accept(TokenFor.LINEBREAK);
		
		Schema conc = Schema.parseSchemaNameUsing(dictionary);
		Parser.reportAnEarlierErrorUnless(conc == concreteSpec.stateSchema(), "This should be the name of the concrete state schema");
		((StateSchema) conc).setVariablesScope();		// and to the concrete one
		
		combination.parsePredicateUptoUsing(TokenFor.ENDSCHEMA, dictionary);
		// The state variables brought into scope above are put out of scope again once the
		// predicate is parsed.
		combination.makeVariablesOutOfScope();
		
		Parser.ignoreCommentaryUpto(TokenFor.ENDOFFILE);
		Lexer.closeZedSourceFile();
		}
	
	
	private void setLimitForSchemas() {
		// The limit must allow the other schemas of both specifications together, since the
		// app_corr specification includes both sets.
		retrieveRelation.limits.mustAllow(abstractSpec.otherSchemas().size() + concreteSpec.otherSchemas().size());
		retrieveRelation.limits.set();
		}
	
	
	/**
	 * Create the applicability and correctness {@link Specification}.
	 * Creates a {@link Specification} from the retrieve relation, with a generated additional {@link GivenType} of events,
	 * one per operation plus one for the else clause.
	 * Assumes the components are already translated,
	 * and includes all the schemas and variable declarations of the parts.
	 * @return The resulting Specification instance
	 * @throws SALException on discovering any constructs of Z for which equivalents in SAL do not exist.
	 */
	private Specification appAndCorrSpecification() throws SALException {
		Specification appAndCorr = new Specification(retrieveRelation.getSource(), "app_corr");
		// The invariants are renamed before inclusion, so the three get distinct names in one
		// specification.
		abstractSpec.stateSchema().invariant().renameAs("invariantA");
		concreteSpec.stateSchema().invariant().renameAs("invariantC");
		retrieveRelation.stateSchema().invariant().renameAs("retrieve");

		appAndCorr.nowIncludesTheSchema(abstractSpec.stateSchema());
		appAndCorr.nowIncludesTheSchema(concreteSpec.stateSchema());
		appAndCorr.nowIncludesTheSchema(retrieveRelation.stateSchema());
		appAndCorr.nowIncludesTheSchema(new InitSchema());
		
		appAndCorr.declarationsInSALMustIncludeThoseOf(abstractSpec);
		appAndCorr.declarationsInSALMustIncludeThoseOf(concreteSpec);
		appAndCorr.nowIncludesVariablesOf(abstractSpec);
		appAndCorr.nowIncludesVariablesOf(concreteSpec);
		
		// Unprimed inputs become local; primed inputs keep their use.
		for (Variable v : appAndCorr.variables())
			if (!v.identifierEndsInPrime() && v.variableIs(Variable.UsedFor.INPUT))
				v.setSortOfVariableToBe(Variable.UsedFor.LOCAL);			// unprimed inputs become local
			
		
		// We next need to generate an extra given type called EVENT with a member per operation
		
		GivenType event = new GivenType();
		event.setIdentifier(ArtificialIdentifier.whichIs("EVENT"));
		appAndCorr.declarationsInSALMustInclude(event);
		event.markAsToBeUsedInSALVersionOf(appAndCorr);
		// EVENT gets one member per operation schema plus Choose for the else clause. For example,
		// three operations give four members.
		for (Schema s : appAndCorr.otherSchemas()) {
			if (s instanceof OperationSchema)
				event.hasMemberCalledUsing(s.identifier(), appAndCorr.dictionary());
			}
		GivenConstant choose = GivenConstant.newOneOfType(event);		// and need this for the else clause
		choose.setIdentifier(ArtificialIdentifier.whichIs("Choose"));
		event.hasMember(choose);
		
		
		EventVariable evUnprimed = new EventVariable(event);		// define our EVENT variable
		appAndCorr.dictionary().addEntry(ArtificialIdentifier.whichIs("ev"), evUnprimed);
		EventVariable evPrimed = new EventVariable(evUnprimed);
		// The primed event variable is built from the unprimed one and registered under the primed
		// form of its identifier.
		appAndCorr.dictionary().addEntryWithPrime(evUnprimed.identifier(), evPrimed);
		
		abstractSpec.stateSchema().addEventVariable(evUnprimed, evPrimed);
		concreteSpec.stateSchema().addEventVariable(evUnprimed, evPrimed);
		abstractSpec.variables().add(evUnprimed);
		
		// Each operation sets ev' to its own member, and the else clause sets ev' to Choose.
		for (Schema s : appAndCorr.otherSchemas())		// each operation schema sets the event to its own
			if (s instanceof OperationSchema)
				s.predicateNowIncludes(PredicateTree.equals(evPrimed, event.memberCalled(s.identifier())));
		appAndCorr.setElseClause(PredicateTree.equals(VariableExpression.of(evPrimed), ConstantExpression.of(choose)));
		
		return appAndCorr;
		}
	
	
	/**
	 * Create the special {@link Specification} for initialization.
	 * Creates a {@link Specification} from the retrieve relation.
	 * @return The resulting object
	 * @throws SALException on discovering any constructs of Z for which equivalents in SAL do not exist.
	 */
	private Specification initializationSpecification() throws SALException {
		Specification initialization = new Specification(retrieveRelation.getSource(), "init");
		// Uses a new StateSchema built from the abstract one. The concrete initialisation
		// predicate goes into the init schema, and the abstract one becomes the operation "Init".
		initialization.nowIncludesTheSchema(new StateSchema(abstractSpec.stateSchema()));
		initialization.nowIncludesTheSchema(new InitSchema());
		initialization.initSchema().predicateNowIncludesPredicateOf(concreteSpec.initSchema());
		
		// The LinkedHashSet drops state variables found in both specifications and keeps the
		// abstract ones first.
		Set<StateVariable> stateVariables = new LinkedHashSet<StateVariable>();
		for (Variable v : abstractSpec.variables())
			if (v instanceof StateVariable)
				stateVariables.add((StateVariable) v);
		for (Variable v : concreteSpec.variables())
			if (v instanceof StateVariable)
				stateVariables.add((StateVariable) v);
		for (StateVariable v : stateVariables)
			if (!v.hasArtificialIdentifier()) {
				initialization.variables().add(v);
				v.type().willBeUsedInSALVersionOf(initialization);
				}
		
		initialization.declarationsInSALMustIncludeThoseOf(retrieveRelation);
		
		OperationSchema abstractInit =
				OperationSchema.newOneCalled(ArtificialIdentifier.whichIs("Init"), initialization.stateSchema(), abstractSpec.initSchema().predicate());
		initialization.nowIncludesTheSchema(abstractInit);
		
		return initialization;
		}
	

	/**
	 * Create a Refinement object.
	 * To translate then requires the concrete specification and the retrieve relation to be added using {@link #addSpecification(Specification)}.
	 * @param abs	A Specification object to be the new Refinement's abstract specification
	 */
	public Refinement(Specification abs) {
		abstractSpec = abs;
		concreteSpec = null;
		retrieveRelation = null;
	}
	
	
	/**
	 * Translate the refinement to SAL.
	 * Converts the abstract and concrete {@link Specification}s and the retrieve relation,
	 * then outputs the initialization and the applicability and correctness specifications.
	 * @throws RefineException 	for semantic problems with refinements
	 * @throws ZException 		for syntax errors in source files
	 * @throws SALException 	on discovering any constructs of Z for which equivalents in SAL do not exist.
	 */
	public void translate() throws RefineException, ZException, SALException {
		assert abstractSpec != null;
		assert concreteSpec != null;
		assert retrieveRelation != null;

		// The schema limit is set before either specification is converted.
		setLimitForSchemas();

		abstractSpec.convertToSAL();
		concreteSpec.convertToSAL();
		retrieveRelation.stateSchema().convertToSAL(retrieveRelation);
		// After conversion, the retrieve schema's predicate is added to its invariant.
		retrieveRelation.stateSchema().invariant().predicateNowIncludes(retrieveRelation.stateSchema().predicate());

		// Initialization is generated first, before appAndCorrSpecification renames the invariants
		// and adds event variables to the state schemas it shares with it.
		initializationSpecification().outputSAL();
		appAndCorrSpecification().outputSAL();
		}
	}
