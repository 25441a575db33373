/*
 * Holds one file's name and its size, kept as a string, behind plain accessors.
 */
package x1.Studio.Ali.VideoConfig;

public class SdFileInfo {
	private String FileName;
	private String FileSize;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFileSize() {
		return FileSize;
	}

	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}
}
