package nl.solvotra.wisensys.sensorgraph.equation;

import java.util.ArrayList;
import java.util.List;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

/**
 * Maintains a list of equations
 */
public class EquationManager {
	
	/**
	 * All equations for all screens. The same unique name may appear once per screen. Every access
	 * holds the EquationManager class lock.
	 */
	private static List<Equation> equations = new ArrayList<Equation>();

	/**
	 * Add equation
	 * 
	 * @param equation
	 */
	public static void addEquation(Equation equation) {
		synchronized (EquationManager.class) {
			equations.add(equation);
		}
	}
	
	/**
	 * Generate a unique name for a new equation
	 * 
	 * @return
	 */
	public static String generateUniqueName() {
		// "equation" plus the current milliseconds plus a random number from 0 to 999999. Two
		// calls in the same millisecond are told apart only by the random part.
		return "equation".concat(String.valueOf(System.currentTimeMillis())).concat(
				String.valueOf((int)(Math.random() * 1000000)));
	}
	
	/**
	 * Get an equation
	 * 
	 * @param screen
	 * @param equationUniqueName
	 * @return
	 */
	public static Equation getEquation(final int screen, final String equationUniqueName) {
		
		Equation newEquation;
		Equation existingEquation = null;
		Debug.println("EQUATION-MANAGER: Will try to get equation '" + equationUniqueName	+ "' - screen: " + screen, Debug.DEBUG_MASK_GUI);
		
		// Try to find an equation; return it when found
		synchronized(EquationManager.class) {
			// Needs an exact screen match here, unlike the bit mask test in getEquations.
			for (Equation equation : new ArrayList<Equation>(equations)) {
				if (equation.getUniqueName().equals(equationUniqueName) && equation.getScreen() == screen) {
					Debug.println("EQUATION-MANAGER: An equation already exists; returning: " + equation, Debug.DEBUG_MASK_GUI);
					return equation;
				} else if (equation.getUniqueName().equals(equationUniqueName)) {
					// The same name on another screen serves as the template for a copy; if there
					// are several, the last one wins.
					existingEquation = equation;
				}
			}
		
 			if (existingEquation instanceof EquationPolynomial) {
				
				// Callers must handle null when the template is polynomial.
				return null;
				
			} else if (existingEquation instanceof EquationLinear) {
				EquationLinear equationLinear = (EquationLinear) existingEquation;
				// Equation exists; create a copy and return it
				Debug.println("EQUATION-MANAGER: An equation already exists; returning a copy: " + existingEquation, Debug.DEBUG_MASK_GUI);
				// Make new instance
				EquationLinear newEquationLinear = new EquationLinear(screen, existingEquation.getUniqueName(), 
						existingEquation.getGraph().getUniqueName(), 
						existingEquation.getTitle(), 
						existingEquation.getUnit(), 
						existingEquation.getValueType());
				// Copies the template's stored points. The boolean result is not checked.
				newEquationLinear.setConversionValues(equationLinear.getInputA(), equationLinear.getOutputA(), equationLinear.getInputB(), equationLinear.getOutputB());
				newEquation = newEquationLinear;
				// Add to equations
				EquationManager.addEquation(newEquationLinear);
				// Return
				return newEquation;
			} else {
				// Could not find an equation; create it
				newEquation = Equation.createEquation(screen, equationUniqueName);
				Debug.println("EQUATION-MANAGER: A new equation has been created: " + newEquation, Debug.DEBUG_MASK_GUI);
				// Add to equations
				EquationManager.addEquation(newEquation);
				// Return
				return newEquation;
			}
		}
	}
	
	/**
	 * Gets a list of equations for a screen
	 * 
	 * @param screen
	 * @return
	 */
	public static List<Equation> getEquations(final int screen) {
		List<Equation> screenEquations = new ArrayList<Equation>();
		List<Equation> equationCopy;
		
		// Check all equations
		synchronized(EquationManager.class) {
			equationCopy = new ArrayList<Equation>(equations);
		}
		
		for (Equation equation : equationCopy) {
			// Example: an equation with screen 0b0110 matches a request for 0b0010 but not 0b0011.
			// A request for 0 matches every equation.
			if ((equation.getScreen() & screen) == screen) {
				screenEquations.add(equation);
			}
		}
		return screenEquations;
	}
	
	/**
	 * Remove equation
	 * 
	 * @param equation
	 */
	public static void removeEquation(Equation equation) {
		// Replace existing equations by the default equations for this sensor
		List<DataChannel> datachannels = new ArrayList<DataChannel>(
				SensorGraph.getNetwork().getDataChannels(1));
		// Iterate over all data channels
		for (DataChannel datachannel : datachannels) {
			// Equation does not override equals, so this compares identity. Channels that hold a
			// per-screen copy with the same unique name are not reset.
			if (datachannel.getEquation().equals(equation)) {
				// Replace equation by the default
				datachannel.setDefaultEquation();
			}
		}
		
		// Channels are reset first, and the list is changed only afterwards under the lock. The
		// channel scan itself runs without the lock.
		synchronized (EquationManager.class) {
			equations.remove(equation);
		}
	}
	
	
}
