// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

/**
 * Supplies one value of a DataModel when it is asked for.
 */
public interface DataLookup {

	Object lookupData();
}
