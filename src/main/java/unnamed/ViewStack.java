package unnamed;

import java.util.Vector;

/**
 * Keeps child items as a stack: the top child receives most actions,
 * and each child is aligned inside the stack when it is added.
 */
public final class ViewStack extends BaseItem {
	private boolean hasTarget; 
	public boolean needsRedraw = true;
	private final Vector children = new Vector();
	private int offsetX;
	private int offsetY;
	private int anchorX;
	private int anchorY;
	
	private static int frameKey = Opcodes.idOf("glbFrm");
	private static int[] valueKeys = {
		Opcodes.idOf("rv0"), Opcodes.idOf("rv1"),
		Opcodes.idOf("rv2"), Opcodes.idOf("rv3"),
		Opcodes.idOf("rv4")
	};
	private static int[] maxKeys = {
		Opcodes.idOf("rm0"), Opcodes.idOf("rm1"),
		Opcodes.idOf("rm2"), Opcodes.idOf("rm3"),
		Opcodes.idOf("rm4")
	};
	private static int[] rateKeys = {
		Opcodes.idOf("ra0"), Opcodes.idOf("ra1"),
		Opcodes.idOf("ra2"), Opcodes.idOf("ra3"),
		Opcodes.idOf("ra4")
	};
	
	private static long lastTickTime = -1;
	
	public ViewStack() {
		resetWidthPercent();
		resetHeightPercent();
	}
	
	/**
	 * Add the specified item at the top of the stack.
	 * @param body Child.
	 */
	public final void addChild(BaseItem body) {		
		// The layout is applied inside the lock, so no one sees the child before its shift has
		// been set.
		synchronized(children) {
			children.addElement(body);
			applyLayout(body);
		}
		GameMain.revision++;
		needsRedraw = true;
		updateRate();
	}
	
	/**
	 * Removes the last child.
	 */
	private void removeLast() {
		synchronized(children) {
			if (children.isEmpty()) return;
			children.removeElement(children.lastElement());
		}
		GameMain.revision++;		
		needsRedraw = true;
		updateRate();
	}
	
	/**
	 * Remove children with the specified type.
	 * @param typeID
	 */
	private void removeByType(int typeID) {
		synchronized(children) {
			if (children.isEmpty()) return;
			
			for(int i = 0; i < children.size(); i++) {
				if (((BaseItem)children.elementAt(i)).getTypeId() == typeID)
					children.removeElementAt(i--);
			}
		}

		GameMain.revision++;		
		needsRedraw = true;
		updateRate();
	}
	
	/**
	 * Removes transient children from the top of the stack.
	 */
	private void popTransient() {
		synchronized(children) {
			if (children.isEmpty()) return;
			
			// Children in mode 1 are popped until a child in another mode is on top.
			while (!children.isEmpty()
				   && (((BaseItem)children.lastElement()).mode
					   == 1))
				children.removeElement(children.lastElement());
		}

		GameMain.revision++;		
		needsRedraw = true;
		updateRate();
	}
	
	/**
	 * Clears all children of this stack.
	 */
	public final void clearChildren() {
		synchronized(children) {
			children.removeAllElements();	
		}
		
		GameMain.revision++;		
		needsRedraw = true;
		updateRate();
	}
	
	/**
	 * Handles the specified action.
	 * @param cmd A valid action.
	 */
	public final void handle(Action cmd) {	
		// The stack's shift is added for the children and removed again in finally, even if a
		// child throws.
		cmd.translate(x, y);
		
		try {
			if((cmd.subKind == Opcodes.MSG_ADD_DIAL)) {
				Object child = cmd.payload;
				
				// a data item yields the child through a nested action
				if(child instanceof DataItem) {
					Action query = new Action();
					((DataItem)child).handle(query);
					child = query.key;      			
				}
				
				// strings and graphics are wrapped in a window panel
				if(child instanceof TextValue) addChild(new WindowPanel(((TextValue)child).text));
				else if(child instanceof Page) addChild(new WindowPanel((Page)child));
				else if(child instanceof BaseItem) {
					if(child instanceof ListPanel)
						((ListPanel)child).width = this.width >> 1;
					
					addChild((BaseItem)child);
				} else ErrorLog.logError(this, "xcP.iMsgName==S_Constants.MSG_ADD_DIAL " +
											   "\u043d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043fa\u0440\u0430\u043c\u0435\u0442\u0440 "
											   + ErrorLog.describe(cmd.payload));
				
			} else if(cmd.subKind == Opcodes.MSG_REMOVE_DIAL) {
				if(cmd.payload instanceof IntValue)	removeByType(((IntValue)cmd.payload).value);      		
				else removeLast();
				
			} else if(cmd.subKind == Opcodes.MSG_POP_DIAL) {
				popTransient();
				
			} else if((cmd.subKind == Opcodes.MSG_TOUCH)
					  && (cmd.component != null)) {
				
				hasTarget = routeTouch(cmd.availableWidth(),
									   cmd.availableHeight());
				
				if(hasTarget) forwardToTop(cmd);
				
			} else if((cmd.subKind == Opcodes.MSG_DRAG)
					  || (cmd.subKind == Opcodes.MSG_RELEASE)
					  || ((cmd.subKind == Opcodes.MSG_PAYLOAD)
					      && cmd.payload
					      .equals(Opcodes.PAYLOAD_NONE))) {
				
				if(hasTarget && (cmd.component != null))
					forwardToTop(cmd);
				
			} else {
				
				if(cmd.subKind == Opcodes.MSG_LAYOUT) {
					width = computeWidth(cmd);
					height = computeHeight(cmd);
				}
				
				if(cmd.kind == Opcodes.KIND_TOP) forwardToTop(cmd);
				else if(cmd.kind == Opcodes.KIND_BELOW) {
					// The children below are sent the action only when a redraw is pending, and
					// always before the top child, so the top one is handled last.
					if(needsRedraw) {						
						forwardToBelow(cmd);
						needsRedraw = false;
					}
					forwardToTop(cmd);
				}
				else broadcast(cmd);
				// the top child is aligned again at the size its layout has just given it
				if(cmd.subKind == Opcodes.MSG_LAYOUT) reorderTop();
			}
		} finally {
			cmd.translate(-x, -y);
		}
	}
	
	/**
	 * Forwards the specific action to the top child.
	 * @param cmd
	 */
	public final void forwardToTop(Action cmd) {
		synchronized(children) {
			if (children.isEmpty()) return;
			((BaseItem)children.lastElement()).handle(cmd);
		}
	}
	
	/**
	 * Forwards the action to the children below the top one,
	 * starting from the topmost child that sits at the origin
	 * and has the size of this stack.
	 * @param cmd
	 */
	private void forwardToBelow(Action cmd) {
		synchronized(children) {
			int len = children.size();
			if(len < 2) return;
			int up = len - 1;
			
			BaseItem body;
			int start;
			// The search goes down from the top to the nearest child that covers the whole stack;
			// children under it are hidden, so they are skipped.
			for(start = up; start >= 0; start--) {
				if((body = (BaseItem)children.elementAt(start)).x == 0 &&
					   body.y == 0 && body.width == this.width &&
					   body.height == this.height) break;
			}
			if(start < 0) start = 0;
			
			for(int i = start; i < up; i++)
				((BaseItem)children.elementAt(i)).handle(cmd);
		}
	}
	
	/**
	 * Sends the specified action to all children on stack.
	 * @param cmd
	 */
	private void broadcast(Action cmd) {
		synchronized(children) {
			for(int i = 0; i < children.size(); i++)
				((BaseItem) children.elementAt(i)).handle(cmd);
		}
	} 
	
	/**
	 * Finds the child hit by the given point and brings it to the top.
	 * @return Whether a child now on top was hit.
	 */
	private boolean routeTouch(int x, int y) {
		synchronized(children) {
			if(children.isEmpty()) return false;			
			
			BaseItem target;
			if((target = (BaseItem)children.lastElement()).containsPoint(x, y)) return true;
			else {
				switch(target.mode) {
				case 1:
					// A mode 1 child that the touch misses is dropped, and the next child is
					// tried; this touch still reports no target.
					removeLast();
					
					// recursively call for the next element
					routeTouch(x, y);
					return false;
					
					// a modal element keeps the input
				case 2: return false;
					
				default:
					BaseItem swap = null;
					for(int i = 0; i < children.size(); i++)
						if((target = (BaseItem)children.elementAt(i))
						   .containsPoint(x, y)) swap = target;
					
					if(swap == null) return false;
					
					// This lock is reentrant on the same monitor held above.
					synchronized(children) {
						// The last child that contains the point is brought to the top.
						children.removeElement(target = swap);
						children.addElement(target);
					}				
					
					GameMain.revision++;	
					needsRedraw = true;
					updateRate();
					
					return true;
				}
			}
		}
	}
	
	public final boolean isEmpty() {
		synchronized(children) {
			return children.isEmpty();
		}
	}
	
	/**
	 * Applies the layout to the last element again.
	 */
	public final void reorderTop() {
		synchronized(children) {
			if (children.isEmpty()) return;
			applyLayout((BaseItem)children.lastElement());
		}
	}
	
	private void applyLayout(BaseItem body) {
		// Bits 0 and 1 choose the horizontal alignment and bits 2 and 3 the vertical one: 1 means
		// start, 2 means end and 3 means centre, while 0 leaves the shift as it is.
		switch (body.flags & 0x03) {
		case 0x1: body.x = 0; 
		break;
		case 0x2:
			body.x = this.width - body.width; break;
		case 0x3:
			body.x = (this.width - body.width) / 2; 
		break;
		}
		
		switch (body.flags & 0x0C) {
		case 0x4: body.y = 0; 
		break;
		case 0x8:
			body.y = height - body.height; break;
		case 0xC:
			body.y = (height - body.height) / 2; 
		break;
		}
		
		// redraw flags
		if(offsetX != body.x ||
		   offsetY != body.y || 
		   anchorX != body.width ||
		   anchorY != body.height) {
			offsetX = body.x;
			offsetY = body.y;
			anchorX = body.width;
			anchorY = body.height;
			needsRedraw = true;
		}
	}
	
	public final Widget getLeftSoftKey() { 
		synchronized(children) {
			if(children.isEmpty()) return null;
			return ((BaseItem)children.lastElement()).getLeftSoftKey();
		}
	}

	public final Widget getRightSoftKey() { 
		synchronized(children) {
			if(children.isEmpty()) return null;
			return ((BaseItem)children.lastElement()).getRightSoftKey();
		}
	}
	
	private void updateRate() {
		try {
			if(!children.isEmpty()) {
				BaseItem body;
				int id = (((body = (BaseItem)children.lastElement()).getTypeId()));
				// When the frame child comes back on top, each value grows by rate times the
				// elapsed hours, but no higher than its max; for example a rate of 10 over 30
				// minutes adds 5.
				if(id == frameKey) {
					if(lastTickTime != -1) {
						try {
							for(int i = 0; i < 5; i++) {
								IntValue val = (IntValue)VariableTable.sharedTable.get(new Integer(valueKeys[i]));
								IntValue max = (IntValue)VariableTable.sharedTable.get(new Integer(maxKeys[i]));
								IntValue rate = (IntValue)VariableTable.sharedTable.get(new Integer(rateKeys[i]));
								
								int finalValue;
								
								if(val == null) val = new IntValue(0);
								if(max == null) max = new IntValue(0);
								if(rate == null) rate = new IntValue(0);
								
								if((finalValue = (int)(val.value + rate.value
													  * (System.currentTimeMillis()
														 - lastTickTime) / 3600000)) > max.value)
									finalValue = max.value;
								
								VariableTable.sharedTable.put(new Integer(valueKeys[i]), new IntValue(finalValue));
							}
							
							body.handle(new Action(Opcodes.KIND_NORMAL,
											   	   Opcodes.idOf("updvx"), null));
						} finally {
							// The time is reset even on failure, so elapsed time is never counted
							// twice.
							lastTickTime = -1;
						}
					}
				} else if(lastTickTime == -1) lastTickTime = System.currentTimeMillis();
			}
		} catch (Exception ex) {ex.printStackTrace();}
	}
	
	public final String toString() {
		return "CLASS{87}";
	}
}
