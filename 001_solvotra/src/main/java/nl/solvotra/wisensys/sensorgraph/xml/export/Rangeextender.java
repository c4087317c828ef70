package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One range extender and everything below it: its sensors and further range extenders, nested to
 * any depth. Fields are written in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeextender", propOrder =
{
  "address",
  "gateway",
  "rangeextenders",
  "sensors"
})
public class Rangeextender
{

  @XmlElement(required = true)
  protected Deviceaddress address;
  @XmlElement(required = true)
  protected Deviceaddress gateway;
  // Optional in the schema, but the exporter always sets it. When there are no entries, it is
  // written as an empty rangeextenders element.
  protected Rangeextenders rangeextenders;
  // The exporter always sets this, possibly with no sensors in it.
  @XmlElement(required = true)
  protected Sensors sensors;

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
   * Gets the value of the gateway property.
   * 
   * @return possible object is {@link Deviceaddress }
   * 
   */
  public Deviceaddress getGateway()
  {
    return gateway;
  }

  /**
   * Sets the value of the gateway property.
   * 
   * @param value allowed object is {@link Deviceaddress }
   * 
   */
  public void setGateway(Deviceaddress value)
  {
    this.gateway = value;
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
