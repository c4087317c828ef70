package nl.solvotra.wisensys.sensorgraph.xml.export;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One sensor parameter: its ID, its name and one or more readable values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameter", propOrder =
{
  "id",
  "name",
  "value"
})
public class Parameter
{

  protected int id;
  @XmlElement(required = true)
  protected String name;
  @XmlElement(required = true)
  protected List<String> value;

  public int getID()
  {
    return id;
  }

  public void setID(int value)
  {
    this.id = value;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * Gets the value property. This returns the live list, so values are added with
   * getValue().add(newItem).
   */
  public List<String> getValue()
  {
    if (value == null)
    {
      value = new ArrayList<String>();
    }
    return this.value;
  }

}
