package nl.solvotra.wisensys.sensorgraph.xml.export;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for the channels of one sensor. Entries are written in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "datachannels", propOrder =
{
  "datachannel"
})
public class Datachannels
{

  protected List<Datachannel> datachannel;

  /**
   * Gets the value of the Datachannel property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the Datachannel property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getDatachannel().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link Datachannel }
   * 
   * 
   */
  public List<Datachannel> getDatachannel()
  {
    // The list is created lazily, so callers add through this getter instead of a setter. The
    // getter never returns null.
    if (datachannel == null)
    {
      datachannel = new ArrayList<Datachannel>();
    }
    return this.datachannel;
  }

}
