package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the document: the header first, then the bases, as fixed by propOrder. This class has
 * no root element annotation, so it is marshalled through the ObjectFactory JAXBElement.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "network", propOrder =
{
  "header",
  "bases"
})
public class Network
{

  @XmlElement(required = true)
  protected WvHeader header;
  @XmlElement(required = true)
  protected Bases bases;

  /**
   * Gets the value of the header property.
   * 
   * @return possible object is {@link WvHeader }
   * 
   */
  public WvHeader getHeader()
  {
    return header;
  }

  /**
   * Sets the value of the header property.
   * 
   * @param value allowed object is {@link WvHeader }
   * 
   */
  public void setHeader(WvHeader value)
  {
    this.header = value;
  }

  /**
   * Gets the value of the bases property.
   * 
   * @return possible object is {@link Bases }
   * 
   */
  public Bases getBases()
  {
    return bases;
  }

  /**
   * Sets the value of the bases property.
   * 
   * @param value allowed object is {@link Bases }
   * 
   */
  public void setBases(Bases value)
  {
    this.bases = value;
  }

}
