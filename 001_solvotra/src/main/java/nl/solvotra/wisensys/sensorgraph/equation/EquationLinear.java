package nl.solvotra.wisensys.sensorgraph.equation;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * Maps x to y = dEqA * x + dEqB, derived from two points (dInA, dOutA) and (dInB, dOutB).
 */
public class EquationLinear extends Equation {

	private double dEqA;
	private double dEqB;
	
	private double dInA;
	private double dOutA;
	private double dInB;
	private double dOutB;
	
	/**
	 * Get a new {@link EquationLinear}
	 */
	public EquationLinear(int screen, final String uniqueName, final String graphUniqueName, 
			final String title, final String unit, final ValueType valueType) {
		super(screen, uniqueName, graphUniqueName, title, unit, valueType);
		Debug.println("EQUATION (...): Creating -> " + title, Debug.DEBUG_MASK_GUI);
		
		// Points (0, 0) and (1, 1) match the identity slope 1 and intercept 0 set below.
		dInA = 0.;
		dOutA = 0.;
		dInB = 1.;
		dOutB = 1.;
		
		dEqA = 1.;
		dEqB = 0.;
	}
	
	public double evaluate(double x) {
		double dEvaluated = 0.;

		double dCopyEqA;
		double dCopyEqB;
		
		// Both coefficients are read under one lock, so a concurrent setConversionValues can't
		// yield a slope from one update and an intercept from another.
		synchronized (this) {
			dCopyEqA = dEqA;
			dCopyEqB = dEqB;
		}
		
		dEvaluated = (dCopyEqA * x) + dCopyEqB;
		
		return dEvaluated;
	}
	
	public double evaluateInverse(double y) {
		double dEvaluated = 0.;

		double dCopyEqA;
		double dCopyEqB;
		
		synchronized (this) {
			dCopyEqA = dEqA;
			dCopyEqB = dEqB;
		}
		
		// A zero slope has no inverse; 0 is returned instead of dividing.
		if (dCopyEqA == 0.)
			return 0.;
		
		dEvaluated = (y - dCopyEqB) / dCopyEqA;
		
		return dEvaluated;
	}
	
	public String getFormulaString() {
		double dCopyEqA;
		double dCopyEqB;
		
		synchronized (this) {
			dCopyEqA = dEqA;
			dCopyEqB = dEqB;
		}
		
		String sFormula = "";

		sFormula = dCopyEqA + "x + " + dCopyEqB;
		
		return sFormula;
	}
	
	/**
	 * Sets the conversion values for this equation.
	 * 
	 * @param dInA X-Axis value A
	 * @param dOutA Y-Axis value A
	 * @param dInB X-Axis value B
	 * @param dOutB Y-Axis value B
	 * 
	 * @return false if equation is invalid
	 */
	public synchronized boolean setConversionValues(double dInA, double dOutA, double dInB, double dOutB) {
		
		// The points are stored only after validation. After a false return, the getters still
		// report the points that dEqA and dEqB were derived from.
		if (dInB == dInA) {
			// The A and B input values cannot be equal
			return false;
		}
		
		if (dOutB == dOutA) {
			// The A and B output values cannot be equal
			return false;
		}
		
		this.dInA = dInA;
		this.dOutA = dOutA;
		this.dInB = dInB;
		this.dOutB = dOutB;
		
		// Example: (1, 5) and (3, 9) give dEqA = 4 / 2 = 2 and dEqB = 5 - 2 * 1 = 3.
		dEqA = (dOutB - dOutA) / (dInB - dInA);
		dEqB = dOutA - (dEqA * dInA);

		
		
		return true;
	}
	
	public synchronized double getInputA() {
		return dInA;
	}
	public synchronized double getInputB() {
		return dInB;
	}
	public synchronized double getOutputA() {
		return dOutA;
	}
	public synchronized double getOutputB() {
		return dOutB;
	}
	public synchronized double getEqA() {
		return dEqA;
	}
	public synchronized double getEqB() {
		return dEqB;
	}
	
	/**
	 * Returns whether this equation is inverse, i.e. its slope is zero or negative.
	 * 
	 * @return Will return true if it is an inverse equation
	 */
	public boolean isInverse() {
		// Check whether the slope is zero or smaller
		return getEqA() <= 0.;
	}
	
	/**
	 * Returns output string in the form of a linear equation. Returns an error text if
	 * invalid values have been given.
	 * 
	 * @param dInA X-Axis value A
	 * @param dOutA Y-Axis value A
	 * @param dInB X-Axis value B
	 * @param dOutB Y-Axis value B
	 * @return
	 */
	public static String getFormulaStringForValues(double dInA, double dOutA, double dInB, double dOutB) {
		
		// The same validation and derivation as setConversionValues, with no effect on any
		// instance.
		if (dInB == dInA) {
			// The A and B input values cannot be equal
			return Translation.get("error") + " A == B";
		}
		
		if (dOutB == dOutA) {
			// The A and B output values cannot be equal
			return Translation.get("error") + " A == B";
		}
		
		try {
			double dEqA = (dOutB - dOutA) / (dInB - dInA);
			double dEqB = dOutA - (dEqA * dInA);
			
			return (dEqA + "x + " + dEqB); 
		}
		
		catch (Exception ex) {
			return Translation.get("error");
		}
	}


}
