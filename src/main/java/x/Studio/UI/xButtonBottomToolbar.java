/*
 * Groups xButton views so that one is selected at a time. Init stores the list and gives each
 * button a back reference, and it must run before SetSelected or SetClear. Both selection methods
 * record the id and call Selected on every non-null button, passing true only where the button's
 * id matches.
 */
package x.Studio.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public class xButtonBottomToolbar extends LinearLayout{
	
	private static final String tag = "xButtonBottomToolbar";
	
	private List<xButton> xButtons;
	public int SelectedId = -1;
	
	public xButtonBottomToolbar(Context context) {
		super(context);
	}

	public xButtonBottomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void Init(List<xButton> xButtons){
		this.xButtons = xButtons;
		if(this.xButtons.isEmpty()){
			return;
		}
		for(int i = 0; i < this.xButtons.size(); i++){
			xButton item = this.xButtons.get(i);
			if(item != null){
				item.SetContainer(this);
			}
		}
	}
	
	public void SetSelected(int Id){
		SelectedId = Id;
		if(this.xButtons.isEmpty()){
			return;
		}
		for(int i = 0; i < this.xButtons.size(); i++){
			xButton item = this.xButtons.get(i);
			if(item != null){
				item.Selected((item.getId() == SelectedId));
			}
		}
	}
	
	/**
	 * Each button calls this on release with its own id; it then behaves the same as SetSelected.
	 */
	public void SetClear(int Id){
		SelectedId = Id;
		if(this.xButtons.isEmpty()){
			return;
		}
		for(int i = 0; i < this.xButtons.size(); i++){
			xButton item = this.xButtons.get(i);
			if(item != null){
				if(SelectedId != item.getId()){
					item.Selected(false);
				}else{
					item.Selected(true);
				}
			}
		}
	}
	
}
