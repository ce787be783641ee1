package owg.util.swing;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import owg.util.observables.Disposable;
import owg.util.observables.DisposeListenerList;

/**
 * There is no built-in support for scaling the sizes of UI elements in Swing.
 * This class basically provides functionality for scaling the sizes of up UI
 * elements.
 *
 */
public class ScalableSwing implements Disposable {

	// The UIManager key under which the scaling factor of the user interface is stored
	public static final String KEY_UI_SCALE = "owg.ui.scale";

	/* -- Values -- */

	// The ui scaling factor
	protected double uiScale;

	// The MetalTheme
	protected MetalTheme theme;

	/**
	 * The scaled versions of the checkbox and radio buttons used by {@link ScalableSwing#newCheckBoxMenuItem(Action, Boolean)} and
	 * {@link ScalableSwing#newRadioButtonMenuItem(Action, Boolean)}
	 */
	public final Image[] checkboxIcons = new Image[2]; // [unselected, selected]
	public final Image[] radioIcons = new Image[2]; // [unselected, selected]

	protected final Icon originalInternalFrameCloseIcon;
	// The default property values (for fonts; see buildFontMap())
	protected final HashMap<Object, FontUIResource> defaultFonts;
	protected final int defaultScrollbarSize;

	/* -- Libraries -- */

	protected final DisposeListenerList disposeListeners = new DisposeListenerList(this);


	/* -- Constructors -- */

	public ScalableSwing() {

		// Read the unscaled defaults before anything is scaled, so that dispose() can put them
		// back.
		originalInternalFrameCloseIcon = UIManager.getIcon("InternalFrame.closeIcon");
		defaultScrollbarSize = UIManager.getInt("ScrollBar.width");
		defaultFonts = new HashMap<>();

		theme = MetalLookAndFeel.getCurrentTheme();

		// The recorded fonts serve as the unscaled baseline. update() always scales from them,
		// never from current values, so repeated calls do not compound.
		buildFontMap();

		uiScale = 1;
		// Published under KEY_UI_SCALE so code outside this class can read the factor from
		// UIManager.
		UIManager.put(KEY_UI_SCALE, uiScale);
	}

	/* -- API -- */

	/**
	 * The {@link MetalTheme} used by all Swing components.
	 */
	public MetalTheme getTheme() {
		return theme;
	}

	/**
	 * Installing a new look and feel resets the UIManager defaults. The font map is rebuilt from
	 * the fresh values before update() applies the scale again. If setLookAndFeel throws, the
	 * theme field and font map keep their old values.
	 */
	public void setTheme(MetalTheme theme) {

		try {
			MetalLookAndFeel.setCurrentTheme(theme);
			UIManager.setLookAndFeel(new MetalLookAndFeel() {

				// Let icons that provide their own disabled version supply it
				public Icon getDisabledIcon(JComponent component, Icon icon) {
					if (icon instanceof DisablableIcon) {
						return ((DisablableIcon)icon).getDisabledIcon();
					} else {
						return super.getDisabledIcon(component, icon);
					}
				}
			});

			this.theme = theme;

			// Clear first so fonts from keys the new theme lacks are not carried over.
			defaultFonts.clear();
			buildFontMap();

			update();

		} catch (Exception e) {
			System.err.println("Warning: Failed to apply theme \""+theme+"\":");
			e.printStackTrace();
		}
	}


	/**
	 * The factor by which UI elements such as Fonts and Icons are scaled.
	 */
	public double getUIScale() {
		return uiScale;
	}
	/**
	 * Values are not checked. A factor that rounds scaled(12) to 0 makes icon() throw, since
	 * BufferedImage rejects zero sizes.
	 */
	public void setUIScale(double uiScale) {
		this.uiScale = uiScale;
		UIManager.put(KEY_UI_SCALE, uiScale);
		update();
	}

	/**
	 * Finds all the UIManager defaults whose values are Fonts.
	 * It maps each of these keys to the default font.
	 */
	protected void buildFontMap() {
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				defaultFonts.put(key, (FontUIResource)value);
			}
		}
	}

	/**
	 * Call to update the UI to reflect the current scale and theme.
	 */
	protected void update() {

		UIManager.put("ScrollBar.width", scaled(defaultScrollbarSize));

		// 20 is the close icon's size in pixels at scale 1.
		UIManager.put("InternalFrame.closeIcon", MetalIconFactory.getInternalFrameCloseIcon(scaled(20)));

		for (Map.Entry<Object,FontUIResource> e : defaultFonts.entrySet()) {
			Object key = e.getKey();
			FontUIResource defaultFont = e.getValue();
			// At exactly 1.0, the original font objects are put back rather than copies.
			if (uiScale == 1.0) {
				UIManager.put(key, defaultFont);
			} else {
				// For example, size 12 at scale 1.5 becomes 18.
				FontUIResource f = new FontUIResource(defaultFont.getFontName(), defaultFont.getStyle(), scaled(defaultFont.getSize()));
				UIManager.put(key, new FontUIResource(f));
			}
		}

		// Fresh images replace the array entries. Components built earlier keep the images they
		// were given.
		int dim = scaled(12);
		checkboxIcons[0] = checkboxImg(icon(dim), false);
		checkboxIcons[1] = checkboxImg(icon(dim), true);
		radioIcons[0] = radioImg(icon(dim), false);
		radioIcons[1] = radioImg(icon(dim), true);
	}

	/* -- Libraries -- */

	@Override
	public DisposeListenerList disposeListeners() {
		return disposeListeners;
	}

	/**
	 * Restores the default fonts and UI elements.
	 */
	public void dispose() {
		// Fonts are restored to those recorded for the most recently applied theme.
		restoreFonts();

		// Restore default UI elements
		UIManager.put("ScrollBar.width", defaultScrollbarSize);
		UIManager.put("InternalFrame.closeIcon", originalInternalFrameCloseIcon);

		Disposable.super.dispose();
	}

	/**
	 * Restore all fonts to the default values.
	 */
	protected void restoreFonts() {
		for (Map.Entry<Object,FontUIResource> e : defaultFonts.entrySet()) {
			Object key = e.getKey();
			FontUIResource defaultFont = e.getValue();
			UIManager.put(key, defaultFont);
		}
	}


	/**
	 * Creates a new button with the specified text and horizontal alignment.
	 */
	public JButton newButton(String text, int alignment, Icon... icons) {

		// icons[0] is the default icon, [1] rollover and [2] pressed. Extra icons are ignored, and
		// with none the button has no icon.
		JButton b = new JButton(text, icons.length==0 ? null : icons[0]);
		b.setHorizontalAlignment(alignment);
		if (icons.length>1) {
			b.setRolloverIcon(icons[1]);
		}
		if (icons.length>2) {
			b.setPressedIcon(icons[2]);
		}
		return b;
	}

	/**
	 * Returns the defaultSize size times the uiScale factor.
	 */
	public int scaled(double defaultSize) {
		// Rounds half up, for example 10 * 1.05 = 10.5 becomes 11.
		return (int)Math.round(defaultSize * uiScale);
	}

	/**
	 * Returns a Dimension whose width and height are scaled relative to the default dimensions by the uiScale value.
	 */
	public Dimension dimension(double width, double height) {
		return new Dimension(scaled(width), scaled(height));
	}

	/**
	 * A plain JMenuItem whose icon switches between the two images to imitate a check box or radio
	 * item. A non-null selected overrides the action's selected state. If both are null, the item
	 * starts unselected.
	 */
	public JMenuItem newSelectableMenuItem(Action action, Boolean selected, boolean radioButton, Image unselectedIcon, Image selectedIcon) {

		ImageIcon[] icons = new ImageIcon[] {
			new ImageIcon(unselectedIcon),
			new ImageIcon(selectedIcon)
		};

		// An adaption of the code in JMenuItem:
		JMenuItem item = new JMenuItem() {
			{
				if (radioButton) {
					setModel(new JToggleButton.ToggleButtonModel());
				}
	            configurePropertiesFromAction(action);
	            addActionListener(action);
	            PropertyChangeListener actionPropertyChangeListener = createActionPropertyChangeListener(action);
				action.addPropertyChangeListener(actionPropertyChangeListener);
			}

			protected void actionPropertyChanged(Action action, String propertyName) {

	            if (propertyName == Action.SELECTED_KEY) {
	                setSelectedFromAction(action);
	            } else {
	                super.actionPropertyChanged(action, propertyName);
	            }
	        }

			@Override
	        protected void configurePropertiesFromAction(Action a) {
	            super.configurePropertiesFromAction(a);
	            setSelectedFromAction(a);
	        }

	        void setSelectedFromAction(Action a) {
	            Boolean selected = (Boolean)a.getValue(Action.SELECTED_KEY);
	            // Acting only on a difference stops the loop with the ChangeListener below, which
	            // writes the state back to the action.
	            if (selected != null && isSelected() != selected) {
	                setSelected(selected);

	                if (!selected && isSelected()) {
	                	// If deselection was refused (e.g. because this menu item is part of a ButtonGroup),
	                	// ensure that the button group is cleared
	                	ButtonGroup group = ((DefaultButtonModel)getModel()).getGroup();
	                	if (group != null) {
	                		group.clearSelection();
	                	}
	                }
	            }
	        }
		};

		if (selected != null) {
			item.setSelected(selected);
		} else {
			selected = (Boolean)action.getValue(Action.SELECTED_KEY);
			if (selected != null) {
				item.setSelected(selected);
			}
		}

		item.setIcon(icons[item.isSelected() ? 1 : 0]);

		item.getModel().addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				item.setIcon(icons[item.isSelected() ? 1 : 0]);
				// Keeps the action, and any other component bound to it, in step with this item.
				action.putValue(Action.SELECTED_KEY, item.isSelected());
			}
		});

		// Toggle the selection when the menu item is activated; the ChangeListener above
		// then updates the icon and the action's selected state
		item.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent e ) {
				// In a ButtonGroup, deselecting the selected item may be refused, so a radio item
				// stays selected.
				item.setSelected( !item.isSelected() );
			}
		});

		return item;
	}

	public JMenuItem newRadioButtonMenuItem(Action action, Boolean selected) {

		JMenuItem item;

		// At exactly 1, the stock components are used.
		if (uiScale==1) {
			// Scaling is off, don't bother rastering the icons
			item = new JRadioButtonMenuItem(action);
			item.setAction(action);
			if (selected!=null) {
				item.setSelected(selected);
			}
		} else {
			item = newSelectableMenuItem(action, selected, true, radioIcons[0], radioIcons[1]);
		}

		return item;
	}

	public JMenuItem newCheckBoxMenuItem(Action action, Boolean selected) {

		JMenuItem item;

		if (uiScale==1) {
			// Scaling is off, don't bother rastering the icons
			item = new JCheckBoxMenuItem(action);
			item.setAction(action);
			if (selected!=null) {
				item.setSelected(selected);
			}
		} else {
			item = newSelectableMenuItem(action, selected, false, checkboxIcons[0], checkboxIcons[1]);
		}

		return item;
	}

	public JCheckBox newCheckBox(String name, boolean selected) {

		JCheckBox box = new JCheckBox(name, selected);
		if (uiScale != 1) {
			box.setIcon(new ImageIcon(checkboxIcons[0]));
			box.setSelectedIcon(new ImageIcon(checkboxIcons[1]));
		}
		return box;
	}

	/**
	 * Static, so the flag is shared by radio buttons from every ScalableSwing instance.
	 */
	protected static boolean blockRadioButtonSelection = false;

	public JRadioButton newRadioButton(String name, boolean selected) {

		JRadioButton box = new JRadioButton(name, selected) {

			public void setSelected(boolean b) {
				if (blockRadioButtonSelection) {
					return;
				} else {
					super.setSelected(b);
				}
			}
		};

		// Let the arrow key actions move between radio buttons without changing the selection
		ActionMap actionMap = box.getActionMap();

		String[] actionNames = { "Previous", "Next" };
		for (String actionName: actionNames) {
			Action oldAction = actionMap.get(actionName);
			if (oldAction == null) {
				new Throwable("Warning: No such action: "+actionName).printStackTrace();
			} else {
				// Wraps the stock arrow key action. While it runs, setSelected is ignored, so
				// focus moves but the selection does not.
				actionMap.put( actionName, new AbstractAction(actionName) {

					public void actionPerformed(ActionEvent e) {
						blockRadioButtonSelection = true;
						oldAction.actionPerformed(e);
						blockRadioButtonSelection = false;
					}
				});
			}
		}

		// Also ensure that radio buttons toggle selection with the ENTER key
		InputMap inputMap = box.getInputMap();
		final String SELECT_ACTION = "Select";
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), SELECT_ACTION);
		actionMap.put(SELECT_ACTION, new AbstractAction(SELECT_ACTION) {

			public void actionPerformed(ActionEvent e) {
				box.doClick();
			}
		});

		if (uiScale != 1) {
			box.setIcon(new ImageIcon(radioIcons[0]));
			box.setSelectedIcon(new ImageIcon(radioIcons[1]));
		}
		return box;
	}


	/**
	 * Draws into the given image and returns it. At w = 12 the border is 1 pixel of translucent
	 * black (alpha 64), the interior is opaque white, and checkmark pixels are opaque black.
	 */
	protected Image checkboxImg(BufferedImage image, boolean selected) {

		int w = image.getWidth();
		int h = image.getHeight();
		float border = w*2/24f;

		byte[] data = new byte[w*h*4]; // RGBA
		int i = 0;
		for (int y = 0; y<h; y++) {
			for (int x = 0; x<w; x++) {

				if (x < border || y < border || x >= w-border || y >= h-border) {
					data[i+3] = (byte)64;
				} else {
					data[i+3] = (byte)255;
					if (selected && isInCheckmark(x, y, w, h)) {
						// Leave RGB values as zeros
					} else {
						Arrays.fill(data, i, i+3, (byte)255);
					}
				}
				i += 4;
			}
		}

		image.getRaster().setDataElements(0, 0, w, h, data);

		return image;
	}

	protected boolean isInCheckmark(int x, int y, int w, int h) {

		// Two legs meet at epicenter: left of it the top edge descends, right of it it rises. At w
		// = 12, border is 2, epicenter 4.5 and thickness 3.
		float border = 1 + w*2/24f;
		if (x < border || x >= w-border) {
			return false;

		} else {
			float epicenter = w*9/24f; // Where the two legs of the checkmark touch
			float top; // The lowest y-value that can be part of the checkmark at this x-value
			if (x <= epicenter) {
				top = epicenter + (x-border);
			} else {
				top = 2*epicenter - border - (x-epicenter);
			}
			float thickness = w - 2*epicenter;
			if (y >= top && y < top+thickness) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected Image radioImg(BufferedImage image, boolean selected) {

		int w = image.getWidth();
		int h = image.getHeight();

		float border = w*2/24f;
		float outer = w/2f;
		// At w = 12: outer radius 6, ring width 1, dot radius 3.25. Pixels outside the outer
		// radius stay fully transparent, as the array starts zeroed.
		float inner = w*6.5f/24;

		byte[] data = new byte[w*h*4]; // RGBA
		int i = 0;
		float cx = (w-1)/2f;
		float cy = (w-1)/2f;
		for (int y = 0; y<h; y++) {
			for (int x = 0; x<w; x++) {

				double r2 = Math.pow(x-cx, 2) + Math.pow(y-cy, 2);

				if (r2 < outer*outer) {
					if (r2 >= (outer-border)*(outer-border)) {
						data[i+3] = (byte)64;
					} else {
						data[i+3] = (byte)255;
						if (!selected || r2 >= inner*inner) {
							Arrays.fill(data, i, i+3, (byte)255);
						}
					}
				}
				i += 4;
			}
		}

		image.getRaster().setDataElements(0, 0, w, h, data);

		return image;
	}

	/**
	 * This utility funcion creates a square image-buffer which is large enough to accommodate the given dimensions (in pixels).
	 */
	protected BufferedImage icon(int dim) {

		// For TYPE_4BYTE_ABGR, raster data elements are in R, G, B, A band order, matching the
		// byte layout the image methods write.
		BufferedImage image = new BufferedImage(dim, dim, BufferedImage.TYPE_4BYTE_ABGR);
		return image;
	}
}
