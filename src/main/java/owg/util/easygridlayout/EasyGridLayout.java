package owg.util.easygridlayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashSet;

/**
 * An alternative to directly using {@link GridBagLayout} that offers easier
 * constraint specification. It also offers a constructor to choose column and
 * row weights directly (which, surprisingly, {@link GridBagLayout} itself does
 * not provide...)
 * 
 * If you want to use {@link GridBagLayout} in more complex ways (such as
 * altering the {@link GridBagConstraints} of existing components), you should
 * use it directly instead.
 * */
public class EasyGridLayout extends GridBagLayout {
	/**
	 * Shared by every add: each add overwrites its grid fields. Weights stay 0.0 and fill stays
	 * BOTH, so sizing comes only from the column and row weights.
	 */
	public final GridBagConstraints constraints = new GridBagConstraints(0, 0,
			1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
	
	/**
	 * Constructs with all 0.0 weights.
	 * */
	public EasyGridLayout() {
		// Four columns and four rows, all weighted 0.0.
		this(new double[4], new double[4]);
	}
	
	/**
	 * Constructs with the specified weights.
	 * */
	public EasyGridLayout(double[] columnWeights, double[] rowWeights) {
		// The arrays are kept by reference, so later writes by the caller show through until
		// setColumnWeight or setRowWeight has to grow them.
		this.columnWeights = columnWeights;
		this.rowWeights = rowWeights;
	}
	
	/**
	 * Every grid cell covered by a component added through this layout; used to reject overlaps.
	 */
	public final HashSet<Point> occupied = new HashSet<Point>();
	
	/**
	 * A name carries no cell position, so it is always rejected.
	 */
	public void addLayoutComponent(String name, Component comp) {
		throw new IllegalArgumentException("Point or Rectangle required to add component "
			+ getClass().getName());
	}
	
	public void addLayoutComponent(Component comp, Object constraints) {
		if(constraints instanceof Point) {
			GridBagConstraints c = this.constraints;
			c.gridx = ((Point)constraints).x;
			c.gridy = ((Point)constraints).y;
			c.gridwidth = 1;
			c.gridheight = 1;
		} else if(constraints instanceof Rectangle) {
			GridBagConstraints c = this.constraints;
			c.gridx = ((Rectangle)constraints).x;
			c.gridy = ((Rectangle)constraints).y;
			c.gridwidth = ((Rectangle)constraints).width;
			c.gridheight = ((Rectangle)constraints).height;
		} else {
			throw new IllegalArgumentException("Point or Rectangle required to add component "
					+ getClass().getName());
		}
		// Checks each covered cell, then marks them. For example, Rectangle(2, 1, 3, 2) marks
		// x 2..4 on rows 1..2, which is six cells.
		for(int x = this.constraints.gridx, y = this.constraints.gridy, dx = 0, dy = 0;
				dy < this.constraints.gridheight; y++, dy++) {
			for(dx = 0, x = this.constraints.gridx; dx < this.constraints.gridwidth; x++, dx++) {
				if(occupied.contains(new Point(x, y))) {
					throw new IllegalArgumentException("Component "
						+ comp + " overlaps with a different component at "
						+ x + ", " + y);
				}
			}
		}
		for(int x = this.constraints.gridx, y = this.constraints.gridy, dx = 0, dy = 0;
				dy < this.constraints.gridheight; y++, dy++) {
			for(dx = 0, x = this.constraints.gridx; dx < this.constraints.gridwidth; x++, dx++) {
				occupied.add(new Point(x, y));
			}
		}
		// Reached only when no covered cell was already taken.
		setConstraints(comp, this.constraints);
	}
	
	public void removeLayoutComponent(Component comp) {
		// Frees the same cells that were marked on add, using the span stored for the component.
		GridBagConstraints c = getConstraints(comp);
		for(int x = c.gridx, y = c.gridy, dx = 0, dy = 0;
				dy < c.gridheight; y++, dy++) {
			for(dx = 0, x = c.gridx; dx < c.gridwidth; x++, dx++) {
				occupied.remove(new Point(x, y));
			}
		}
		super.removeLayoutComponent(comp);
	}
	
	/**
	 * Sets the weight of the specified column.
	 * */
	public void setColumnWeight(int index, double weight) {
		// A null array is created at exactly index + 1 entries.
		if(columnWeights == null) {
			columnWeights = new double[index + 1];
		} else {
			int len = columnWeights.length;
			if(len <= index) {
				// Doubles the length until index fits, e.g. length 4 and index 9 gives 8, then 16.
				// The max with 1 lets a zero-length array grow.
				do {
					len = Math.max(len * 2, 1);
				} while(len <= index);
				columnWeights = Arrays.copyOf(columnWeights, len);
			}
		}
		columnWeights[index] = weight;
	}
	
	/**
	 * Sets the weight of the specified row.
	 * */
	public void setRowWeight(int index, double weight) {
		// Same growth rule as setColumnWeight.
		if(rowWeights == null) {
			rowWeights = new double[index + 1];
		} else {
			int len = rowWeights.length;
			if(len <= index) {
				do {
					len = Math.max(len * 2, 1);
				} while(len <= index);
				rowWeights = Arrays.copyOf(rowWeights, len);
			}
		}
		rowWeights[index] = weight;
	}
}
