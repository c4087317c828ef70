/*
 * JAXB-bound bean for an XML header: three required elements, set through plain setters and
 * written in the order propOrder fixes.
 */
package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * FIELD access makes JAXB read and write the protected fields directly, so the getters and setters
 * below are not bound.
 */
@XmlAccessorType(value=XmlAccessType.FIELD)
@XmlType(name="wv_header",propOrder= {"firm","version","creationtime"})
public class WvHeader {
	
	@XmlElement(required=true)
	protected String firm;
	
	@XmlElement(required=true)
	protected String version;
	
	// Written as xsd:dateTime, and required=true makes the generated schema declare the element
	// mandatory.
	@XmlElement(required=true)
	@XmlSchemaType(name="dateTime")
	protected XMLGregorianCalendar creationtime;

	public String getFirm() {
		return firm;
	}

	public void setFirm(String firm) {
		this.firm = firm;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public XMLGregorianCalendar getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(XMLGregorianCalendar creationtime) {
		this.creationtime = creationtime;
	}

}
