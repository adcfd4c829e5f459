/*
 * Collects Component objects in insertion order and hands out an iterator over them for rendering.
 */
package com.garlevel.excomp;

import java.util.ArrayList;
import java.util.Iterator;

public class ComponentHolder
{
    public ArrayList componentList = null;

	public ComponentHolder()
	{
		componentList = new ArrayList();
	}
	public void addComponent(Component component)throws Exception
	{
		componentList.add(component);
	}
	public Iterator returnIterator()
	{
		Iterator iterator = componentList.iterator();
		return iterator;
	}
}
