package com.galsario.remote.cloud.xml;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * <teams/>: the answer of teams, passed on whole in the result Bundle; nothing reads into it.
 */
@Root(name = "teams", strict = false)
public class FulongTeams implements Serializable {
	private static final long serialVersionUID = 1L;
}
