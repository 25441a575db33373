/*
 * Event carrying the Direction that a gesture resolved to, with the source being the object that
 * fired it.
 */
package x.Studio.Kernel.Gesture;

import java.util.EventObject;

public class DirectionChangeEvent extends EventObject {	
	private static final long serialVersionUID = 3029933127102285693L;
	/**
	 * Left as None when the single-argument constructor is used.
	 */
	private Direction MyDirection = Direction.None;

	public DirectionChangeEvent(Object source) {
		super(source);
	}
	
	public DirectionChangeEvent(Object source, Direction direction) {
		super(source);
		this.MyDirection = direction;
	}
	
	public Direction GetDirection() {
		return MyDirection;
	}
}
