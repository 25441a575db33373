/*
 * One event entry with a title, message and picture path. Each starts as an empty string, so a
 * getter returns null only after a setter stored null.
 */
package x1.Studio.Core;

public class EventInfo {
	private String Title = "";
	private String Message = "";
	private String Path = "";

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}
}
