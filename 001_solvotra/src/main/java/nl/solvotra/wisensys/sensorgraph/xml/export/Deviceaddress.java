package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A device address as three decimal strings: network ID, device type and device ID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deviceaddress", propOrder =
{
  "networkid",
  "devicetype",
  "deviceid"
})
public class Deviceaddress
{

  @XmlElement(required = true)
  protected String networkid;
  @XmlElement(required = true)
  protected String devicetype;
  @XmlElement(required = true)
  protected String deviceid;

  /**
   * Gets the value of the networkid property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getNetworkid()
  {
    return networkid;
  }

  /**
   * Sets the value of the networkid property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setNetworkid(String value)
  {
    this.networkid = value;
  }

  /**
   * Gets the value of the devicetype property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDevicetype()
  {
    return devicetype;
  }

  /**
   * Sets the value of the devicetype property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setDevicetype(String value)
  {
    this.devicetype = value;
  }

  /**
   * Gets the value of the deviceid property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDeviceid()
  {
    return deviceid;
  }

  /**
   * Sets the value of the deviceid property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setDeviceid(String value)
  {
    this.deviceid = value;
  }

}
