/*
 * Listener interface whose one method receives a DirectionChangeEvent.
 */
package x.Studio.Kernel.Gesture;

import java.util.EventListener;

public interface DirectionChangeEventListener extends EventListener {
	public void OnDirectionChange(DirectionChangeEvent event);
}
