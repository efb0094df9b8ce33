package ralrelor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Dictionary {
  // Maps identifiers to the things they identify (schemas, types, constants, variables), so that
  // later references can be checked, and records the order in which types and constants must be
  // declared in the SAL output.

  // Words with a fixed meaning which are never looked up as identifiers.
  private static final Map<String, TokenFor> RESERVED_WORDS = allReservedWords();

  /**
   * Reserved words are checked before the identifier table in meaningOf, so an entry with one of
   * these names is never reported as a name.
   */
  private static Map<String, TokenFor> allReservedWords() {
    Map<String, TokenFor> result = new HashMap<>();
    result.put("false", TokenFor.FALSEVALUE);
    result.put("first", TokenFor.FIRST);
    result.put("front", TokenFor.FRONT);
    result.put("head", TokenFor.HEAD);
    result.put("last", TokenFor.LAST);
    result.put("second", TokenFor.SECOND);
    result.put("tail", TokenFor.TAIL);
    result.put("true",  TokenFor.TRUEVALUE);
    return Collections.unmodifiableMap(result);
  }

  private static boolean isReservedWord(final String s) {
    return RESERVED_WORDS.containsKey(s);
  }

  private static TokenFor meaningOfReservedWord(final String s) {
    return RESERVED_WORDS.get(s);
  }

  private Map<String, SyntacticElement> identifierLookUp = new HashMap<>();

  private Set<Variable> variables = new LinkedHashSet<>();

  /**
   * A later entry with the same identifier replaces the earlier one in the lookup. Only global,
   * local and state variables are collected as variables.
   */
  void addEntry(final String identifier, final SyntacticElement thingIdentified) {
    thingIdentified.setIdentifier(identifier);
    identifierLookUp.put(identifier, thingIdentified);
    // The recursive-definition placeholder is only made findable by name; it is neither collected
    // as a variable nor declared.
    if (thingIdentified == FreeType.RECURSIVE_DEFINITION) return;
    if (thingIdentified instanceof GlobalVariable || thingIdentified instanceof LocalVariable
        || thingIdentified instanceof StateVariable) {
      variables.add((Variable) thingIdentified);
    }
    if ((thingIdentified instanceof Constant) && !(thingIdentified instanceof FreeConstant)
        && !(thingIdentified instanceof GivenConstant) || thingIdentified instanceof GlobalVariable
        || thingIdentified instanceof Type) {
      // constants other than free or given ones, global variables
      // and types need declaring
      addDeclaration(thingIdentified);
    }
  }

  void addEntryWithPrime(final String identifier, final SyntacticElement thingIdentified) {
    // e.g. for the declaration (or use) of a state variable x,
    // the final x' must be added too
    addEntry(identifier + '\'', thingIdentified);
  }

  boolean containsAReferenceTo(final String s) {
    return isReservedWord(s) || identifierLookUp.containsKey(s);
  }

  SyntacticElement entryFor(String identifier) {
    return identifierLookUp.get(identifier);
  }

  SyntacticElement entryForAcceptedWord() throws ZException {
    return identifierLookUp.get(Parser.acceptedWord());
  }

  /**
   * Precondition: i is reserved or has an entry. If the entry is none of the four kinds and
   * assertions are off, this returns null.
   */
  TokenFor meaningOf(final String i) {
    if (isReservedWord(i)) {
      return meaningOfReservedWord(i);
    } else {
      assert identifierLookUp.containsKey(i);
    }
    SyntacticElement s = identifierLookUp.get(i);
    if (s instanceof Constant) return TokenFor.CONSTANTNAME;
    if (s instanceof Schema) return TokenFor.SCHEMANAME;
    if (s instanceof Type) return TokenFor.TYPENAME;
    if (s instanceof Variable) return TokenFor.VARIABLE;
    assert false;
    return null;
  }

  void removeEntryFor(final String identifier) {
    identifierLookUp.remove(identifier);
  }

  private List<SyntacticElement> orderOfDeclarationOfTypesAndConstants = new LinkedList<>();

  private Set<String> namesOfThingsToBeDeclared = new HashSet<>();

  public List<SyntacticElement> declarationsInOrder() {
    // elements in the required order of declaration
    return orderOfDeclarationOfTypesAndConstants;
  }

  /**
   * The replacement takes old's position and identifier, so the declaration order is kept. The
   * lookup table is not changed, so entryFor still returns old.
   */
  public void replace(final SyntacticElement old, final SyntacticElement replacement) {
    assert orderOfDeclarationOfTypesAndConstants.contains(old) : old.identifier();
    int i = orderOfDeclarationOfTypesAndConstants.indexOf(old);
    orderOfDeclarationOfTypesAndConstants.remove(old);
    orderOfDeclarationOfTypesAndConstants.add(i, replacement);
    if (old instanceof Variable) {
      variables.remove(old);
    }
    replacement.setIdentifier(old.identifier());
  }

  public void removeDeclarations(final Set<Type> redundant) {
    orderOfDeclarationOfTypesAndConstants.removeAll(redundant);
  }

  /**
   * An element is skipped if it is already in the list or if its identifier is already recorded.
   * Basic types go to the front, and a bottomed version always comes before its pure version. For
   * example, if pure T is at index 2, bottomed T is inserted at 2 and pure T moves to 3.
   */
  public void addDeclaration(final SyntacticElement s) {
    if (orderOfDeclarationOfTypesAndConstants.contains(s)) return;
    assert s.hasIdentifier();
    if (namesOfThingsToBeDeclared.contains(s.identifier())) {
      return;
    }
    namesOfThingsToBeDeclared.add(s.identifier());
    // if the declared thing isn't a type, then add it to the end
    if (!(s instanceof Type)) {
      orderOfDeclarationOfTypesAndConstants.add(s);
      return;
    }
    // types need more care over their placing
    Type t = (Type) s;
    if (t.isBasic()) {
      // basic types are always first, so can just add to the start
      orderOfDeclarationOfTypesAndConstants.add(0, t);
    } else if (t.isTheBottomedVersion() && t.aPureVersionExists()) {
      // if this s is a bottomed version with a pure version
      if (orderOfDeclarationOfTypesAndConstants.contains(t.thePureVersion())) {
        // if its pure version is already stored, then insert t before the
        // pure version
        int i = orderOfDeclarationOfTypesAndConstants.indexOf(t.thePureVersion());
        orderOfDeclarationOfTypesAndConstants.add(i, t);
      } else { // otherwise just add this type like normal
        orderOfDeclarationOfTypesAndConstants.add(t);
      }
    } else if (!t.isTheBottomedVersion() && t.aBottomedVersionExists()) {
      // if this is a pure version and a bottomed version exists then the
      // bottomed version must be declared before it
      if (orderOfDeclarationOfTypesAndConstants.contains(t.theBottomedVersion())) {
        // if bottom version already stored then add just after it ("1 past it")
        int i = orderOfDeclarationOfTypesAndConstants.indexOf(t.theBottomedVersion());
        orderOfDeclarationOfTypesAndConstants.add(i + 1, t);
      } else { // otherwise add the bottom version and then this one
        // The bottomed version's name is recorded so that a later addDeclaration of it returns
        // early instead of adding a second copy.
        namesOfThingsToBeDeclared.add(t.theBottomedVersion().identifier());
        orderOfDeclarationOfTypesAndConstants.add(t.theBottomedVersion());
        orderOfDeclarationOfTypesAndConstants.add(t);
      }
    } else {
      orderOfDeclarationOfTypesAndConstants.add(t);
    }
  }

  Set<Variable> variables() {
    return variables;
  }

  /**
   * A source variable is skipped only when a variable here with a non-artificial identifier has
   * the same name. Variables with artificial identifiers are always added.
   */
  void includeVariables(final Set<Variable> source) {
    if (variables.isEmpty()) {
      variables.addAll(source);
      return;
    }
    Set<String> allVars = new HashSet<>();
    for (Variable v : variables) {
      if (!v.hasArtificialIdentifier()) allVars.add(v.identifier());
    }
    for (Variable v : source) {
      if (v.hasArtificialIdentifier() || !allVars.contains(v.identifier())) variables.add(v);
    }
  }

  /**
   * Entries from d overwrite entries here that have the same name. d's variables and declarations
   * are not copied.
   */
  void addEntriesFrom(final Dictionary d) {
    identifierLookUp.putAll(d.identifierLookUp);
  }

  /**
   * This is the map's live key set, so removing a word from it also removes its entry.
   */
  Set<String> allWords() {
    return identifierLookUp.keySet();
  }

  /**
   * Turns a plain word token into the kind of thing this dictionary says it names, before the
   * parser dispatches on it.
   */
  void checkNextWord() throws ZException {
    if (Parser.nextTokenIs(TokenFor.AWORD)) Lexer.refineTokenUsing(this);
  }
}
