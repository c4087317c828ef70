/**
 * Binds this package's types to that namespace and also qualifies local child elements.
 */
@XmlSchema(namespace = "http://vendor.example/sensorgraph/network", elementFormDefault = XmlNsForm.QUALIFIED)
package nl.solvotra.wisensys.sensorgraph.xml.export;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
