package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * <flag name="VERIFY_KEY">content</flag>: a flag the server sets on the client, with optional
 * content (the verify key).
 */
@Root(name = "flag")
public class FulongFlag {
	@Attribute(name = "name")
	private String name;

	@Text(required = false)
	private String content;

	public String getFlag() {
		return name;
	}

	public String getFlagContent() {
		return content;
	}
}
