package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Written under a base only when the host device has an I/O board. All three fields are marked
 * required, and the exporter fills each of them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ioboard", propOrder =
{
  "address",
  "modemtype",
  "productid"
})
public class Ioboard
{

  @XmlElement(required = true)
  protected Deviceaddress address;
  // Holds the modem type as text, taken from its toString.
  @XmlElement(required = true)
  protected String modemtype;
  @XmlElement(required = true)
  protected String productid;

  /**
   * Gets the value of the address property.
   * 
   * @return possible object is {@link Deviceaddress }
   * 
   */
  public Deviceaddress getAddress()
  {
    return address;
  }

  /**
   * Sets the value of the address property.
   * 
   * @param value allowed object is {@link Deviceaddress }
   * 
   */
  public void setAddress(Deviceaddress value)
  {
    this.address = value;
  }

  /**
   * Gets the value of the modemtype property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getModemtype()
  {
    return modemtype;
  }

  /**
   * Sets the value of the modemtype property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setModemtype(String value)
  {
    this.modemtype = value;
  }

  /**
   * Gets the value of the productid property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getProductid()
  {
    return productid;
  }

  /**
   * Sets the value of the productid property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setProductid(String value)
  {
    this.productid = value;
  }

}
