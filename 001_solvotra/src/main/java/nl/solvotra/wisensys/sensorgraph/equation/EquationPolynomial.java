package nl.solvotra.wisensys.sensorgraph.equation;

import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * Polynomial equation; not implemented yet
 */
public class EquationPolynomial extends Equation {
	
	/**
	 * Protected, and never built by Equation.createEquation. EquationManager.getEquation returns
	 * null when it finds one of these as a template.
	 */
	protected EquationPolynomial(int screen, final String uniqueName, final String graphUniqueName, 
			final String title, final String unit, final ValueType valueType) {
		super(screen, uniqueName, graphUniqueName, title, unit, valueType);
	}

	@Override
	public double evaluate(double y) {
		// TODO: Implement
		return 0.;
	}
	
	/**
	 * Evaluates reverse equation
	 * 
	 * @return Evaluated inverse value
	 */
	public double evaluateInverse(double y) {
		// TODO: Not supported
		return 0.;
	}

	@Override
	public String getFormulaString() {
		// TODO: Implement
		return null;
	}

	/**
	 * Returns whether this EquationPolynomial is inverse.
	 * 
	 * @return Always false
	 */
	@Override
	public boolean isInverse() {
		// FIXME: NOT SUPPORTED
		return false;
	}

}
