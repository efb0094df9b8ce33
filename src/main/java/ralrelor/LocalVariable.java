/*
 * Creates and reuses the local variables declared in a schema, looking each name up in the shared
 * Dictionary. A name already bound to a variable of the same type gives back that variable. A
 * clash of types instead marks both variables as needing a prefix to tell them apart in SAL.
 * convertToSAL then adds the type check to the invariant, puts output variables in the init schema
 * and applies any prefix to the identifier.
 */
package ralrelor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A variable local to a predicate or expression. In SAL it is checked within
 * the invariant.
 */
class LocalVariable extends Variable {
   
   /**
    * Returns, in the order of names, one variable per distinct name, since the result is a
    * LinkedHashSet.
    */
   static Set<LocalVariable>
         newOnesCalled(String schemaName, Set<String> names,
                       Type type, Dictionary dictionary) {

      Set<LocalVariable> theNewOnes = new LinkedHashSet<>();

      for (String name : names) {
         LocalVariable newOne = null;
         boolean usingPrefix = false;

         if (dictionary.containsAReferenceTo(name)) {
            // The entry is assumed to be a LocalVariable; any other kind of entry fails the cast.
            LocalVariable oldOne = (LocalVariable) dictionary.entryFor(name);
            if (oldOne.type() == type) newOne = oldOne;
            else {
               if (oldOne.mustUsePrefix) { // try another prefix
                  // Looks through every dictionary variable for an earlier local variable with
                  // this identifier and the wanted type, for example one already made for a third
                  // schema.
                  for (Variable v : dictionary.variables())
                     if (v instanceof LocalVariable && v.identifier().equals(name)
                         && v.type() == type) {
                        newOne = (LocalVariable) v;
                        break;
                     }
               }
               else oldOne.mustUsePrefix = true;
               usingPrefix = true;
            }
         }
         if (newOne == null) {
            newOne = new LocalVariable(schemaName, usingPrefix, name, type);
            dictionary.addEntry(name, newOne);
            // The identifier is set after the dictionary entry, which stays under the unchanged Z
            // name.
            newOne.setIdentifier(name.replace("!", "_'"));
         }
         else {
            // A reused variable collects the names of each schema that declares it in its prefix.
            newOne.possiblePrefix = ArtificialIdentifier.whichConcatenates(schemaName, newOne.possiblePrefix);
            newOne.setAsInScope();
         }

         theNewOnes.add(newOne);
      }

      return theNewOnes;
   }
   
   LocalVariable (String prefix, boolean mustUse, String identifier, Type type) {
      // The kind of variable is chosen from the last character of the identifier, its Z
      // decoration.
      setSortOfVariableToBe(Variable.UsedFor.sortWithSuffixInZed(identifier.charAt(identifier.length()-1)));
      possiblePrefix = prefix;
      mustUsePrefix = mustUse;
      setType(type);
   }

   /**
    * The prefix put in front of the identifier in SAL when variables of the
    * same name but different types must be told apart.
    */
   private String possiblePrefix;

   private boolean mustUsePrefix = false;

   @Override
   public void convertToSAL (Specification specification)
               throws SALException {

      type().willBeUsedInSALVersionOf(specification);
      specification.invariantNowIncludesPredicate(type().checkOnVariable(this));
      if (variableIs(Variable.UsedFor.OUTPUT))
           specification.initSchema().includesVariable(this);
      // The prefix is applied only at conversion time, after the type check has been added to the
      // invariant.
      if (mustUsePrefix)
         setIdentifier(ArtificialIdentifier.whichConcatenates(possiblePrefix, identifier()));
   }
}
