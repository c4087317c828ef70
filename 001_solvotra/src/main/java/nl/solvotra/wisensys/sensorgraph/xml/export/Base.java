package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB reads and writes the fields directly, and the accessors below play no
 * part in marshalling. propOrder fixes the element order in the output and must name every mapped
 * field. A renamed field that is not updated here makes context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "base", propOrder =
{
  "friendlyname",
  "worldwideid",
  "connection",
  "productid",
  "baseaddress",
  "hostaddress",
  "ioboard",
  "rangeextenders",
  "sensors"
})
public class Base
{

  // required only marks the element as mandatory in a generated schema. A null field is simply
  // left out when marshalled, and no error is raised.
  @XmlElement(required = true)
  protected String friendlyname;
  @XmlElement(required = true)
  protected String worldwideid;
  @XmlElement(required = true)
  protected String connection;
  @XmlElement(required = true)
  protected String productid;
  @XmlElement(required = true)
  protected Deviceaddress baseaddress;
  @XmlElement(required = true)
  protected Deviceaddress hostaddress;
  // ioboard and rangeextenders are optional. The exporter always sets rangeextenders, even with no
  // entries, but sets ioboard only when the device has one.
  protected Ioboard ioboard;
  protected Rangeextenders rangeextenders;
  @XmlElement(required = true)
  protected Sensors sensors;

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
   * Gets the value of the worldwideid property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getWorldwideid()
  {
    return worldwideid;
  }

  /**
   * Sets the value of the worldwideid property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setWorldwideid(String value)
  {
    this.worldwideid = value;
  }

  /**
   * Gets the value of the connection property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getConnection()
  {
    return connection;
  }

  /**
   * Sets the value of the connection property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setConnection(String value)
  {
    this.connection = value;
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

  /**
   * Gets the value of the baseaddress property.
   * 
   * @return possible object is {@link Deviceaddress }
   * 
   */
  public Deviceaddress getBaseaddress()
  {
    return baseaddress;
  }

  /**
   * Sets the value of the baseaddress property.
   * 
   * @param value allowed object is {@link Deviceaddress }
   * 
   */
  public void setBaseaddress(Deviceaddress value)
  {
    this.baseaddress = value;
  }

  /**
   * Gets the value of the hostaddress property.
   * 
   * @return possible object is {@link Deviceaddress }
   * 
   */
  public Deviceaddress getHostaddress()
  {
    return hostaddress;
  }

  /**
   * Sets the value of the hostaddress property.
   * 
   * @param value allowed object is {@link Deviceaddress }
   * 
   */
  public void setHostaddress(Deviceaddress value)
  {
    this.hostaddress = value;
  }

  /**
   * Gets the value of the ioboard property.
   * 
   * @return possible object is {@link Ioboard }
   * 
   */
  public Ioboard getIoboard()
  {
    return ioboard;
  }

  /**
   * Sets the value of the ioboard property.
   * 
   * @param value allowed object is {@link Ioboard }
   * 
   */
  public void setIoboard(Ioboard value)
  {
    this.ioboard = value;
  }

  /**
   * Gets the value of the rangeextenders property.
   * 
   * @return possible object is {@link Rangeextenders }
   * 
   */
  public Rangeextenders getRangeextenders()
  {
    return rangeextenders;
  }

  /**
   * Sets the value of the rangeextenders property.
   * 
   * @param value allowed object is {@link Rangeextenders }
   * 
   */
  public void setRangeextenders(Rangeextenders value)
  {
    this.rangeextenders = value;
  }

  /**
   * Gets the value of the sensors property.
   * 
   * @return possible object is {@link Sensors }
   * 
   */
  public Sensors getSensors()
  {
    return sensors;
  }

  /**
   * Sets the value of the sensors property.
   * 
   * @param value allowed object is {@link Sensors }
   * 
   */
  public void setSensors(Sensors value)
  {
    this.sensors = value;
  }

}
