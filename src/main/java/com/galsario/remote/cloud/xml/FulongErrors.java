package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <errors><error>message</error>...<flags><flag name=""/></flags></errors>: the body of an error
 * answer. The messages are null when the body holds none.
 */
@Root(name = "errors")
public class FulongErrors {
	@ElementList(inline = true, entry = "error", required = false)
	private List<String> errors;

	@ElementList(name = "flags", required = false)
	private List<FulongFlag> flags;

	public List<String> getErrorMsg() {
		return errors;
	}

	public List<FulongFlag> getFullFlags() {
		return flags;
	}
}
