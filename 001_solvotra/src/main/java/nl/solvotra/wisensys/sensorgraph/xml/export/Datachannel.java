package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One channel of a sensor's data type. The fields are mapped directly and written in propOrder
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "datachannel", propOrder =
{
  "id",
  "friendlyname",
  "valuetype",
  "multiplier"
})
public class Datachannel
{

  // id holds the channel index as a decimal string, not as a numeric type.
  @XmlElement(required = true)
  protected String id;
  @XmlElement(required = true)
  protected String friendlyname;
  @XmlElement(required = true)
  protected String valuetype;
  // This field is a primitive, so it can never be absent. It is always written, as 0.0 when it was
  // never set.
  protected double multiplier;

  /**
   * Gets the value of the id property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getId()
  {
    return id;
  }

  /**
   * Sets the value of the id property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setId(String value)
  {
    this.id = value;
  }

  /**
   * Gets the value of the friendlyname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getFriendlyname()
  {
    return friendlyname;
  }

  /**
   * Sets the value of the friendlyname property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setFriendlyname(String value)
  {
    this.friendlyname = value;
  }

  /**
   * Gets the value of the valuetype property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getValuetype()
  {
    return valuetype;
  }

  /**
   * Sets the value of the valuetype property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setValuetype(String value)
  {
    this.valuetype = value;
  }

  /**
   * Gets the value of the multiplier property.
   * 
   */
  public double getMultiplier()
  {
    return multiplier;
  }

  /**
   * Sets the value of the multiplier property.
   * 
   */
  public void setMultiplier(double value)
  {
    this.multiplier = value;
  }

}
