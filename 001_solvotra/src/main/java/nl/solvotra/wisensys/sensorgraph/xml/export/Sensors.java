package nl.solvotra.wisensys.sensorgraph.xml.export;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for the sensors under a base or a range extender, in the order of the device's list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sensors", propOrder =
{
  "sensor"
})
public class Sensors
{

  protected List<Sensor> sensor;

  /**
   * Gets the value of the sensor property. This returns the live list, so items are added with
   * getSensor().add(newItem).
   */
  public List<Sensor> getSensor()
  {
    if (sensor == null)
    {
      sensor = new ArrayList<Sensor>();
    }
    return this.sensor;
  }

}
