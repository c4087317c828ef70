/*
 * Keeps one process-wide static list of Graph objects, guarded by the class lock, and hands them
 * out by screen. createGraph returns the graph with the same name and screen if there is one.
 * Otherwise it creates a new Graph that copies the title of a same-named graph on another screen,
 * or builds a fresh graph when no name matches, and adds the result to the list. removeGraph
 * deletes related equations through EquationManager before removing the graph itself.
 */
package nl.solvotra.wisensys.sensorgraph.graph;

import java.util.ArrayList;
import java.util.List;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;

public class GraphManager {

	private static List<Graph> graphs = new ArrayList<Graph>();

	public static void addGraph(Graph graph) {
		// The lock is reentrant, so createGraph can call this while it already holds the class
		// lock.
		synchronized (GraphManager.class) {
			graphs.add(graph);
		}
	}

	public static Graph createGraph(int screen, String uniqueName) {
		Graph graphSameNameScreen = null;
		Debug.println("GRAPH-MANAGER: Will try to get graph '" + uniqueName + "' - screen: " + screen, Debug.DEBUG_MASK_GUI);
		synchronized (GraphManager.class) {
			List<Graph> graphsCpy = new ArrayList<Graph>(graphs);
			for (Graph g : graphsCpy) {
				// An exact name-and-screen match is returned at once, even if a same-named graph
				// on another screen was seen earlier.
				if (g.getUniqueName().equals(uniqueName) && g.getScreen() == screen) {
					Debug.println("GRAPH-MANAGER: A graph already exists; returning: " + g, Debug.DEBUG_MASK_GUI);
					return g;
				}
				if (g.getUniqueName().equals(uniqueName)) {
					// When several graphs share the name, the last one seen in list order supplies
					// the title.
					graphSameNameScreen = g;
				}
			}
			if (graphSameNameScreen != null) {
				Debug.println("GRAPH-MANAGER: A graph already exists; returning a copy: " + graphSameNameScreen, Debug.DEBUG_MASK_GUI);
				Graph gph = new Graph(screen, uniqueName, graphSameNameScreen.getTitle());
				addGraph(gph);
				return gph;
			}
			Graph gph = Graph.createGraph(screen, uniqueName);
			addGraph(gph);
			return gph;
		}
	}

	public static String generateUniqueName() {
		// Joins the millisecond clock and a random integer from 0 to 999999; for example, time 123
		// and random 45 give "graph12345".
		return "graph" + System.currentTimeMillis() + (int) (Math.random() * 1000000);
	}

	public static ArrayList<Graph> getGraphs(int screen) {
		ArrayList<Graph> graphsRetrieved = new ArrayList<Graph>();
		List<Graph> graphsCpy;
		synchronized (GraphManager.class) {
			// Only the copy is taken under the lock, so filtering runs without holding it.
			graphsCpy = new ArrayList<Graph>(graphs);
		}
		for (Graph g : graphsCpy) {
			// Bitmask containment: a graph with screen 3 is returned for requests 1, 2 and 3, and
			// a request of 0 returns every graph.
			if ((g.getScreen() & screen) == screen) {
				graphsRetrieved.add(g);
			}
		}
		return graphsRetrieved;
	}

	public static void removeGraph(int currentScreen, Graph graph_x) {
		// first remove all equations for this graph
		ArrayList<DataChannel> dataChls = new ArrayList<DataChannel>(graph_x.getDataChannels());
		for (DataChannel c : dataChls) {
			EquationManager.removeEquation(c.getEquation());
		}
		// second remove all equations dedicated for this screen that belong
		// to this graph
		for (Equation e : EquationManager.getEquations(currentScreen)) {
			if (e.getGraph().equals(graph_x)) {
				EquationManager.removeEquation(e);
			}
		}
		synchronized (GraphManager.class) {
			graphs.remove(graph_x);
		}
	}

}
