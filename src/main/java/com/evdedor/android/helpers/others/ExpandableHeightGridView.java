/*
 * A GridView holding two caller-set flags, expanded and scrollable; only expanded can be read
 * back, and the constructors pass straight to GridView without other setup.
 */
package com.evdedor.android.helpers.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{
  /**
   * Package-private and false by default, so code in the same package can read or change it
   * without the setter.
   */
  boolean expanded = false;
  private boolean scrollable=false;
  
  public ExpandableHeightGridView(Context context)
  {
    super(context);
  }

  public ExpandableHeightGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
   
  }
  
  public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public boolean isExpanded() 
  {
    return expanded;
  }
  public void setExpanded(boolean expanded) 
  {
	    this.expanded = expanded;
	  }
  
  public void setScrollable(boolean value) {
	    this.scrollable = value;
  }
}
