/*
 * Layout manager for a container that holds exactly one child. It gives the child its preferred
 * size and centres it within the insets, shrinking it to the available space along any axis where
 * it does not fit.
 */
package net.soldavan.myth.install.gui;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class CenterLayout implements LayoutManager
{

	@Override
	public void addLayoutComponent(String name, Component comp)
	{
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
	}

	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		Component content = checkTarget(target);

		return content.getPreferredSize();
	}

	@Override
	public Dimension minimumLayoutSize(Container target)
	{
		Component content = checkTarget(target);

		return content.getMinimumSize();
	}

	@Override
	public void layoutContainer(Container target)
	{
		Component content = checkTarget(target);
		Dimension alloc = target.getSize();
		Insets in = target.getInsets();
		alloc.width -= in.left + in.right;
		alloc.height -= in.top + in.bottom;

		int width = content.getPreferredSize().width;
		int height = content.getPreferredSize().height;

		// For example, 300 pixels of space and a 200-pixel child give x = 50. A 350-pixel child
		// gives -25, so it is pinned to 0 and cut to 300 wide.
		int x = (alloc.width - width) / 2;

		if (x < 0) {
			x = 0;
			width = alloc.width;
		}

		int y = (alloc.height - height) / 2;

		if (y < 0) {
			y = 0;
			height = alloc.height;
		}

		content.setBounds(x + in.left, y + in.top, width, height);
	}

	private Component checkTarget(Container target)
	{

		if (target.getComponentCount() != 1) {
			throw new AWTError("CenterLayout must have exactly one component");
		}

		return target.getComponent(0);
	}
}
