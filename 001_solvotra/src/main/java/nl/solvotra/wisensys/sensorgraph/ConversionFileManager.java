/*
 * Persists user-made graphs and linear equations of screen 1 as XML and restores them into
 * GraphManager and EquationManager. saveConversions builds a "conversions" root with one "graph"
 * element per kept graph and one "equation" element per kept equation, then writes the whole
 * document. loadConversions reads the same layout back and registers graphs before equations,
 * because each equation refers to its graph by unique name. Both methods report failure as false
 * instead of throwing.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.List;

import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationLinear;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Saves the user's views (graphs) and equations of the graph screen to conversions.xml in the
 * public settings directory and loads them back. Built-in graphs and equations are not stored.
 */
public class ConversionFileManager {
	private final String strFileName;

	public ConversionFileManager() {
		// Only the bare name is kept; the public settings directory is prepended on every load and
		// save.
		strFileName = "conversions.xml";
	}

	/**
	 * Graphs are loaded before equations, so each equation finds its graph. Returns false on any
	 * failure, including a missing or malformed file; what was loaded before the failure stays.
	 */
	public boolean loadConversions() {
		Element rootNode;

		SAXBuilder builder = new SAXBuilder();
		// Neither external general nor parameter entities are resolved, so the parsed content
		// comes from this file alone.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		try {
			Document document = builder.build(new File(SensorGraph.getPublicSettingsDirectory() + "/" + strFileName));

			rootNode = document.getRootElement();
			// A file with another root element is rejected before any graph or equation is
			// registered.
			if (!rootNode.getName().equals("conversions")) {
				Debug.println("Load conversions: Wrong root element (" + rootNode.getName() + ")", Debug.DEBUG_MASK_GUI);
				return false;
			}

			// Every loaded graph is placed on screen 1; a missing child gives null text from
			// getChildText.
			for (Element elementGraph : (List<Element>) rootNode.getChildren("graph")) {
				GraphManager.addGraph(new Graph(1, elementGraph.getChildText("uniquename"), elementGraph.getChildText("title")));
			}

			for (Element elementEquation : (List<Element>) rootNode.getChildren("equation")) {
				// The equation's graph is looked up by its unique name on screen 1.
				EquationLinear equation = new EquationLinear(1, elementEquation.getChildText("uniquename"),
						elementEquation.getChildText("graph"),
						elementEquation.getChildText("title"),
						elementEquation.getChildText("unit"),
						new ValueType(ValueType.ValueTypes.valueOf(elementEquation.getChildText("valuetype"))));
				// A missing or non-numeric value throws here, or in ValueType.valueOf above for an
				// unknown name; the catch below then returns false, and entries already added stay
				// registered.
				equation.setConversionValues(Double.parseDouble(elementEquation.getChildText("inputa")),
						Double.parseDouble(elementEquation.getChildText("outputa")),
						Double.parseDouble(elementEquation.getChildText("inputb")),
						Double.parseDouble(elementEquation.getChildText("outputb")));
				EquationManager.addEquation(equation);
			}

			return true;
		} catch (Exception e) {
			Debug.println("Load conversions: " + e.getMessage(), Debug.DEBUG_MASK_GUI);
			return false;
		}
	}

	/**
	 * The whole file is rewritten each time.
	 */
	public boolean saveConversions() {
		Element rootNode, element;

		try {
			rootNode = new Element("conversions");

			for (Graph graph : GraphManager.getGraphs(1)) {
				// Besides built-in graphs, any graph whose own screen is not 1 is skipped.
				if (graph.getScreen() != 1 || graph.isDefault()) continue;

				element = new Element("graph");
				element.addContent(new Element("uniquename").setText(graph.getUniqueName()));
				element.addContent(new Element("title").setText(graph.getTitle()));
				rootNode.addContent(element);
			}

			for (Equation equation : EquationManager.getEquations(1)) {
				// Only linear equations can be made by the user.
				if (equation.getScreen() != 1 || equation.isDefault() || !(equation instanceof EquationLinear)) continue;

				EquationLinear equationLinear = (EquationLinear) equation;
				element = new Element("equation");
				element.addContent(new Element("uniquename").setText(equation.getUniqueName()));
				// This unique name is the "graph" text the loader passes to EquationLinear.
				element.addContent(new Element("graph").setText(equation.getGraph().getUniqueName()));
				element.addContent(new Element("title").setText(equation.getTitle()));
				element.addContent(new Element("unit").setText(equation.getUnit()));
				// The enum constant's name is stored, so renaming a constant makes older files
				// fail to load.
				element.addContent(new Element("valuetype").setText(equation.getValueType().getValType().name()));
				// Double.toString gives text that Double.parseDouble reads back to the same value,
				// for example "0.1".
				element.addContent(new Element("inputa").setText(Double.toString(equationLinear.getInputA())));
				element.addContent(new Element("outputa").setText(Double.toString(equationLinear.getOutputA())));
				element.addContent(new Element("inputb").setText(Double.toString(equationLinear.getInputB())));
				element.addContent(new Element("outputb").setText(Double.toString(equationLinear.getOutputB())));
				rootNode.addContent(element);
			}

			Format format = Format.getPrettyFormat();
			format.setEncoding(SensorGraphFlags.ENCODING);
			XMLOutputter outputter = new XMLOutputter(format);
			OutputStreamWriter writer = FileWriterFactory.getOutputStreamWriter(SensorGraph.getPublicSettingsDirectory() + "/" + strFileName);

			try {
				outputter.output(new Document(rootNode), writer);
			} finally {
				// The writer is closed even when output fails; that exception still reaches the
				// outer catch and yields false.
				writer.close();
			}
			return true;
		} catch (Exception e) {
			// Save failures print a stack trace, while load failures go to Debug.println.
			e.printStackTrace();
			return false;
		}
	}
}
