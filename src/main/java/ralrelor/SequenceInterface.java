/*
 * Declares access to an associated sequence type and its element type.
 */
package ralrelor;

interface SequenceInterface {
  SequenceType sequence();
  Type elementType();
}
