/*
 * Builds an in-memory JAXB tree that describes the sensor network and writes it as indented XML to
 * a file the user picks. performExport asks for a target file and passes the current host devices
 * to StartExport. StartExport puts a header and the bases under one Network root and marshals it.
 * getBases turns each host device into a base with its IO board, its range extenders (nested ones
 * through recursion in getRangeExtender) and its sensors. Each sensor carries its address, name,
 * filtered parameters and data channels, and linear calibration parameters are decoded from raw
 * bytes into two line points. One ObjectFactory is passed down through every builder call.
 */
package nl.solvotra.wisensys.sensorgraph.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFileChooser;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import nl.solvotra.utilities.SystemUtilities;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.RangeExtender;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.xml.export.Base;
import nl.solvotra.wisensys.sensorgraph.xml.export.Bases;
import nl.solvotra.wisensys.sensorgraph.xml.export.Datachannel;
import nl.solvotra.wisensys.sensorgraph.xml.export.Datachannels;
import nl.solvotra.wisensys.sensorgraph.xml.export.Deviceaddress;
import nl.solvotra.wisensys.sensorgraph.xml.export.Ioboard;
import nl.solvotra.wisensys.sensorgraph.xml.export.Network;
import nl.solvotra.wisensys.sensorgraph.xml.export.ObjectFactory;
import nl.solvotra.wisensys.sensorgraph.xml.export.Parameter;
import nl.solvotra.wisensys.sensorgraph.xml.export.Parameters;
import nl.solvotra.wisensys.sensorgraph.xml.export.Rangeextender;
import nl.solvotra.wisensys.sensorgraph.xml.export.Rangeextenders;
import nl.solvotra.wisensys.sensorgraph.xml.export.Sensor;
import nl.solvotra.wisensys.sensorgraph.xml.export.Sensors;
import nl.solvotra.wisensys.sensorgraph.xml.export.WvHeader;

public class SystemXmlExporter
{

  /**
   * Written into the header of every export as the format version.
   */
  private static String XMLVERSION = "1.0";

  public SystemXmlExporter()
  {
    super();
  }

  public void performExport() throws JAXBException
  {
    // The dialog opens in the public home directory, but the proposed file below sits in the user
    // home.
    JFileChooser chooser = new JFileChooser(SystemUtilities.getPublicHome());

    // The default name is the user home, a timestamp from the current time and a fixed suffix.
    File defaultFileName = new File(SystemUtilities.getUserHome() + "/" + PHPDateFormat.formatDateTimeFilename(Calendar.getInstance()) + "_system_status.xml");
    chooser.setSelectedFile(defaultFileName);

    // Blocks until the user closes the dialog, which is centred on the main window.
    int returnVal = chooser.showSaveDialog(SensorGraph.getSensorGraph());
    // On cancel or a dialog error nothing is written.
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      StartExport(chooser.getSelectedFile(), SensorGraph.getNetwork().getHostDevices());
    }
  }

  /**
   * Writes nothing, and does not even create the file, when the list is null or empty. A missing
   * or unwritable path is printed and swallowed, while a JAXBException from marshalling reaches
   * the caller. The stream is closed in the finally block on every path.
   */
  public void StartExport(File outputFile, List<HostDevice> hostDevices) throws JAXBException
  {
    FileOutputStream file = null;
    try
    {
      if (hostDevices != null && hostDevices.size() > 0)
      {
        // Opening creates or truncates the file here, before any content is built.
        file = new FileOutputStream(outputFile);

        ObjectFactory objectFactory = new ObjectFactory();
        Network network = objectFactory.createNetwork();
        network.setHeader(getWvHeader(objectFactory));
        network.setBases(getBases(objectFactory, hostDevices));

        // The context is built from the package name, which lets JAXB find ObjectFactory there and
        // every class it creates.
        JAXBContext context = JAXBContext.newInstance("nl.solvotra.wisensys.sensorgraph.xml.export");
        // The wrapper supplies the root element's qualified name from ObjectFactory.
        JAXBElement<Network> element = objectFactory.createNetwork(network);
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.marshal(element, file);
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The stream is still null when the list was empty or the file could not be opened.
      if (file != null)
      {
        try
        {
          file.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The creation time is the local time of this call. If no DatatypeFactory can be made, the
   * header is returned without a creation time.
   */
  private WvHeader getWvHeader(ObjectFactory objectFactory)
  {
    GregorianCalendar gregCal = new GregorianCalendar();

    WvHeader header = objectFactory.createWvHeader();
    header.setFirm("examplevendor");
    header.setVersion(XMLVERSION);
    XMLGregorianCalendar xmlGregCal = null;
    try
    {
      xmlGregCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(gregCal);
      header.setCreationtime(xmlGregCal);
    }
    catch (DatatypeConfigurationException e)
    {
      e.printStackTrace();
    }
    return header;
  }

  /**
   * Adds one base per host device, in list order. The IO board element is added only when the
   * device has one, while the range extender and sensor containers are always set, even when
   * empty.
   */
  private Bases getBases(ObjectFactory objectFactory, List<HostDevice> hostDevices)
  {
    Bases bases = objectFactory.createBases();

    for (HostDevice hostDevice : hostDevices)
    {
      Base base = objectFactory.createBase();
      base.setConnection(hostDevice.getConnection().getConnectionString());
      base.setFriendlyname(hostDevice.getFriendlyName());
      base.setProductid(hostDevice.getProductID());
      base.setWorldwideid(hostDevice.getWorldwideID());

      base.setHostaddress(getDeviceAddress(objectFactory, hostDevice.getHostDeviceAddress()));
      base.setBaseaddress(getDeviceAddress(objectFactory, hostDevice.getBaseDeviceAddress()));

      if (hostDevice.getIOBoard() != null)
      {
        Ioboard ioboard = objectFactory.createIoboard();
        ioboard.setModemtype(hostDevice.getIOBoard().getModemType(false).toString());
        ioboard.setProductid(hostDevice.getIOBoard().getProductID());
        ioboard.setAddress(getDeviceAddress(objectFactory, hostDevice.getIOBoard().getDeviceAddress()));
        base.setIoboard(ioboard);
      }

      // Range extenders
      Rangeextenders rangeExtenders = objectFactory.createRangeextenders();
      // Every child device must be a RangeExtender, or the cast below throws ClassCastException.
      ArrayList<?> rangeExtendersList = hostDevice.getChildDevices();
      for (int i = 0; i < rangeExtendersList.size(); i++)
      {
        // Each extender is built recursively, so its own nested extenders are included.
        rangeExtenders.getRangeextender().add(getRangeExtender(objectFactory, (RangeExtender) rangeExtendersList.get(i)));
      }
      base.setRangeextenders(rangeExtenders);

      // Sensor data
      Sensors sensors = objectFactory.createSensors();
      ArrayList<RealtimeSensor> sensorsList = hostDevice.getSensors();
      for (int i = 0; i < sensorsList.size(); i++)
      {
        sensors.getSensor().add(getSensor(objectFactory, sensorsList.get(i)));
      }
      base.setSensors(sensors);

      bases.getBase().add(base);
    }
    return bases;
  }

  /**
   * Copies the three numeric fields as decimal strings. A null address throws
   * NullPointerException.
   */
  private Deviceaddress getDeviceAddress(ObjectFactory objectFactory, DeviceAddress hostDeviceAddress)
  {
    Deviceaddress deviceaddress = objectFactory.createDeviceaddress();

    deviceaddress.setDeviceid(Integer.toString(hostDeviceAddress.getDeviceID()));
    deviceaddress.setDevicetype(Integer.toString(hostDeviceAddress.getDeviceType()));
    deviceaddress.setNetworkid(Integer.toString(hostDeviceAddress.getNetworkID()));

    return deviceaddress;
  }

  /**
   * Used for the sensors under bases and under range extenders alike.
   */
  private Sensor getSensor(ObjectFactory objectFactory, RealtimeSensor realtimeSensor)
  {
    Sensor sensor = objectFactory.createSensor();

    sensor.setDeviceaddress(getDeviceAddress(objectFactory, realtimeSensor.getDeviceAddress()));

    sensor.setName(realtimeSensor.getFriendlyName());

    sensor.setParameters(getSensorParameters(objectFactory, realtimeSensor));

    sensor.setDatachannels(getSensorDatachannels(objectFactory, realtimeSensor));

    return sensor;
  }

  /**
   * A linear calibration parameter yields four value elements, and any other kept parameter yields
   * one readable value.
   */
  private Parameters getSensorParameters(ObjectFactory objectFactory, RealtimeSensor realtimeSensor)
  {
    Parameters parameters = objectFactory.createParameters();

    for (WiSensysParameter param : realtimeSensor.getParameters())
    {
      // Parameter IDs 79 to 88 are left out of the export
      switch (param.getParameterID())
      {
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
        case 84:
        case 85:
        case 86:
        case 87:
        case 88:
          continue;
      }

      Parameter parameter = objectFactory.createParameter();
      parameter.setID(param.getParameterID());
      parameter.setName(param.getParameterProperties().friendlyName);
      if (param.isLinearCalibrationParameter())
      {
        String sensorValue = readParameterData(param);
        // The split gives, in order, x0, x1, y0 and y1. For example, "0.0;100.0;5.0;305.0" becomes
        // four values.
        String[] splitData = sensorValue.split(";");

        for (int j = 0; j < splitData.length; j++)
        {
          parameter.getValue().add(splitData[j]);
        }
      }
      else
      {
        parameter.getValue().add(param.getReadableValue());
      }
      parameters.getParameter().add(parameter);
    }

    return parameters;
  }

  /**
   * Recurses once for each nesting level, so the extender tree must be free of cycles or the
   * recursion never ends.
   */
  private Rangeextender getRangeExtender(ObjectFactory objectFactory, RangeExtender rangeExtender)
  {
    Rangeextender extender = objectFactory.createRangeextender();

    extender.setAddress(getDeviceAddress(objectFactory, rangeExtender.getDeviceAddress()));

    // Sensor data
    Sensors sensors = objectFactory.createSensors();
    ArrayList<RealtimeSensor> realtimeSensors = rangeExtender.getSensors();
    for (int i = 0; i < realtimeSensors.size(); i++)
    {
      sensors.getSensor().add(getSensor(objectFactory, realtimeSensors.get(i)));
    }
    extender.setSensors(sensors);

    // Range extenders
    Rangeextenders rangeExtenders = objectFactory.createRangeextenders();
    ArrayList<RangeExtender> rangeExtendersList = rangeExtender.getRangeExtenders();
    for (int i = 0; i < rangeExtendersList.size(); i++)
    {
      rangeExtenders.getRangeextender().add(getRangeExtender(objectFactory, rangeExtendersList.get(i)));
    }
    extender.setRangeextenders(rangeExtenders);

    return extender;
  }

  /**
   * Adds one entry per channel of the sensor's data type. The id is the channel index as a decimal
   * string, and the value type is the unit of the channel's equation.
   */
  private Datachannels getSensorDatachannels(ObjectFactory objectFactory, RealtimeSensor realtimeSensor)
  {
    Datachannels Datachannels = objectFactory.createDatachannels();

    for (DataChannel channel : realtimeSensor.getDataType().getDataChannels())
    {
      Datachannel datachannel = objectFactory.createDatachannel();
      datachannel.setFriendlyname(channel.getTitle());
      datachannel.setId("" + channel.getIndex());
      datachannel.setValuetype(channel.getEquation().getUnit());
      datachannel.setMultiplier(channel.getValueType().getPrecision());
      Datachannels.getDatachannel().add(datachannel);
    }

    return Datachannels;
  }

  /**
   * Needs at least four entries in the parameter data. Entries 0 and 1 form the offset and entries
   * 2 and 3 form the scale, each read low byte first.
   */
  private String readParameterData(WiSensysParameter parameter)
  {
    String result = "";
    int scaleValue = 0;
    int offsetValue = 0;
    int[] data = parameter.getParameterData();
    int rawXA = (data[3] << 8) + data[2];
    int rawOA = (data[1] << 8) + data[0];
    // Reinterprets the 16-bit value as signed two's complement. For example, bytes 0xFE and 0xFF
    // give 0xFFFE = 65534, which is above 0x7FFF, so the value becomes 65534 - 65536 = -2.
    if (rawXA > 0x7FFF)
    {
      rawXA = rawXA - 0x10000;
    }
    if (rawOA > 0x7FFF)
    {
      rawOA = rawOA - 0x10000;
    }
    // x = Scaleparameter A
    // y = Scaleparameter B
    // Punt A = 0, rawx0---Display value of Punt A
    // PuntB = X_MAX, rawx0 -- rawx1 -- Display range begin and end point

    double[] values = calculateCalibrationValuesInverse(parameter, rawXA, rawOA);

    // The values are joined with ';' in the order produced by calculateCalibrationValuesInverse,
    // using Double's default text form.
    result += values[0] + ";";
    result += values[1] + ";";
    result += values[2] + ";";
    result += values[3];

    return result;
  }

  /**
   * Evaluates the line y = A/prescaleA * x + B/prescaleB at x = 0 and x = 100 and returns {0, 100,
   * y0, y1}. The divisors come from WiSensysFunctions per parameter ID. For example, A = 300,
   * prescaleA = 100, B = 50 and prescaleB = 10 give slope 3.0 and offset 5.0, so the result is
   * {0.0, 100.0, 5.0, 305.0}.
   */
  public double[] calculateCalibrationValuesInverse(WiSensysParameter param, int scaleparameterA, int scaleparameterB)
  {
    double[] result = new double[4];
    int prescaleA = WiSensysFunctions.devideFactorA(param.getParameterID());
    int prescaleB = WiSensysFunctions.devideFactorB(param.getParameterID());
    // The x endpoints are fixed, so only the two y values depend on the stored parameter.
    int rawX0 = 0;
    int rawX1 = 100;

    // x = Scaleparameter A
    // y = Scaleparameter B
    // Punt A = 0, rawx0---Display value of Punt A
    // PuntB = X_MAX, rawx0 -- rawx1 -- Display range begin and end point

    result[0] = (double) rawX0;
    result[1] = (double) rawX1;
    // The cast applies before the division, so fractions survive. For example, 5/2 gives 2.5
    // rather than the integer 2.
    result[2] = (double) scaleparameterA / prescaleA * (double) rawX0 + (double) scaleparameterB / prescaleB;
    result[3] = (double) scaleparameterA / prescaleA * (double) rawX1 + (double) scaleparameterB / prescaleB;

    return result;
  }
}
