/*
 * Empty NetworkFragment subclass that adds no behaviour of its own.
 */
package com.taltevik.b2c.fragment.base;

public abstract class ToolBarFragment extends NetworkFragment {

}
