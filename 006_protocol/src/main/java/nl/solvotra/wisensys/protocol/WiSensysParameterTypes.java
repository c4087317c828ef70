/*
 * Numeric codes for parameter data types, all marked deprecated. The codes run from 0 (unknown) to
 * 12 with no gaps.
 */
package nl.solvotra.wisensys.protocol;

@Deprecated
public class WiSensysParameterTypes {
	
	/**
	 * Numeric types come in pairs: each signed code is odd and its unsigned form is the next even
	 * code, such as 9 and 10 for 32-bit integers.
	 */
	@Deprecated
	public static final int PAR_TYPE_BOOLEAN = 2;

	@Deprecated
	public static final int PAR_TYPE_DOUBLE16_SIGNED = 7;

	@Deprecated
	public static final int PAR_TYPE_DOUBLE16_UNSIGNED = 8;

	@Deprecated
	public static final int PAR_TYPE_DOUBLE32_SIGNED = 11;

	@Deprecated
	public static final int PAR_TYPE_DOUBLE32_UNSIGNED = 12;
	
	@Deprecated
	public static final int PAR_TYPE_INT16_SIGNED = 5;
	
	@Deprecated
	public static final int PAR_TYPE_INT16_UNSIGNED = 6;
	
	@Deprecated
	public static final int PAR_TYPE_INT32_SIGNED = 9;

	@Deprecated
	public static final int PAR_TYPE_INT32_UNSIGNED = 10;
	
	@Deprecated
	public static final int PAR_TYPE_INT8_SIGNED = 3;
	
	@Deprecated
	public static final int PAR_TYPE_INT8_UNSIGNED = 4;

	@Deprecated
	public static final int PAR_TYPE_STRING = 1;

	@Deprecated
	public static final int PAR_TYPE_UNKNOWN = 0;

}
