package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * <info>text</info>: the text of a cloud notice.
 */
@Root(name = "info")
public class FulongInfo {
	@Text(required = false)
	private String text;

	public String getText() {
		return text;
	}
}
