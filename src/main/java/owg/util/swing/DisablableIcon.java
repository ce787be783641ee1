package owg.util.swing;

import javax.swing.Icon;

/**
 * An {@link Icon} that supplies its own disabled version.
 * The look and feel installed by {@link ScalableSwing} uses this interface to obtain
 * an accurately scaled disabled icon instead of deriving one from the icon itself.
 */
public interface DisablableIcon {

	/**
	 * Returns the icon to draw when its component is disabled.
	 */
	public Icon getDisabledIcon();
}
