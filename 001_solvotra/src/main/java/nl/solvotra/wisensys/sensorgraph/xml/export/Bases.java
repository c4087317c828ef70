package nl.solvotra.wisensys.sensorgraph.xml.export;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper that holds the list of base elements. Each entry becomes one base child, in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bases", propOrder =
{
  "base"
})
public class Bases
{

  protected List<Base> base;

  /**
   * Gets the value of the base property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the base property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getBase().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link Base }
   * 
   * 
   */
  public List<Base> getBase()
  {
    // The list is created on first access, so the getter never returns null. A list that is never
    // accessed produces no base children.
    if (base == null)
    {
      base = new ArrayList<Base>();
    }
    return this.base;
  }

}
