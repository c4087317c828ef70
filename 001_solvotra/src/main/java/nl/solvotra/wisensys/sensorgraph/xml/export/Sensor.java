package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One realtime sensor: its address and friendly name, then its exported parameters and data
 * channels, written in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sensor", propOrder =
{
  "deviceaddress",
  "name",
  "parameters",
  "datachannels"
})
public class Sensor
{

  @XmlElement(required = true)
  protected Deviceaddress deviceaddress;
  // Filled from the sensor's friendly name.
  @XmlElement(required = true)
  protected String name;
  // Both fields are optional, but the exporter always sets them. They appear even when empty, and
  // parameters never holds IDs 79 to 88.
  protected Parameters parameters;
  protected Datachannels datachannels;

  /**
   * Gets the value of the deviceaddress property.
   * 
   * @return possible object is {@link Deviceaddress }
   * 
   */
  public Deviceaddress getDeviceaddress()
  {
    return deviceaddress;
  }

  /**
   * Sets the value of the deviceaddress property.
   * 
   * @param value allowed object is {@link Deviceaddress }
   * 
   */
  public void setDeviceaddress(Deviceaddress value)
  {
    this.deviceaddress = value;
  }

  /**
   * Gets the value of the name property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * Gets the value of the parameters property.
   * 
   * @return possible object is {@link Parameters }
   * 
   */
  public Parameters getParameters()
  {
    return parameters;
  }

  /**
   * Sets the value of the parameters property.
   * 
   * @param value allowed object is {@link Parameters }
   * 
   */
  public void setParameters(Parameters value)
  {
    this.parameters = value;
  }

  /**
   * Gets the value of the datachannels property.
   * 
   * @return possible object is {@link Datachannels}
   * 
   */
  public Datachannels getDatachannels()
  {
    return datachannels;
  }

  /**
   * Sets the value of the datachannels property.
   * 
   * @param value allowed object is {@link Datachannels }
   * 
   */
  public void setDatachannels(Datachannels value)
  {
    this.datachannels = value;
  }

}
