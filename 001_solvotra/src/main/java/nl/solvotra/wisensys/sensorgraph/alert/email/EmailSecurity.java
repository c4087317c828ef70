package nl.solvotra.wisensys.sensorgraph.alert.email;

import nl.solvotra.translation.Translation;

/**
 * An email security type.
 */
public enum EmailSecurity {
	// possible values
	NONE(0), SSL(1), SSL_TLS(2), TLS(3);


	// numeric value of this security type
	public final int security;


	private EmailSecurity(int security) {
		this.security = security;
	}


	/**
	 * Gets the security for a specified number.
	 *
	 * @param security the security value used to indicate the type
	 * @return the security type
	 */
	public static EmailSecurity getSecurity(int security) {
		EmailSecurity result = NONE;

		for(EmailSecurity type : EmailSecurity.values()) {
			if(type.security == security) {
				result = type;
				break;
			}
		}

		return result;
	}


	@Override
	public String toString() {
		String result = "";

		switch (this) {
			case SSL:
				result = "SSL";
				break;
			case SSL_TLS:
				result = "SSL/TLS";
				break;
			case TLS:
				result = "TLS";
				break;
			default:
				result = Translation.get("na");
		}

		return result;
	}

}
