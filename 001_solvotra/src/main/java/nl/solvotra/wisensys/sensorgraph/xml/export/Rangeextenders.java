package nl.solvotra.wisensys.sensorgraph.xml.export;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for the range extenders under a base or under another range extender. The order follows
 * the device lists they were taken from.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeextenders", propOrder =
{
  "rangeextender"
})
public class Rangeextenders
{

  @XmlElement(required = true)
  protected List<Rangeextender> rangeextender;

  /**
   * Gets the value of the rangeextender property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the rangeextender property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getRangeextender().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link Rangeextender }
   * 
   * 
   */
  public List<Rangeextender> getRangeextender()
  {
    // The field stays null until the first add, and until then the wrapper marshals as an empty
    // element. The getter never returns null.
    if (rangeextender == null)
    {
      rangeextender = new ArrayList<Rangeextender>();
    }
    return this.rangeextender;
  }

}
