/*
 * Mutable holder pairing a code value with an alias through getters and setters; both fields are
 * null until set.
 */
package x1.Studio.Core;

public class StudyCodeInfo {
	private String CodeValue;
	private String Alias;

	public String getCodeValue() {
		return CodeValue;
	}

	public void setCodeValue(String codeValue) {
		CodeValue = codeValue;
	}

	public String getAlias() {
		return Alias;
	}

	public void setAlias(String alias) {
		Alias = alias;
	}
}
