package nl.solvotra.wisensys.sensorgraph.xml.export;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for the exported parameters of one sensor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameters", propOrder =
{
  "parameter"
})
public class Parameters
{

  protected List<Parameter> parameter;

  /**
   * Gets the value of the parameter property. This returns the live list, so items are added with
   * getParameter().add(newItem).
   */
  public List<Parameter> getParameter()
  {
    if (parameter == null)
    {
      parameter = new ArrayList<Parameter>();
    }
    return this.parameter;
  }

}
