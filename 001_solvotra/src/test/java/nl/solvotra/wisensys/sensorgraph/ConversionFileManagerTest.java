/*
 * These tests cover saved linear conversions and their graphs, the per-screen copies of an
 * equation, and the value type codes. In the first test, ConversionFileManager writes the
 * conversions into the temporary folder. The equation and graph are then removed from their static
 * managers, and loading must rebuild equal but new objects, with the graph linked again. The
 * second test refuses an edit on a screen 1 equation and compares it with its screen 2 copy. The
 * third checks that every value type's code leads back to the same type.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationLinear;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

class ConversionFileManagerTest {

    @Test
    void conversionsAreSavedAndLoadedBack(@TempDir Path directory) throws Exception {
        TestProgram.use(directory);
        ConversionFileManager manager = new ConversionFileManager();
        EquationLinear equation = addPressureEquation();
        Graph graph = equation.getGraph();

        assertTrue(manager.saveConversions());
        // Both are removed so that loadConversions has to create them again; assertNotSame below
        // proves a new object came back.
        EquationManager.removeEquation(equation);
        GraphManager.removeGraph(1, graph);

        assertTrue(manager.loadConversions());

        EquationLinear loaded = null;
        // The loaded equation is found by unique name on screen 1. If none matches, loaded stays
        // null and the test fails at getTitle.
        for (Equation e : EquationManager.getEquations(1)) {
            if (e.getUniqueName().equals(equation.getUniqueName())) {
                loaded = (EquationLinear) e;
            }
        }
        assertNotSame(equation, loaded);
        assertEquals("Pressure", loaded.getTitle());
        assertEquals("bar", loaded.getUnit());
        assertEquals(ValueType.ValueTypes.VALUE_TYPE_RMS_VOLTAGE, loaded.getValueType().getValType());
        // The points 4→0 and 20→10 give a slope of 10/16 = 0.625, so input 12 gives (12 − 4) ×
        // 0.625 = 5.
        assertEquals(5., loaded.evaluate(12.), 1e-9);
        // The graph link is restored by unique name, and the graph itself must be back in screen
        // 1's manager.
        assertEquals(graph.getUniqueName(), loaded.getGraph().getUniqueName());
        assertEquals("Pressure view", loaded.getGraph().getTitle());
        assertTrue(GraphManager.getGraphs(1).contains(loaded.getGraph()));
    }

    @Test
    void aCopyForAnotherScreenConvertsAsItsTemplateAfterARejectedEdit(@TempDir Path directory) throws Exception {
        TestProgram.use(directory);
        EquationLinear template = addPressureEquation();

        // Equal inputs are refused, and the template keeps converting with its earlier points.
        assertFalse(template.setConversionValues(4., 0., 4., 10.));
        // The screen 2 equation with the template's unique name must give the same value as the
        // template at input 12, which is 5.
        Equation copy = EquationManager.getEquation(2, template.getUniqueName());
        assertEquals(template.evaluate(12.), copy.evaluate(12.), 1e-9);
    }

    @Test
    void eachValueTypeIsFoundByItsCodeAndNamedByItsOwnKey() {
        // The conversion dialog lists value types by code and reads the chosen one back by code.
        for (ValueType.ValueTypes type : ValueType.ValueTypes.values()) {
            // Each constant's code must map back to that same constant, so two types sharing a
            // code would fail here.
            assertEquals(type, ValueType.ValueTypes.getValueType(type.getDefaultValueType()));
        }
        assertNotEquals(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE.toString(), ValueType.ValueTypes.VALUE_TYPE_KG.toString());
    }

    /** A 4-20 to 0-10 conversion on screen 1, with its own graph. */
    private static EquationLinear addPressureEquation() {
        // The graph is added before the equation, which refers to it only by its unique name.
        Graph graph = new Graph(1, GraphManager.generateUniqueName(), "Pressure view");
        GraphManager.addGraph(graph);
        EquationLinear equation = new EquationLinear(1, EquationManager.generateUniqueName(), graph.getUniqueName(), "Pressure", "bar",
                new ValueType(ValueType.ValueTypes.VALUE_TYPE_RMS_VOLTAGE));
        // The arguments run input, output, input, output, so 4 maps to 0 and 20 maps to 10; the
        // returned result is not checked here.
        equation.setConversionValues(4., 0., 20., 10.);
        EquationManager.addEquation(equation);
        return equation;
    }
}
