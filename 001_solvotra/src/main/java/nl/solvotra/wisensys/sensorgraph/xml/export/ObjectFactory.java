/*
 * Registry that JAXB finds when the context is built from this package. It offers one plain
 * factory method per export class and a wrapper that turns a Network into the root element with
 * its qualified name, so the untagged Network can be marshalled as a document.
 */
package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{

  /**
   * The one qualified name shared by the element declaration and the wrapper, so the marshalled
   * root matches the declared element.
   */
  private final static QName _Network_QNAME = new QName("http://vendor.example/sensorgraph/network", "network");

  public ObjectFactory()
  {
  }

  public Network createNetwork()
  {
    return new Network();
  }

  public Base createBase()
  {
    return new Base();
  }

  public Ioboard createIoboard()
  {
    return new Ioboard();
  }

  public Rangeextenders createRangeextenders()
  {
    return new Rangeextenders();
  }

  public Sensor createSensor()
  {
    return new Sensor();
  }

  public Deviceaddress createDeviceaddress()
  {
    return new Deviceaddress();
  }

  public Rangeextender createRangeextender()
  {
    return new Rangeextender();
  }

  public Bases createBases()
  {
    return new Bases();
  }

  public Sensors createSensors()
  {
    return new Sensors();
  }

  public WvHeader createWvHeader()
  {
    return new WvHeader();
  }

  public Parameter createParameter()
  {
    return new Parameter();
  }

  public Parameters createParameters()
  {
    return new Parameters();
  }

  public Datachannel createDatachannel()
  {
    return new Datachannel();
  }

  public Datachannels createDatachannels()
  {
    return new Datachannels();
  }

  /**
   * Declares the global root element that maps to Network. The null scope in the wrapper marks it
   * as global rather than local to some type.
   */
  @XmlElementDecl(namespace = "http://vendor.example/sensorgraph/network", name = "network")
  public JAXBElement<Network> createNetwork(Network value)
  {
    return new JAXBElement<Network>(_Network_QNAME, Network.class, null, value);
  }

}
