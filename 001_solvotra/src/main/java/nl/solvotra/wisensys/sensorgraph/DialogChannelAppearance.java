/*
 * Lets the user set a data channel's line colour, thickness and style, then writes them to the
 * channel and stores them with DataChannel.saveAppearance. Colours are limited to a 216-entry
 * palette in which each RGB channel takes one of 0, 51, 102, 153, 204 or 255. The current colour
 * is snapped to that palette so that one swatch starts out selected. Clicking a swatch moves the
 * highlight, and Save reads the highlighted swatch and the two combo boxes. The dialog is modal
 * and shown from initGUI, so the constructor returns only once it closes.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelLineAppearance;
import nl.solvotra.wisensys.sensorgraph.datachannel.appearance.AppearanceLineStyle;
import nl.solvotra.wisensys.sensorgraph.datachannel.appearance.AppearanceLineWidth;
import nl.solvotra.wisensys.sensorgraph.datachannel.appearance.AppearanceOpacity;

public class DialogChannelAppearance extends JWDialog implements ActionListener{
	
	private JPanel panelColors;
	private JButton btSave;
	private JButton btCancel;
	
	private JComboBox<AppearanceLineWidth> comboThickness;
	private JComboBox<AppearanceLineStyle> comboStyle;

	private final DataChannel dataChannel;
	/**
	 * Snapshot of the channel's paint at construction time; the cast requires that paint to be a
	 * Color.
	 */
	private final Color color;
	private final DataChannelLineAppearance appearance;
	
	/**
	 * Swatch that currently carries the highlight border; initGUI always sets it, because the
	 * snapped current colour always lies on the palette grid.
	 */
	private JPanel selected;
	
	public DialogChannelAppearance(final DataChannel dataChannel) {
		super(SensorGraph.getSensorGraph(), true);	// modal
		this.dataChannel = dataChannel;
		this.color = (Color) dataChannel.getTimeSeriesPaint();
		this.appearance = dataChannel.getDataChannelLineAppearance();
		selected = null;
		this.initGUI();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btSave){
			this.actionSave();
		}else if(e.getSource() == btCancel){
			this.actionCancel();
		}
	}
	
	private void actionSave() {
		Color webColor = getClosestWebColor(selected.getBackground());
		AppearanceLineWidth alw = (AppearanceLineWidth) comboThickness.getSelectedItem();
		AppearanceLineStyle als = (AppearanceLineStyle) comboStyle.getSelectedItem();
		// The saved colour is always fully opaque, whatever alpha the old paint had.
		Color seriesPaint = new Color(webColor.getRed(), webColor.getGreen(), webColor.getBlue(), AppearanceOpacity.PERCENT_100.opacity);
		dataChannel.setDataChannelLineAppearance(new DataChannelLineAppearance(alw, als));
		dataChannel.setTimeSeriesPaint(seriesPaint);
		DataChannel.saveAppearance(dataChannel);
		this.dispose();	//close dialog
	}
	
	private void actionCancel() {
		this.dispose();	//close dialog
	}
	
	public void initGUI() {
		Color webColor = getClosestWebColor(color);
		
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setMinimumSize(new Dimension(300,0));
		setResizable(false);
		setTitle(dataChannel.getDataType().getSensor().getFriendlyName() + " - " + dataChannel.getTitle() + " (" + dataChannel.getUnit() + ")");
		
		panelColors = new JPanel();
		panelColors.setLayout(new MigLayout("fill, insets 0px, gap 0px 0px"));
		panelColors.setBorder(BorderFactory.createLoweredBevelBorder());
		// The loops give 6 red by 6 green by 6 blue = 216 swatches, with red in the outer loop.
		for( int k = 0; k <=255; k+= 51) {
			for( int j = 0; j <=255; j+= 51) {
				for( int i = 0; i <= 255; i+= 51) {
					Color c = new Color(k,j,i);
					final JPanel panelColor = new JPanel();
					panelColor.setCursor(new Cursor(Cursor.HAND_CURSOR));
					panelColor.setBackground(c);
					panelColor.setOpaque(true);
					panelColor.setMinimumSize(new Dimension(0,0));
					panelColor.setPreferredSize(new Dimension(10,15));
					panelColor.addMouseListener(
						new MouseAdapter() {
							@Override
							public void mousePressed(MouseEvent e) {
								actionSelectColor(panelColor);
							}});
					// Both colours have alpha 255, so comparing getRGB matches exactly one swatch.
					if(webColor.getRGB() == c.getRGB()) {
						actionSelectColor(panelColor);
					}
					// A row wraps only when green and blue are both 255, so the grid has 6 rows of
					// 36 swatches, one row per red value.
					panelColors.add(panelColor, (i == 255) && (j == 255) ? "wrap" : "");
				}
			}	
		}
		
		
		comboThickness = new JComboBox<>(AppearanceLineWidth.values());
		comboStyle = new JComboBox<>(AppearanceLineStyle.values());
		btSave = new MyJButtonSave();
		btSave.addActionListener(this);
		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(this);
		

		this.add(new JLabel(Translation.get("appearancepanel_label_linecolor") + ":"), "span, wrap");
		this.add(panelColors, "wrap");
		this.add(new JLabel(Translation.get("appearancepanel_label_linethickness") + ":"), "split, span");
		this.add(comboThickness, "wrap");
		this.add(new JLabel(Translation.get("appearancepanel_label_linestyle") + ":"), "split, span");
		this.add(this.comboStyle, "wrap");
		this.add(new JLabel(""), "span, split, growx");
		this.add(btSave, "");
		this.add(btCancel, "");
		
		// The stored width and style are preselected after the combo boxes exist and before pack.
		comboThickness.setSelectedItem(appearance.lineWidth);
		comboStyle.setSelectedItem(appearance.lineStyle);
		
		this.setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}});
		getRootPane().setDefaultButton(btSave);
		this.pack();
		this.setLocationRelativeTo(SensorGraph.getSensorGraph());
		this.setVisible(true);
		
	}
	
	/**
	 * Clears the border of the previous swatch so that only one swatch is highlighted at a time.
	 */
	private void actionSelectColor(JPanel panel) {
		if(this.selected != null) {
			this.selected.setBorder(null);	// This panel is now not selected anymore.
		}
		this.selected = panel;
		// The border shifts each channel by 128 modulo 256 so that it contrasts with the swatch;
		// for example (0, 51, 255) gives (128, 179, 127), drawn 3 pixels wide.
		this.selected.setBorder(
				BorderFactory.createLineBorder(new Color(
						(this.selected.getBackground().getRed() + 128) & 0xFF, 
						(this.selected.getBackground().getGreen() + 128) & 0xFF, 
						(this.selected.getBackground().getBlue() + 128) & 0xFF) , 3));
	}
	
	/**
	 * Each channel is snapped on its own to the nearest multiple of 51; for example red 25 is 25
	 * from 0 and 26 from 51, so it becomes 0, while red 26 becomes 51. The start value of 255
	 * still lets 255 itself match, because the candidate 255 has distance 0.
	 */
	private Color getClosestWebColor(Color c) {
		int red = 0;
		int green = 0;
		int blue = 0;
		
		int closest = 255;
		for (int i = 0; i <= 255; i += 51){
			if(Math.abs(i - c.getRed()) < closest) {
				closest = Math.abs(i - c.getRed());
				red = i;
			}
		}
		closest = 255;
		for (int i = 0; i <= 255; i += 51){
			if(Math.abs(i - c.getGreen()) < closest) {
				closest = Math.abs(i - c.getGreen());
				green = i;
			}
		}
		closest = 255;
		for (int i = 0; i <= 255; i += 51){
			if(Math.abs(i - c.getBlue()) < closest) {
				closest = Math.abs(i - c.getBlue());
				blue = i;
			}
		}
		return new Color(red, green, blue);
	}
}
